package ti.modules.titanium.debug;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.tools.debugger.Dim;
import org.mozilla.javascript.tools.debugger.Dim$ContextData;
import org.mozilla.javascript.tools.debugger.Dim$SourceInfo;
import org.mozilla.javascript.tools.debugger.Dim$StackFrame;

import ti.modules.titanium.debug.handlers.BreakpointHandler;
import ti.modules.titanium.debug.handlers.EvalHandler;
import ti.modules.titanium.debug.handlers.ExceptionHandler;
import ti.modules.titanium.debug.handlers.FramesHandler;
import ti.modules.titanium.debug.handlers.OpenUrlHandler;
import ti.modules.titanium.debug.handlers.SetValueHandler;
import ti.modules.titanium.debug.handlers.StepHandler;
import ti.modules.titanium.debug.handlers.TerminateHandler;
import ti.modules.titanium.debug.handlers.VariablesHandler;

/** Listens on a loopback port for the IDE and runs one DebugSession per connection. */
public final class DebugServer
{
	private static final String TAG = "DebugServer";
	private static final String APP_URL = "app://";
	private static final String RESOURCES = "Resources/";

	private final File resources;
	private final Dim debugger;
	private final ServerSocket serverSocket;
	/**
	 * Written only in the constructor, before any session thread exists; after that it is only
	 * read.
	 */
	private final Map<String, CommandHandler> handlers = new HashMap<String, CommandHandler>();
	/**
	 * Copy-on-write, because the JS thread walks this list while the acceptor adds sessions and
	 * closing sessions remove themselves; a walk sees the list as it was when it began.
	 */
	private final List<DebugSession> sessions = new CopyOnWriteArrayList<DebugSession>();
	/**
	 * Keyed by the id of the JS thread that suspended; a later suspension on the same thread
	 * replaces its entry, and nothing here removes one.
	 */
	private final Map<Long, Dim$ContextData> contexts = new ConcurrentHashMap<Long, Dim$ContextData>();
	/**
	 * Count of one: the first countDown releases every waiter, and later calls change nothing.
	 */
	private final CountDownLatch appJsOpened = new CountDownLatch(1);
	private volatile Dim$ContextData currentContextData;
	/**
	 * Written by a session thread and read on the JS thread when it next stops, hence volatile.
	 */
	private volatile String stepCommand;

	/** port 0 takes any free port; resources is the app's Resources folder. */
	public DebugServer (final int port, final File resources) throws IOException
	{
		this.resources = resources;
		// onSuspended runs on the JS thread that stopped, not on a session thread.
		debugger = new Dim(this::onSuspended);
		debugger.attachTo(ContextFactory.getGlobal());

		final CommandHandler[] all = {
			new BreakpointHandler(this), new EvalHandler(this), new ExceptionHandler(this),
			new FramesHandler(this), new OpenUrlHandler(this), new SetValueHandler(this),
			new StepHandler(this, "stepInto"), new StepHandler(this, "stepOver"), new StepHandler(this, "stepReturn"),
			new TerminateHandler(this), new VariablesHandler(this)
		};
		// A duplicate command name would replace the earlier handler; the three StepHandlers
		// differ only by command, so each gets its own key.
		for (final CommandHandler handler : all) {
			handlers.put(handler.command, handler);
		}
		// Bound to loopback only, with a backlog of 50; with port 0 the system picks a free port,
		// which getPort then reports.
		serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
	}

	public void start ()
	{
		final Thread acceptor = new Thread(() -> {
			try {
				// Ends only when accept throws, for example once the socket is closed.
				while (true) {
					final Socket socket = serverSocket.accept();
					final DebugSession session = new DebugSession(this, socket);
					// Added before its thread starts, so the session receives suspensions from its
					// first request on.
					sessions.add(session);
					new Thread(session, "DebugSession").start();
				}
			} catch (final IOException e) {
				Log.w(TAG, "Stopped listening: " + e);
			}
		}, TAG);
		// Daemon, so a listener that never stops does not keep the process alive.
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public int getPort ()
	{
		return serverSocket.getLocalPort();
	}

	CommandHandler getHandler (final String command)
	{
		return handlers.get(command);
	}

	void removeSession (final DebugSession session)
	{
		sessions.remove(session);
	}

	public Dim getDebugger ()
	{
		return debugger;
	}

	public Dim$ContextData getContextData (final long threadId)
	{
		return contexts.get(threadId);
	}

	/** The context data of the JS thread suspended last. */
	public Dim$ContextData getCurrentContextData ()
	{
		return currentContextData;
	}

	/** Runs on the JS thread when it stops: tells every IDE where and why. */
	private void onSuspended (final Dim$StackFrame frame, final String reason)
	{
		final long threadId = Thread.currentThread().getId();
		currentContextData = frame.contextData();
		contexts.put(threadId, currentContextData);
		final DebugMessage message = DebugMessage.messageOf("suspended", threadId,
				"step".equals(reason) ? stepCommand : reason, toModuleUrl(frame.getUrl()), frame.getLineNumber());
		for (final DebugSession session : sessions) {
			// send is synchronized per session, so this waits while that session is still
			// answering a request.
			session.send(message);
		}
	}

	/** The step command that resumes the app, as the reason of the next suspension. */
	public void onStep (final String command)
	{
		stepCommand = command;
	}

	public void onAppJsOpened ()
	{
		appJsOpened.countDown();
	}

	/** The host waits here before it runs app.js. */
	public void waitForAppJs () throws InterruptedException
	{
		appJsOpened.await();
	}

	public Dim$SourceInfo getSourceInfo (final String url)
	{
		final String path = toSourcePath(url);
		// Compiles the script from disk only when the debugger has no source for it yet; a read
		// failure surfaces as UncheckedIOException.
		if (debugger.sourceInfo(path) == null) {
			reloadSource(path);
		}
		return debugger.sourceInfo(path);
	}

	/** Compiles the script's current text from the Resources folder under the debugger. */
	public void reloadSource (final String path)
	{
		try {
			final File file = new File(resources, path.substring(APP_URL.length()));
			debugger.compileScript(path, new String(Files.readAllBytes(file.toPath()), "UTF-8"));
		} catch (final IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** .../Resources/<path>, as the IDE names a file, to app://<path>, the script's source name. */
	public static String toSourcePath (final String url)
	{
		return APP_URL + url.substring(url.lastIndexOf(RESOURCES) + RESOURCES.length());
	}

	/** app://<path> to Resources/<path>. */
	public static String toModuleUrl (final String url)
	{
		return url.startsWith(APP_URL) ? RESOURCES + url.substring(APP_URL.length()) : url;
	}
}
