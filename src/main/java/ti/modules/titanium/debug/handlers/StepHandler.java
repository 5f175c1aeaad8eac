/*
 * Handles the stepping commands, one instance per command name. Each instance maps its command to
 * the debugger's action code, notifies the server, and sends a "resumed" message naming the
 * command before returning a reply with no parts.
 */
package ti.modules.titanium.debug.handlers;

import ti.modules.titanium.debug.CommandHandler;
import ti.modules.titanium.debug.DebugMessage;
import ti.modules.titanium.debug.DebugServer;
import ti.modules.titanium.debug.DebugSession;

public final class StepHandler extends CommandHandler
{
	public StepHandler (final DebugServer server, final String command)
	{
		super(server, command);
	}

	@Override
	public final DebugMessage handle (final DebugSession session, final DebugMessage request)
	{
		// 0: step over, 1: step into, 2: step out
		int actionType = 0;

		if ("stepInto".equals(command)) {
			actionType = 1;
		} else if ("stepOver".equals(command)) {
			actionType = 0;
		} else if ("stepReturn".equals(command)) {
			actionType = 2;
		}

		server.onStep(command);
		server.getDebugger().setReturnValue(actionType);

		// The "resumed" message is sent on the session before the reply to the request is
		// returned.
		session.send(DebugMessage.messageOf("resumed", command));
		return request.replyWith();
	}
}
