package ti.modules.titanium.debug;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;

/** One IDE connection: reads requests, answers each through its command's handler. */
public final class DebugSession implements Runnable
{
	private static final String TAG = "DebugSession";

	private final DebugServer server;
	private final Socket socket;
	private final Writer out;

	DebugSession (final DebugServer server, final Socket socket) throws IOException
	{
		this.server = server;
		this.socket = socket;
		this.out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
	}

	/** Reads one frame, <length>*<body>, and gives its body; null at the end of the stream. */
	static String readFrame (final Reader in) throws IOException
	{
		final StringBuilder length = new StringBuilder();
		for (int c = in.read(); c != '*'; c = in.read()) {
			if (c < 0) {
				return null;
			}
			length.append((char)c);
		}
		final char[] body = new char[Integer.parseInt(length.toString())];
		for (int read = 0; read < body.length; ) {
			final int n = in.read(body, read, body.length - read);
			if (n < 0) {
				return null;
			}
			read += n;
		}
		return new String(body);
	}

	@Override
	public void run ()
	{
		// Some of the app's Rhino objects that the handlers read want a Context on this thread.
		ContextFactory.getGlobal().enterContext();
		try {
			final Reader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			for (String body = readFrame(in); body != null; body = readFrame(in)) {
				final DebugMessage request = DebugMessage.parse(body);
				// One request at a time: messages from the JS thread wait until this reply is sent.
				synchronized (this) {
					final CommandHandler handler = server.getHandler(request.topic);
					DebugMessage reply = request.replyWith();
					if (handler == null) {
						Log.w(TAG, "Unknown command: " + body);
					} else {
						try {
							reply = handler.handle(this, request);
						} catch (final RuntimeException e) {
							Log.w(TAG, "Request failed: " + body, e);
						}
					}
					send(reply);
				}
			}
		} catch (final IOException e) {
			Log.d(TAG, "Connection ended: " + e);
		} finally {
			Context.exit();
			close();
		}
	}

	public synchronized void send (final DebugMessage message)
	{
		try {
			out.write(message.encode());
			out.flush();
		} catch (final IOException e) {
			Log.w(TAG, "Could not send to the IDE: " + e);
		}
	}

	public void close ()
	{
		server.removeSession(this);
		try {
			socket.close();
		} catch (final IOException e) {
			Log.w(TAG, "Could not close the connection: " + e);
		}
	}
}
