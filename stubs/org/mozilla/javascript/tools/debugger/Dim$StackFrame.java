// Stand-in for the app runtime's patched Rhino debugger: one running function or script.
package org.mozilla.javascript.tools.debugger;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.EcmaError;
import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.debug.DebugFrame;
import org.mozilla.javascript.debug.DebuggableScript;

public class Dim$StackFrame implements DebugFrame
{
	private final Dim dim;
	private final Dim$ContextData contextData;
	private final DebuggableScript fnOrScript;
	private Scriptable scope;
	private int lineNumber;

	Dim$StackFrame (final Dim dim, final Dim$ContextData contextData, final DebuggableScript fnOrScript)
	{
		this.dim = dim;
		this.contextData = contextData;
		this.fnOrScript = fnOrScript;
	}

	public Dim$ContextData contextData ()
	{
		return contextData;
	}

	/** The activation: a NativeCall in a function, the top-level scope in a script. */
	public Scriptable scope ()
	{
		return scope;
	}

	public String getUrl ()
	{
		return fnOrScript.getSourceName();
	}

	public int getLineNumber ()
	{
		return lineNumber;
	}

	/** The function's name, or null for top-level code. */
	public String getFunctionName ()
	{
		return fnOrScript.isFunction() ? fnOrScript.getFunctionName() : null;
	}

	@Override
	public void onEnter (final Context cx, final Scriptable activation, final Scriptable thisObj, final Object[] args)
	{
		scope = activation;
		contextData.push(this);
	}

	@Override
	public void onLineChange (final Context cx, final int line)
	{
		lineNumber = line;
		final Dim$SourceInfo source = dim.sourceInfo(getUrl());
		final Dim$Condition condition = source == null ? null : source.condition(line);
		if (source != null && source.isBreakpoint(line)
				&& (condition == null || condition.holds(dim.evaluate(cx, scope, condition.source)))) {
			dim.interrupt(this, "breakpoint");
		} else if (contextData.frameCount() <= contextData.stepDepth) {
			dim.interrupt(this, "step");
		}
	}

	@Override
	public void onExceptionThrown (final Context cx, final Throwable ex)
	{
		// Each frame the error unwinds through reports it again: only the first report counts.
		if (ex != contextData.lastThrown) {
			contextData.lastThrown = ex;
			if (dim.isExceptionBreakpoint(errorName(ex))) {
				dim.interrupt(this, "exception");
			}
		}
	}

	private static String errorName (final Throwable ex)
	{
		if (ex instanceof EcmaError) {
			return ((EcmaError)ex).getName();
		}
		if (ex instanceof JavaScriptException && ((JavaScriptException)ex).getValue() instanceof Scriptable) {
			final Object name = ScriptableObject.getProperty((Scriptable)((JavaScriptException)ex).getValue(), "name");
			if (name instanceof CharSequence) {
				return name.toString();
			}
		}
		return ex.getClass().getSimpleName();
	}

	@Override
	public void onExit (final Context cx, final boolean byThrow, final Object resultOrException)
	{
		// Only pops the frame here, while Rhino's Dim first suspends on a normal return when
		// break-on-return is set.
		contextData.pop();
	}

	/**
	 * The body is empty in this stub, so a debugger statement never suspends, unlike Rhino's Dim,
	 * which stops there as at a breakpoint.
	 */
	@Override
	public void onDebuggerStatement (final Context cx)
	{
	}
}
