/*
 * Answers "frames" requests with one list part for each stack frame of the thread named by part 0.
 * Each part holds the frame index, a function name taken from the frame's scope, a description,
 * the module url, the line number, "false" for the column, a timestamp and a hash of the module
 * url. When the server has no context data for the thread, a warning is logged and the reply has
 * no parts.
 */
package ti.modules.titanium.debug.handlers;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.appcelerator.kroll.KrollMethod;
import org.appcelerator.titanium.util.TiConfig;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeCall;
import org.mozilla.javascript.NativeFunction;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.tools.debugger.Dim$ContextData;
import org.mozilla.javascript.tools.debugger.Dim$StackFrame;

import ti.modules.titanium.debug.CommandHandler;
import ti.modules.titanium.debug.DebugMessage;
import ti.modules.titanium.debug.DebugServer;
import ti.modules.titanium.debug.DebugSession;
import ti.modules.titanium.debug.FrameDescriber;
import ti.modules.titanium.debug.MessagePart;

public final class FramesHandler extends CommandHandler
{
	/**
	 * Read once when the class loads, so a change to the config flag later has no effect on frame
	 * logging.
	 */
	private static final boolean logEnabled = TiConfig.LOGD;

	public FramesHandler (final DebugServer server)
	{
		super(server, "frames");
	}

	@Override
	public final DebugMessage handle (final DebugSession session, final DebugMessage request)
	{
		final List partList = new ArrayList();

		final String threadId = request.getPart(0).getValue();
		// A thread id that is not a number throws NumberFormatException before any frame is read.
		final Dim$ContextData contextData = server.getContextData(Long.parseLong(threadId));

		if (contextData != null) 
		{
			for (int i = 0; i < contextData.frameCount(); i++) 
			{
				final Dim$StackFrame frame = contextData.getFrame(i);

				// The id is the frame's index, the same number DebugValues reads back from
				// "frame[i]" paths.
				final String id = ""+i;
				final String name;

				Object scope = frame.scope();
				if (logEnabled) {
					Log.d("FramesHandler", "Frame " + i + " scope: " + scope);
				}

				// A Function scope gives its name property or Kroll method name. A NativeCall
				// activation gives the name of the function being called. Any other scope gives an
				// empty name.
				name = (scope instanceof Function) ?
						getFunctionName((Function)scope) :
						(scope instanceof NativeCall) ?
								getNativeCallName((NativeCall) scope) :
								"";
				final String at = FrameDescriber.describe(frame);
				final String moduleUrl = DebugServer.toModuleUrl(frame.getUrl());
				final String lineNumber = ""+frame.getLineNumber();
				final String column = "false";
				// Every frame is stamped with the time of this request, not the time the frame was
				// entered.
				final String timestamp = Long.toString(System.currentTimeMillis());
				// Built from the module url's hash, so all frames from the same module get the
				// same value.
				final String exceptionHash = Integer.toString(moduleUrl.hashCode());

				partList.add(new MessagePart(id, name, at, moduleUrl, lineNumber, 
						column, timestamp, exceptionHash));
			}
		} else {
			Log.w("FramesHandler", "No ContextData found for thread ID: " + threadId);
		}

		return DebugMessage.reply(request, partList);
	}

	private String getNativeCallName (final NativeCall nativecall)
	{
		// Gets the called function from the activation's "arguments" object through its "callee"
		// property.
		return ((NativeFunction)ScriptableObject.getProperty((Scriptable)nativecall.get("arguments", nativecall), "callee")).getFunctionName();
	}

	private String getFunctionName (final Function function)
	{
		String s = "";
		// The "name" property wins. The Kroll method name is used only when that property is
		// absent, and a non-String name property would fail the cast.
		if (function.has("name", function)) {
			s = (String)function.get("name", function);
		} else if (function instanceof KrollMethod) {
			s = ((KrollMethod)function).getName();
		}
		return s;
	}

}
