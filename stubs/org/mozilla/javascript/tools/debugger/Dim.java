// Stand-in for the app runtime's patched Rhino debugger (Dim), written on Rhino's public debug API.
package org.mozilla.javascript.tools.debugger;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.debug.DebugFrame;
import org.mozilla.javascript.debug.DebuggableScript;
import org.mozilla.javascript.debug.Debugger;

public class Dim implements Debugger, ContextFactory.Listener
{
	private final Map<String, Dim$SourceInfo> sources = new ConcurrentHashMap<String, Dim$SourceInfo>();
	private final Set<String> exceptionBreakpoints = ConcurrentHashMap.newKeySet();
	private final BiConsumer<Dim$StackFrame, String> onSuspend;
	private ContextFactory factory;
	private boolean suspended;
	private int returnValue = -1;

	/** onSuspend is told the frame and the reason (breakpoint, exception or step) each time a JS thread stops. */
	public Dim (final BiConsumer<Dim$StackFrame, String> onSuspend)
	{
		this.onSuspend = onSuspend;
	}

	public void attachTo (final ContextFactory factory)
	{
		this.factory = factory;
		factory.addListener(this);
	}

	@Override
	public void contextCreated (final Context cx)
	{
		cx.setInterpretedMode(true);
		cx.setGeneratingDebug(true);
		cx.setDebugger(this, new Dim$ContextData());
	}

	@Override
	public void contextReleased (final Context cx)
	{
	}

	@Override
	public void handleCompilationDone (final Context cx, final DebuggableScript fnOrScript, final String source)
	{
		if (fnOrScript.isTopLevel()) {
			sources.putIfAbsent(fnOrScript.getSourceName(), new Dim$SourceInfo());
		}
	}

	@Override
	public DebugFrame getFrame (final Context cx, final DebuggableScript fnOrScript)
	{
		return new Dim$StackFrame(this, (Dim$ContextData)cx.getDebuggerContextData(), fnOrScript);
	}

	public Dim$SourceInfo sourceInfo (final String url)
	{
		return sources.get(url);
	}

	public void compileScript (final String url, final String text)
	{
		final Context cx = factory.enterContext();
		try {
			cx.compileString(text, url, 1, null);
		} finally {
			Context.exit();
		}
	}

	public void addExceptionBreakpoint (final String name)
	{
		exceptionBreakpoints.add(name);
	}

	public void removeExceptionBreakpoint (final String name)
	{
		exceptionBreakpoints.remove(name);
	}

	boolean isExceptionBreakpoint (final String name)
	{
		return exceptionBreakpoints.contains(name);
	}

	/** Evaluates expr in scope on the calling thread; gives the result, or the exception it threw. */
	public Object eval (final Scriptable scope, final Scriptable thisObj, final String expr)
	{
		final Context cx = factory.enterContext();
		try {
			return evaluate(cx, scope, expr);
		} finally {
			Context.exit();
		}
	}

	/** Evaluates with debugging off, so that nothing it runs suspends. */
	Object evaluate (final Context cx, final Scriptable scope, final String expr)
	{
		final Debugger debugger = cx.getDebugger();
		final Object contextData = cx.getDebuggerContextData();
		cx.setDebugger(null, null);
		try {
			return cx.evaluateString(scope, expr, "eval", 1, null);
		} catch (final RhinoException e) {
			return e;
		} finally {
			cx.setDebugger(debugger, contextData);
		}
	}

	/** Called on the JS thread: tells the server, then waits until setReturnValue says how to go on. */
	void interrupt (final Dim$StackFrame frame, final String reason)
	{
		synchronized (this) {
			suspended = true;
			returnValue = -1;
		}
		onSuspend.accept(frame, reason);
		final int action;
		synchronized (this) {
			while (returnValue < 0) {
				try {
					wait();
				} catch (final InterruptedException e) {
					throw new IllegalStateException(e);
				}
			}
			action = returnValue;
			suspended = false;
		}
		frame.contextData().step(action);
	}

	/** 0: step over, 1: step into, 2: step out; resumes the suspended JS thread. */
	public synchronized void setReturnValue (final int value)
	{
		if (suspended) {
			returnValue = value;
			notifyAll();
		}
	}
}
