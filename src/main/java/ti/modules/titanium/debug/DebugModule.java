/*
 * Builds and starts a DebugServer on the given port and Resources folder as soon as the module is
 * created, so a port that cannot be bound fails construction, and holds a Handler on the main
 * looper.
 */
package ti.modules.titanium.debug;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;

import org.appcelerator.kroll.KrollModule;

/** The module the host creates: starts the debug server for the app. */
public class DebugModule extends KrollModule
{
	private final DebugServer server;
	private final Handler uiHandler = new Handler(Looper.getMainLooper());

	public DebugModule (final int port, final File resources) throws IOException
	{
		server = new DebugServer(port, resources);
		server.start();
	}

	public DebugServer getServer ()
	{
		return server;
	}

	public Handler getUIHandler ()
	{
		return uiHandler;
	}
}
