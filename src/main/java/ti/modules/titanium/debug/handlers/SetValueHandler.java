/*
 * Assigns a value through two debugger paths. Both are resolved with DebugValues.resolvePath, the
 * right path's value is put under the left path's last name in the left path's scope, and the
 * reply describes the new value. Any exception is answered with "exception" and its message.
 */
package ti.modules.titanium.debug.handlers;

import java.util.ArrayList;
import java.util.List;

import ti.modules.titanium.debug.CommandHandler;
import ti.modules.titanium.debug.DebugMessage;
import ti.modules.titanium.debug.DebugServer;
import ti.modules.titanium.debug.DebugSession;
import ti.modules.titanium.debug.DebugValues;
import ti.modules.titanium.debug.MessagePart;
import ti.modules.titanium.debug.ResolvedPath;

public final class SetValueHandler extends CommandHandler
{
	public SetValueHandler (final DebugServer server)
	{
		super(server, "setValue");
	}

	@Override
	public final DebugMessage handle (final DebugSession session, final DebugMessage request)
	{
		// Extract values from message parts
		final long contextId = Long.parseLong(request.getPart(0).getValue());
		final String leftPath = request.getPart(1).getValue();
		final String rightPath = request.getPart(2).getValue();

		// name is set only for paths with more than one element, such as "frame[0].x", so the left
		// path needs at least that form.
		final ResolvedPath left = DebugValues.resolvePath(server, leftPath);
		// The right path can name any resolvable value, for example a stored result like
		// "eval[2]".
		final ResolvedPath right = DebugValues.resolvePath(server, rightPath);

		try {
			// Set the new value
			left.scope.put(left.name, left.scope, right.value);

			// Reply with a representation of the new variable
			final String type = DebugValues.typeName(right.value);
			final String flags = DebugValues.describeFlags(right.value);
			final List partList = new ArrayList();

			partList.add(new MessagePart("result"));
			partList.add(new MessagePart(type, flags, DebugValues.describeValue(right.value)));

			return DebugMessage.reply(request, partList);
		} catch (final Exception e) {
			e.printStackTrace();
			return request.replyWithValues("exception", e.getMessage());
		}
	}
}
