/*
 * Stand-in for the app's servers (no real server can be had here). One HTTP server on 127.0.0.1
 * serves every host the app and the font SDK name: the JVM proxy setting (http.proxyHost /
 * http.proxyPort) sends each request here with its absolute URI, and the request's host picks the
 * handler. Each handler is a stand-in of its own (see the README).
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.Map;

public class StubServer implements HttpHandler {

	/** host suffix → handler */
	private final Map<String, HttpHandler> hosts = new LinkedHashMap<String, HttpHandler>();
	private HttpServer server;

	public static StubServer start(int port) throws IOException {
		StubServer stub = new StubServer();
		// each stand-in registers the hosts it answers for
		ImageBucket bucket = new ImageBucket();
		stub.register("bucket.example", bucket);
		stub.register("reader.example", new Backend(bucket));
		FontCdn cdn = new FontCdn();
		stub.register("fonts.example", cdn);
		stub.register("dc.example", cdn);
		stub.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		stub.server.createContext("/", stub);
		stub.server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(stub.getPort()));
		System.setProperty("http.nonProxyHosts", "");
		return stub;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	public void register(String hostSuffix, HttpHandler handler) {
		hosts.put(hostSuffix, handler);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String host = exchange.getRequestURI().getHost();
		if (host == null) {
			host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceAll(":.*", "");
		}
		for (Map.Entry<String, HttpHandler> e : hosts.entrySet()) {
			if (host.endsWith(e.getKey())) {
				e.getValue().handle(exchange);
				return;
			}
		}
		exchange.sendResponseHeaders(404, -1);
		exchange.close();
	}

	public static void main(String[] args) throws Exception {
		StubServer stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("stand-ins on 127.0.0.1:" + stub.getPort());
	}
}
