package ti.modules.titanium.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.appcelerator.kroll.KrollMethod;
import org.appcelerator.kroll.KrollModule;
import org.appcelerator.kroll.KrollObject;
import org.appcelerator.kroll.KrollProperty;
import org.appcelerator.kroll.KrollProxy;
import org.appcelerator.titanium.kroll.KrollCallback;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.javascript.Context;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InspectTest
{
	private final DebugFixture app;

	public InspectTest () throws Exception
	{
		app = new DebugFixture(
				"var a = 'outer', g = 'top';",
				"function f(a, b) {",
				"  var obj = { k: 1, s: 'x|y*z' };",
				"  var c = a + b;",
				"  return c;",
				"}",
				"var result = f(2, 3);",
				"var ran = true;");
		assertEquals("created", app.ask("breakpoint*create*" + DebugFixture.APP_JS + "*5*1*0**1"));
	}

	/** The id that an eval reply gives its result. */
	private String evalId (final String expression, final String thread) throws Exception
	{
		// An eval reply reads result*<id>*<value>, so part 1 is the id that later requests use as
		// eval[id].
		return app.ask("eval*" + thread + "*frame[0]*" + expression).split("\\*")[1];
	}

	@Test
	public void framesListTheFunctionThenItsCaller () throws Exception
	{
		final String thread = app.run("breakpoint*Resources/app.js*5");
		final String frames = app.ask("frames*" + thread);
		assertTrue(frames, frames.matches("0\\|f\\|f\\(\\) at app://app.js:5\\|Resources/app.js\\|5\\|false\\|\\d+\\|-?\\d+"
				+ "\\*1\\|\\|script at app://app.js:7\\|Resources/app.js\\|7\\|false\\|\\d+\\|-?\\d+"));
		// A thread id that never suspended gives an empty reply.
		assertEquals("", app.ask("frames*" + (Long.parseLong(thread) + 1000)));
	}

	@Test
	public void variablesOfFramesObjectsAndEvalResults () throws Exception
	{
		final String thread = app.run("breakpoint*Resources/app.js*5");
		// The locals of f and the globals appear in one list sorted by name. Numbers print as
		// doubles and strings in quotes. The | and * inside 'x|y*z' are escaped as #1 and #2.
		assertEquals("a|Number|vwlpn|2.0*arguments|Arguments|volpn|[object Arguments]*b|Number|vwlpn|3.0"
				+ "*c|Number|vwlpn|5.0*f|Function|vopn|[object Function]*g|String|vwpn|\"top\"*obj|Object|volpn|[object Object]"
				+ "*ran|Object|vwpn|undefined*result|Object|vwpn|undefined", app.ask("variables*" + thread + "*frame[0]"));
		assertEquals("k|Number|vwn|1*s|String|vwn|\"x#1y#2z\"", app.ask("variables*" + thread + "*frame[0].obj"));
		// A whole eval[K], like a whole frame[N], resolves as a scope: its variables are flagged l.
		assertEquals("k|Number|vwln|1*s|String|vwln|\"x#1y#2z\"",
				app.ask("variables*" + thread + "*eval[" + evalId("obj", thread) + "]"));
		// A name found in no scope is undefined, so, like a number, its scope is listed.
		assertEquals(app.ask("variables*" + thread + "*frame[0].c"), app.ask("variables*" + thread + "*frame[0].nothing"));
	}

	@Test
	public void evalComputesInTheFrame () throws Exception
	{
		final String thread = app.run("breakpoint*Resources/app.js*5");
		// a + b = 2 + 3, evaluated in f's frame, prints as 5.0.
		final String sum = app.ask("eval*" + thread + "*frame[0]*a + b");
		assertTrue(sum, sum.matches("result\\*\\d+\\*Number\\|vw\\|5\\.0"));
		// Evaluated against the earlier result obj: k is 1 and 'x|y*z' has 5 characters, so the
		// sum is 6.0.
		final String later = app.ask("eval*" + thread + "*eval[" + evalId("obj", thread) + "]*k + s.length");
		assertTrue(later, later.matches("result\\*\\d+\\*Number\\|vw\\|6\\.0"));
		// The error text names the evaluated source as eval#1.
		assertEquals("exception*ReferenceError: \"nothing\" is not defined. (eval#1)",
				app.ask("eval*" + thread + "*frame[0]*nothing.x"));
	}

	@Test
	public void setValueChangesWhatTheAppGoesOnWith () throws Exception
	{
		final String thread = app.run("breakpoint*Resources/app.js*5");
		// First evaluates 40, then assigns that result to c in frame 0; the reply shows the new
		// value.
		assertEquals("result*Number|vw|40.0",
				app.ask("setValue*" + thread + "*frame[0].c*eval[" + evalId("40", thread) + "]"));
		app.step("stepReturn", thread, "Resources/app.js*8");
		assertEquals(40, Context.toNumber(app.global("result")), 0);
	}

	@Test
	public void krollObjectsShowOnlyWhatIsInspectable () throws Exception
	{
		// Of these bindings, only the callback, the plain value and the property with a value set
		// appear below. The module object, the plain method and the property with no value are
		// left out.
		final KrollProxy proxy = new KrollProxy();
		proxy.bind("module", new KrollObject(new KrollModule()));
		proxy.bind("method", new KrollMethod("method"));
		proxy.bind("callback", new KrollCallback("callback"));
		proxy.bind("plain", "v");
		proxy.bind("property", new KrollProperty());
		proxy.bind("unset", new KrollProperty());
		proxy.setProperty("property", "p");
		// Put into the global scope before the run, so frame[0].ti resolves through f's scope
		// chain.
		app.scope.put("ti", app.scope, new KrollObject(proxy));
		final String thread = app.run("breakpoint*Resources/app.js*5");
		assertEquals("callback|Function|vo|[object KrollMethod]*plain|String|vw|\"v\"*property|String|vw|\"p\"",
				app.ask("variables*" + thread + "*frame[0].ti"));
	}
}
