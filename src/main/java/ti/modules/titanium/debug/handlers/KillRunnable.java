/*
 * Closes the debug session and then kills the app's own process. TerminateHandler runs it after a
 * delay.
 */
package ti.modules.titanium.debug.handlers;

import ti.modules.titanium.debug.DebugSession;

final class KillRunnable implements Runnable
{
	private DebugSession session;

	KillRunnable (final DebugSession session)
	{
		this.session = session;
	}

	@Override
	public final void run ()
	{
		session.close();

		// Now terminate the app
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
