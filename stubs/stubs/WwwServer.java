/*
 * Stand-in for the app's servers (update.example, apps.example, market.vendor.example): a small HTTP server
 * on the JDK's com.sun.net.httpserver that answers GET http://<host>/<path> with the file
 * stubs/www/<host>/<path> (404 when there is none). The query string is not part of the file name.
 * A run points the JVM's proxy setting at it (http.proxyHost 127.0.0.1, http.proxyPort = its port), so the
 * URLs in the app stay as written and HttpURLConnection sends it the absolute URL.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;

public class WwwServer {

	private final HttpServer server;
	private final File root;

	/** Serves the folder root (one sub-folder a host) on a free port of 127.0.0.1. */
	public WwwServer(File root) throws IOException {
		this.root = root;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Starts a server on stubs/www and points the JVM's HTTP proxy setting at it. */
	public static WwwServer startAsProxy() throws IOException {
		WwwServer server = new WwwServer(new File("stubs/www"));
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		System.setProperty("http.nonProxyHosts", "");
		return server;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
		File file = new File(new File(root, String.valueOf(host)), uri.getPath());
		boolean found = file.isFile() && file.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator);
		byte[] body = found ? Files.readAllBytes(file.toPath()) : ("Not found: " + uri).getBytes("UTF-8");
		exchange.sendResponseHeaders(found ? 200 : 404, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
