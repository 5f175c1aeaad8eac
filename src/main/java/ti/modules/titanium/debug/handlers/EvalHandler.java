/*
 * Evaluates an expression in the scope named by a debugger path and keeps each successful result
 * in a static list. The result's index is sent as its id, so later paths such as "eval[id]" reach
 * it through DebugValues.resolvePath and getResult. This file only ever adds to the list.
 */
package ti.modules.titanium.debug.handlers;

import java.util.ArrayList;
import java.util.List;

import org.mozilla.javascript.Scriptable;

import ti.modules.titanium.debug.CommandHandler;
import ti.modules.titanium.debug.DebugMessage;
import ti.modules.titanium.debug.DebugServer;
import ti.modules.titanium.debug.DebugSession;
import ti.modules.titanium.debug.DebugValues;
import ti.modules.titanium.debug.MessagePart;
import ti.modules.titanium.debug.ResolvedPath;

public final class EvalHandler extends CommandHandler
{
	/**
	 * Static, so ids are shared by every handler instance and stay valid for the life of the
	 * process.
	 */
	private static ArrayList results = new ArrayList();
	
	public EvalHandler (final DebugServer server)
	{
		super(server, "eval");
	}
	
	public static Object getResult (final int index)
	{
		return results.get(index);
	}
	
	@Override
	public final DebugMessage handle (final DebugSession session, final DebugMessage request)
	{
		// contextId and the part holding it must still be a valid long, or parsing throws, even
		// though the value is not used further.
		final long contextId = Long.parseLong(request.getPart(0).getValue());
		final String contextScopeId = request.getPart(1).getValue();
		final String expression = request.getPart(2).getValue();
		
		final ResolvedPath resolvedPath = DebugValues.resolvePath(server, contextScopeId);
		final Scriptable scope = resolvedPath.scope;

		// A path that resolves to no Scriptable, such as an eval result that is a number, gets an
		// empty reply without evaluating anything.
		if (scope != null) {
			Object result = server.getDebugger().eval(scope, scope, expression);
			// The debugger returns an evaluation error as its result value. Such errors are
			// replied as "exception" with the message and are not stored.
			if (result instanceof Exception) {
				result = ((Exception)result).getMessage();
				return request.replyWithValues("exception", result);
			} else {
				// The id is read before add, so it equals the new element's index. The first
				// result gets id 0.
				final int id = results.size();
				results.add(result);
				
				final String type = DebugValues.typeName(result);
				final String flags = DebugValues.describeFlags(result);
				
				final List partList = new ArrayList();
				partList.add(new MessagePart("result"));
				partList.add(new MessagePart("" + id));
				// A three-child list part holding type, flags and display value, matching
				// makeVariable's fields without the name.
				partList.add(new MessagePart(type, flags, DebugValues.describeValue(result)));
				return DebugMessage.reply(request, partList);
			}
		} else {
			return request.replyWith();
		}
	}
}
