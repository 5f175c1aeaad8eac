/*
 * Reads and builds debugger messages, which are text made of a command name or topic followed by
 * parts joined by "*", where a part may hold a list of items joined by "|". parse turns incoming
 * text into a Request, reply and its helpers build a Reply that reuses the request's name, and
 * message and messageOf build a topic Message. encode writes any of these back to text and puts
 * the character count in front, so every outgoing message has the form "length*head*part*part".
 */
package ti.modules.titanium.debug;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public final class DebugMessage
{
	private MessageType type;
	private String name;
	protected String topic;
	private ArrayList parts = new ArrayList();

	private DebugMessage (final MessageType type)
	{
		this.type = type;
	}

	public static DebugMessage parse (final String message)
	{
		final DebugMessage msg = new DebugMessage(MessageType.Request);
		// items[0] is the name and items[1] the topic, so input must contain at least one "*". For
		// example, "frames*t*5" gives name "frames", topic "t" and one part with value "5".
		final String[] items = message.split("\\*");
		
		msg.name = items[0];
		msg.topic = items[1];
		for (int i = 2; i < items.length; i++) {
			final MessagePart part = new MessagePart();

			// A part is split into list items before the escapes are decoded, so an encoded "#1"
			// inside a value does not split the part.
			if (items[i].indexOf("|") != -1) {
				final String[] list = items[i].split("\\|");
				for (final String listItem : list) {
					part.children.add(new MessagePart(listItem));
				}
			} else {
				part.setValue(items[i]);
			}
			
			msg.parts.add(part);
		}

		return msg;
	}

	public static DebugMessage reply (final DebugMessage request, final List partVector)
	{
		final DebugMessage reply = new DebugMessage(MessageType.Reply);

		reply.name = request.name;
		reply.parts.addAll(partVector);
		return reply;
	}

	public static DebugMessage message (final String topic, final List partVector)
	{
		final DebugMessage reply = new DebugMessage(MessageType.Message);

		reply.topic = topic;
		reply.parts.addAll(partVector);
		return reply;
	}

	public static DebugMessage messageOf (final String topic, final Object... parts)
	{
		final List partVector = new ArrayList();
		for (final Object part : parts) {
			partVector.add(new MessagePart(part.toString()));
		}

		return message(topic, partVector);
	}

	public final MessagePart getPart (final int index)
	{
		return (MessagePart)parts.get(index);
	}

	public final DebugMessage replyWith (final MessagePart... parts)
	{
		return reply(this, Arrays.asList(parts));
	}

	public final DebugMessage replyWithValues (final Object... parts)
	{
		final List partVector = new ArrayList();
		for (final Object part : parts) {
			partVector.add(new MessagePart(part.toString()));
		}

		return reply(this, partVector);
	}

	public final String encode ()
	{
		final StringBuilder buffer = new StringBuilder();
		
		// Write the command verb or topic name
		if (type != MessageType.Message) {
			// Requests and Replies start with the name, Messages with the topic, because each
			// factory fills only one of the two fields.
			buffer.append(name);
		} else {
			buffer.append(topic);
		}
		
		// Add a part separator, if there are any parts
		if (parts.size() > 0) {
			// The "*" is written only when there are parts, so a reply with no parts encodes as
			// just its name.
			buffer.append("*");
		}
		
		// Write the parts, separated by "*"
		for (final Iterator it = parts.iterator(); it.hasNext(); ) {
			final MessagePart part = (MessagePart)it.next();
			part.appendTo(buffer);
			if (it.hasNext()) {
				buffer.append("*");
			}
		}

		// Insert the message length, plus a separator, to the front
		buffer.insert(0, buffer.length() + "*");
		
		return buffer.toString();
	}
}
