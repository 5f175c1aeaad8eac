// Stand-in for the app runtime's patched Rhino debugger: the breakpoints of one script url.
package org.mozilla.javascript.tools.debugger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Dim$SourceInfo
{
	private final Map<Integer, Boolean> breakpoints = new ConcurrentHashMap<Integer, Boolean>();
	private final Map<Integer, Dim$Condition> conditions = new ConcurrentHashMap<Integer, Dim$Condition>();

	public void breakpoint (final int line, final boolean enabled)
	{
		// Any line number is accepted here, unlike Rhino's Dim, which throws
		// IllegalArgumentException for a line with no breakable code.
		breakpoints.put(line, enabled);
		if (!enabled) {
			conditions.remove(line);
		}
	}

	public void setCondition (final int line, final Dim$Condition condition)
	{
		conditions.put(line, condition);
	}

	boolean isBreakpoint (final int line)
	{
		return Boolean.TRUE.equals(breakpoints.get(line));
	}

	Dim$Condition condition (final int line)
	{
		return conditions.get(line);
	}
}
