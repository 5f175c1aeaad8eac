package ti.modules.titanium.debug;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.mozilla.javascript.Scriptable;

/** A test's host, started as DebugExample starts it, and its IDE on a real socket. */
final class DebugFixture
{
	static final String APP_JS = "/project/Resources/app.js";

	final File resources;
	final DebugModule module;
	final Scriptable scope;
	final Thread js;
	private final Socket socket;
	private final Reader in;
	private final Writer out;
	private int id;

	/** lines are app.js, line 1 first. */
	DebugFixture (final String... lines) throws IOException
	{
		resources = Files.createTempDirectory("Resources").toFile();
		Files.write(new File(resources, "app.js").toPath(), String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
		module = DebugExample.start(0, resources);
		scope = DebugExample.newScope();
		js = DebugExample.runAppJs(module.getServer(), resources, scope);
		socket = new Socket(InetAddress.getLoopbackAddress(), module.getServer().getPort());
		socket.setSoTimeout(20000);
		in = new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8);
		out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
	}

	/** Sends a request under the next id. */
	void send (final String request) throws IOException
	{
		final String body = ++id + "*" + request;
		out.write(body.length() + "*" + body);
		out.flush();
	}

	/** The next frame's body; null once the server has closed the connection. */
	String read () throws IOException
	{
		return DebugSession.readFrame(in);
	}

	/** Sends a request and gives its reply's parts, as sent. */
	String ask (final String request) throws IOException
	{
		send(request);
		return reply(read());
	}

	/** The parts of the reply to the last request. */
	String reply (final String body)
	{
		assertEquals(String.valueOf(id), body.split("\\*")[0]);
		return body.substring(Math.min(body.length(), String.valueOf(id).length() + 1));
	}

	/** Opens app.js, so that the host runs it, and gives the thread id of the first suspension. */
	String run (final String suspension) throws IOException
	{
		assertEquals("", ask("openUrl*" + APP_JS));
		final String message = read();
		assertEquals(suspension, message.replaceFirst("^suspended\\*\\d+\\*", ""));
		return message.split("\\*")[1];
	}

	/** Steps with command and checks the order: resumed, the reply, then the next suspension if given. */
	void step (final String command, final String thread, final String suspension) throws IOException
	{
		send(command + "*" + thread);
		assertEquals("resumed*" + command, read());
		assertEquals("", reply(read()));
		if (suspension != null) {
			assertEquals("suspended*" + thread + "*" + command + "*" + suspension, read());
		}
	}

	Object global (final String name)
	{
		return scope.get(name, scope);
	}
}
