/*
 * Stand-in for the vendor's update server and the app server, for the tests and the start only.
 * An HTTP proxy on 127.0.0.1 that serves files from a folder by host and path
 * (<folder>/www.vendor.example/app/check_update.txt), answers 404 for what the folder lacks, and
 * records each request as "METHOD url". proxyJdkHttp() points the JDK's HTTP at it.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class StandInServer implements HttpHandler {
	public final List<String> requests = new CopyOnWriteArrayList<String>();
	private final File root;
	private final HttpServer server;

	public StandInServer(File root) throws IOException {
		this.root = root;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this);
		server.start();
	}

	public void proxyJdkHttp() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
		requests.add(exchange.getRequestMethod() + " " + uri);
		File file = new File(new File(root, host), uri.getPath());
		if (!file.isFile()) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		exchange.sendResponseHeaders(200, file.length());
		OutputStream body = exchange.getResponseBody();
		Files.copy(file.toPath(), body);
		body.close();
	}
}
