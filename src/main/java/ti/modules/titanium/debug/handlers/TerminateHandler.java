/*
 * Handles "terminate". It returns a reply with no parts at once, and schedules a KillRunnable on
 * the debug module's UI handler, which closes the session and kills the process half a second
 * later.
 */
package ti.modules.titanium.debug.handlers;

import org.appcelerator.titanium.TiApplication;
import org.appcelerator.titanium.util.Log;

import ti.modules.titanium.debug.CommandHandler;
import ti.modules.titanium.debug.DebugMessage;
import ti.modules.titanium.debug.DebugModule;
import ti.modules.titanium.debug.DebugServer;
import ti.modules.titanium.debug.DebugSession;

public final class TerminateHandler extends CommandHandler
{
	public TerminateHandler (final DebugServer server)
	{
		super(server, "terminate");
	}

	@Override
	public final DebugMessage handle (final DebugSession session, final DebugMessage request)
	{
		Log.d("TerminateHandler", "Handling terminate");

		final DebugModule debugModule = (DebugModule)TiApplication.getInstance().getModuleByClass(DebugModule.class);
		debugModule.getUIHandler().postDelayed(new KillRunnable(session), 500L);

		return request.replyWith();
	}
}
