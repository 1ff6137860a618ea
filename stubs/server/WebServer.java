/*
 * Stand-in for the portal and update hosts that the app names (xs.novels.example, soft.novels.example,
 * www.update-server.example), which no machine here reaches: a static file server on this machine's port 80.
 * GET answers with stubs/www/<Host>/<path> (a folder gives its index.html), or 404 where there is no such file.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;

public class WebServer {

	private static final File ROOT = new File("stubs/www");

	private static boolean started;

	/** Starts the server once per JVM; where port 80 already answers as this stand-in, uses that one. */
	public static synchronized void start() throws IOException {
		if (started) return;
		try {
			HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
			server.createContext("/", WebServer::serve);
			server.start();
		} catch (BindException e) {
			HttpURLConnection conn = (HttpURLConnection) new URL("http://xs.novels.example/wap.php").openConnection();
			if (conn.getResponseCode() != 200) throw e;
		}
		started = true;
	}

	private static void serve(HttpExchange exchange) throws IOException {
		String host = exchange.getRequestHeaders().getFirst("Host");
		File file = new File(new File(ROOT, host == null ? "" : host.replaceFirst(":.*", "")), exchange.getRequestURI().getPath());
		if (file.isDirectory()) file = new File(file, "index.html");
		if (!file.isFile()) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] body = Files.readAllBytes(file.toPath());
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
