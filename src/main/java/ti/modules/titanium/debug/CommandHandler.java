package ti.modules.titanium.debug;

/** Answers the requests of one command; DebugServer registers each under its command. */
public abstract class CommandHandler
{
	protected final DebugServer server;
	protected final String command;

	protected CommandHandler (final DebugServer server, final String command)
	{
		this.server = server;
		this.command = command;
	}

	public abstract DebugMessage handle (DebugSession session, DebugMessage request);
}
