package ti.modules.titanium.debug;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Process;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.appcelerator.titanium.TiApplication;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.Scriptable;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

/**
 * The host's part, and no more: starts the debug module, runs app.js once the IDE has opened it,
 * and keeps the main looper going until the IDE terminates the app.
 * mvn -q test -Dtest=DebugExample -Ddebug.port=PORT -Dapp.resources=FOLDER
 */
@RunWith(RobolectricTestRunner.class)
public class DebugExample
{
	@Test
	public void run () throws Exception
	{
		final File resources = new File(System.getProperty("app.resources", "Resources"));
		final DebugModule module = start(Integer.getInteger("debug.port", 0), resources);
		System.out.println("Debugger listening on 127.0.0.1:" + module.getServer().getPort() + ", app " + resources);
		runAppJs(module.getServer(), resources, newScope());
		while (!ShadowProcess.wasKilled(Process.myPid())) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}
		System.out.println("Terminated by the IDE");
	}

	/** Creates the module, which starts the server, and registers it as the runtime does. */
	static DebugModule start (final int port, final File resources) throws IOException
	{
		final DebugModule module = new DebugModule(port, resources);
		TiApplication.getInstance().registerModule(module);
		return module;
	}

	static Scriptable newScope ()
	{
		return ContextFactory.getGlobal().call(cx -> cx.initStandardObjects());
	}

	/** Starts the daemon JS thread: once the IDE has opened app.js, it runs app.js in scope. */
	static Thread runAppJs (final DebugServer server, final File resources, final Scriptable scope)
	{
		final Thread js = new Thread(() -> {
			try {
				server.waitForAppJs();
				final String text = new String(Files.readAllBytes(new File(resources, "app.js").toPath()), StandardCharsets.UTF_8);
				ContextFactory.getGlobal().call(cx -> cx.evaluateString(scope, text, "app://app.js", 1, null));
			} catch (final IOException | InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}, "JS");
		js.setDaemon(true);
		js.start();
		return js;
	}
}
