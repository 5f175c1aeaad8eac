/*
 * Checks the host's two ends. app.js runs only once the IDE opens app.js, and not when it opens
 * any other file. A terminate request kills the process after exactly 500 ms of main-looper time
 * and closes the connection.
 */
package ti.modules.titanium.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Process;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.javascript.Scriptable;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class StartTest
{
	@Test
	public void openingAppJsLetsTheHostRunIt () throws Exception
	{
		final DebugFixture app = new DebugFixture("var ran = true;");
		assertEquals("", app.ask("openUrl*/project/Resources/ui/other.js"));
		// The JS thread still waits on the latch, so after 300 ms it is alive and ran is unset.
		app.js.join(300);
		assertTrue(app.js.isAlive());
		assertEquals(Scriptable.NOT_FOUND, app.global("ran"));

		assertEquals("", app.ask("openUrl*" + DebugFixture.APP_JS));
		app.js.join(10000);
		assertEquals(true, app.global("ran"));
	}

	@Test
	public void terminateKillsTheAppHalfASecondLater () throws Exception
	{
		final DebugFixture app = new DebugFixture("var ran = true;");
		assertEquals("", app.ask("terminate"));
		// 499 ms of looper time is not enough; the one more millisecond below reaches 500.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		// null: the server has closed the connection.
		assertNull(app.read());
	}
}
