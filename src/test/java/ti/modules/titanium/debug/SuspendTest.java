/*
 * Drives suspensions over the socket and checks where each one lands. Covers a breakpoint that is
 * later removed, and breakpoints with conditions, counts and a change, including a reload under
 * FastDev. Also covers exception breakpoints by error name and the three step commands. After the
 * last resume, each test waits for the JS thread to finish and reads globals that the script set.
 */
package ti.modules.titanium.debug;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.javascript.Context;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SuspendTest
{
	private static final String AT = "*Resources/app.js*";

	@Test
	public void breakpointSuspendsUntilRemoved () throws Exception
	{
		final DebugFixture app = new DebugFixture(
				"function twice(x) {",
				"  return x * 2;",
				"}",
				"var r = twice(1);",
				"r = twice(r);",
				"var ran = true;");
		assertEquals("created", app.ask("breakpoint*create*" + DebugFixture.APP_JS + "*2*1*0**1"));
		final String thread = app.run("breakpoint" + AT + "2");
		assertEquals("removed", app.ask("breakpoint*remove*" + DebugFixture.APP_JS + "*2"));
		app.step("stepReturn", thread, "Resources/app.js*5");
		// No suspension is expected: the second call runs through, so r = twice(twice(1)) = 4.
		app.step("stepReturn", thread, null);
		app.js.join(10000);
		assertEquals(4, Context.toNumber(app.global("r")), 0);
		assertEquals(true, app.global("ran"));
	}

	@Test
	public void conditionsHitCountsAndChanges () throws Exception
	{
		final DebugFixture app = new DebugFixture(
				"for (var i = 0; i < 6; i++) {",
				"  var a = i;",
				"  var b = i;",
				"  var c = i;",
				"}",
				"var ran = true;");
		final String bp = "breakpoint*create*" + DebugFixture.APP_JS;
		// A file that does not exist gives an empty reply instead of "created".
		assertEquals("", app.ask(bp.replace("app.js", "missing.js") + "*2*1*0**1"));
		assertEquals("created", app.ask(bp + "*2*1*0*false*1"));
		assertEquals("changed", app.ask("breakpoint*change*" + DebugFixture.APP_JS + "*2*1*0*i == 4*1"));
		assertEquals("created", app.ask(bp + "*3*1*0*Math.floor(i / 3)*0"));
		assertEquals("created", app.ask(bp + "*4*1*2*i % 2 == 1*1"));
		assertEquals("created", app.ask(bp + "*5*1*0*nothing.here*1"));

		final String thread = app.run("breakpoint" + AT + "3");
		assertEquals(3, Context.toNumber(app.global("i")), 0);
		app.step("stepReturn", thread, null);
		assertEquals("suspended*" + thread + "*breakpoint" + AT + "4", app.read());
		assertEquals(3, Context.toNumber(app.global("i")), 0);
		app.step("stepReturn", thread, null);
		assertEquals("suspended*" + thread + "*breakpoint" + AT + "2", app.read());
		assertEquals(4, Context.toNumber(app.global("i")), 0);
		// No more stops are expected; otherwise the join would time out and ran would be unset.
		app.step("stepReturn", thread, null);
		app.js.join(10000);
		assertEquals(true, app.global("ran"));

		// With FastDev on, change reloads the script from the Resources folder, which must hold it.
		assertEquals("changed", app.ask("breakpoint*change*" + DebugFixture.APP_JS + "*2*1*0**1"));
		// Once app.js is deleted, the FastDev reload cannot read it, and the same change now gives
		// an empty reply.
		new File(app.resources, "app.js").delete();
		System.setProperty("ti.fastdev", "true");
		try {
			assertEquals("", app.ask("breakpoint*change*" + DebugFixture.APP_JS + "*2*1*0**1"));
		} finally {
			// Cleared in finally, because TiFastDev reads this system property and other tests
			// expect FastDev off.
			System.clearProperty("ti.fastdev");
		}
	}

	@Test
	public void exceptionBreakpointStopsOncePerThrowOfThatName () throws Exception
	{
		final DebugFixture app = new DebugFixture(
				"function thrower() {",
				"  throw new TypeError('t');",
				"}",
				"try { missing(); } catch (e) {}",
				"try { (function () { thrower(); })(); } catch (e) {}",
				"try { null.x; } catch (e) {}",
				"try { null.y; } catch (e) {}",
				"var ran = true;");
		assertEquals("created", app.ask("exception*create*TypeError"));
		// change on the exception breakpoint just created answers "changed".
		assertEquals("changed", app.ask("exception*change*TypeError"));
		final String thread = app.run("exception" + AT + "2");
		app.step("stepReturn", thread, "Resources/app.js*6");
		app.step("stepReturn", thread, null);
		assertEquals("suspended*" + thread + "*exception" + AT + "6", app.read());
		assertEquals("removed", app.ask("exception*remove*TypeError"));
		app.step("stepReturn", thread, null);
		app.js.join(10000);
		assertEquals(true, app.global("ran"));
	}

	@Test
	public void stepsOverIntoAndOutOfFunctions () throws Exception
	{
		final DebugFixture app = new DebugFixture(
				"function inc(y) {",
				"  return y + 1;",
				"}",
				"function f(x) {",
				"  var y = x + 1;",
				"  var z = inc(y);",
				"  return z;",
				"}",
				"var r = f(1);",
				"var ran = true;");
		assertEquals("created", app.ask("breakpoint*create*" + DebugFixture.APP_JS + "*5*1*0**1"));
		final String thread = app.run("breakpoint" + AT + "5");
		app.step("stepOver", thread, "Resources/app.js*6");
		app.step("stepInto", thread, "Resources/app.js*1");
		app.step("stepReturn", thread, "Resources/app.js*7");
		app.step("stepOver", thread, "Resources/app.js*10");
		app.step("stepReturn", thread, null);
		app.js.join(10000);
		assertEquals(true, app.global("ran"));
	}
}
