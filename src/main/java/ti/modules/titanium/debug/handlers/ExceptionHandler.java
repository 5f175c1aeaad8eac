/*
 * Handles "exception" requests. Part 0 is the action and part 1 the exception name: "create" adds
 * an exception breakpoint, "remove" removes it, and "change" only acknowledges. Any other action
 * gets a reply with no parts.
 */
package ti.modules.titanium.debug.handlers;

import ti.modules.titanium.debug.CommandHandler;
import ti.modules.titanium.debug.DebugMessage;
import ti.modules.titanium.debug.DebugServer;
import ti.modules.titanium.debug.DebugSession;

public final class ExceptionHandler extends CommandHandler
{
	public ExceptionHandler (final DebugServer server)
	{
		super(server, "exception");
	}

	@Override
	public final DebugMessage handle (final DebugSession session, final DebugMessage request)
	{
		final String command = request.getPart(0).getValue();
		final String exception = request.getPart(1).getValue();

		if ("create".equals(command)) {
			server.getDebugger().addExceptionBreakpoint(exception);
			return request.replyWithValues("created");
		} else if ("change".equals(command)) {
			return request.replyWithValues("changed");
		} else if ("remove".equals(command)) {
			server.getDebugger().removeExceptionBreakpoint(exception);
			return request.replyWithValues("removed");
		}

		return request.replyWith();
	}
}
