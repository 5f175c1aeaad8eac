// Stand-in for the app runtime's patched Rhino debugger: the condition of a breakpoint.
package org.mozilla.javascript.tools.debugger;

import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.ScriptRuntime;

public class Dim$Condition
{
	/** When above 0, only the hitCount-th hit where the condition holds suspends. */
	public int hitCount;
	final String source;
	private final Dim$Condition$Type type;
	private boolean seen;
	private Object lastValue;
	private int hits;

	public Dim$Condition (final String source, final Dim$Condition$Type type)
	{
		this.source = source;
		this.type = type;
	}

	/** value is what the source evaluated to in the frame, or the exception it threw. */
	synchronized boolean holds (final Object value)
	{
		if (value instanceof RhinoException) {
			return false;
		}
		final boolean holds;
		if (type == Dim$Condition$Type.OnTrue) {
			holds = ScriptRuntime.toBoolean(value);
		} else {
			holds = seen && !ScriptRuntime.shallowEq(lastValue, value);
			seen = true;
			lastValue = value;
		}
		return holds && (hitCount <= 0 || ++hits == hitCount);
	}
}
