// Stand-in for the app runtime's patched Rhino debugger: the frame stack of one JS thread.
package org.mozilla.javascript.tools.debugger;

import java.util.ArrayList;
import java.util.List;

public class Dim$ContextData
{
	private final List<Dim$StackFrame> frames = new ArrayList<Dim$StackFrame>();
	/** A step suspends on the next line run at this depth or less; -1 when no step is pending. */
	int stepDepth = -1;
	Throwable lastThrown;

	public int frameCount ()
	{
		return frames.size();
	}

	/** Frame 0 is the innermost. */
	public Dim$StackFrame getFrame (final int index)
	{
		return frames.get(frames.size() - 1 - index);
	}

	void push (final Dim$StackFrame frame)
	{
		frames.add(frame);
	}

	void pop ()
	{
		frames.remove(frames.size() - 1);
	}

	void step (final int action)
	{
		stepDepth = action == 1 ? Integer.MAX_VALUE : action == 2 ? frames.size() - 1 : frames.size();
	}
}
