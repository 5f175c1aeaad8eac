/*
 * Handles "breakpoint" requests. Parts 0 to 2 give the action, the script url and the line number.
 * "remove" disables the breakpoint at that line, while other actions also read the enabled flag,
 * hit count, condition source and condition type from parts 3 to 6. Each reply holds a single word
 * saying what was done.
 */
package ti.modules.titanium.debug.handlers;

import org.appcelerator.titanium.TiFastDev;
import org.mozilla.javascript.tools.debugger.Dim$Condition;
import org.mozilla.javascript.tools.debugger.Dim$Condition$Type;
import org.mozilla.javascript.tools.debugger.Dim$SourceInfo;

import ti.modules.titanium.debug.CommandHandler;
import ti.modules.titanium.debug.DebugMessage;
import ti.modules.titanium.debug.DebugServer;
import ti.modules.titanium.debug.DebugSession;

public final class BreakpointHandler extends CommandHandler
{
	public BreakpointHandler (final DebugServer server)
	{
		super(server, "breakpoint");
	}

	@Override
	public final DebugMessage handle (final DebugSession session, final DebugMessage request)
	{
		final String type = request.getPart(0).getValue();
		final String url = request.getPart(1).getValue();
		final int number = Integer.parseInt(request.getPart(2).getValue());

		final Dim$SourceInfo sourceInfo = server.getSourceInfo(url);
		if ("remove".equals(type)) {
			sourceInfo.breakpoint(number, false);
			return request.replyWithValues("removed");
		} else {
			// Only the value 1 enables the breakpoint. Any other number disables it, and text that
			// is not a number throws NumberFormatException.
			final boolean enabled = (Integer.valueOf(request.getPart(3).getValue()) == 1);
			final int hitCount = Integer.valueOf(request.getPart(4).getValue());
			final String conditionSource = request.getPart(5).getValue();
			final String conditionType = request.getPart(6).getValue();

			sourceInfo.breakpoint(number, enabled);
			// A "change" request reloads the script from its source path, but only when fast-dev
			// is enabled.
			if ("change".equals(type) && TiFastDev.isFastDevEnabled()) {
				server.reloadSource(DebugServer.toSourcePath(url));
			}

			// An empty condition leaves any earlier condition on that line as it was. Condition
			// type "1" fires when the condition is true, and anything else fires when its value
			// changes.
			if (conditionSource.length() > 0) {
				final Dim$Condition condition = new Dim$Condition(
						conditionSource, 
						conditionType.equals("1") ? Dim$Condition$Type.OnTrue : Dim$Condition$Type.OnValueChange
				);
				// The hit count is set only when it is positive, so 0 keeps the condition's own
				// default.
				if (hitCount > 0) {
					condition.hitCount = hitCount;
				}
				sourceInfo.setCondition(number, condition);
			}

			// Any action other than "create" or "remove", including an unknown one, is answered
			// with "changed".
			return request.replyWithValues("create".equals(type) ? "created" : "changed");
		}
	}
}
