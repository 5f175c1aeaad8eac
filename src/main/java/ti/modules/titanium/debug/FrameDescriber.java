package ti.modules.titanium.debug;

import org.mozilla.javascript.tools.debugger.Dim$StackFrame;

public final class FrameDescriber
{
	/** One line of text: the function's name, or "script" for top-level code, with url and line. */
	public static String describe (final Dim$StackFrame frame)
	{
		final String name = frame.getFunctionName();
		return (name == null ? "script" : name + "()") + " at " + frame.getUrl() + ":" + frame.getLineNumber();
	}
}
