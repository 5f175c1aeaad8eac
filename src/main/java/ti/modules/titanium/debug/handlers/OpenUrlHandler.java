/*
 * Replies to "openUrl" with no parts, and calls the server's onAppJsOpened first when the url ends
 * with "Resources/app.js".
 */
package ti.modules.titanium.debug.handlers;

import ti.modules.titanium.debug.CommandHandler;
import ti.modules.titanium.debug.DebugMessage;
import ti.modules.titanium.debug.DebugServer;
import ti.modules.titanium.debug.DebugSession;

public final class OpenUrlHandler extends CommandHandler
{
	public OpenUrlHandler (final DebugServer server)
	{
		super(server, "openUrl");		
	}

	@Override
	public final DebugMessage handle (final DebugSession session, final DebugMessage request)
	{
		final String url = request.getPart(0).getValue();
		if (url.endsWith("Resources/app.js")) {
			server.onAppJsOpened();
		}
		return request.replyWith();
	}
}
