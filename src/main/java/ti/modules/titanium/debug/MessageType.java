/*
 * Three constants naming message kinds: request, reply, plain message.
 */
package ti.modules.titanium.debug;

public enum MessageType
{
	Request, Reply, Message
}
