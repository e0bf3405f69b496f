/*
 * Stand-in for the shop's site, for runs and tests on this machine; listens on localhost only.
 * Serves /dp/<ASIN> from stubs/amazon/dp/<ASIN>.html (404 when there is none) and the search page
 * /s/...?...&page=N from stubs/amazon/s/N.html (a results column with no items when there is none).
 * Start from the project's folder: java stubs/AmazonStub.java <port>
 */
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import com.sun.net.httpserver.HttpServer;

public class AmazonStub {

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]));
	}
	
	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", exchange -> {
			URI uri = exchange.getRequestURI();
			boolean product = uri.getPath().startsWith("/dp/");
			Path file = product ? Paths.get("stubs/amazon/dp", uri.getPath().substring(4) + ".html")
					: Paths.get("stubs/amazon/s", uri.getQuery().replaceAll("(^|.*&)page=(\\d+).*", "$2") + ".html");
			boolean found = Files.exists(file);
			byte[] page = found ? Files.readAllBytes(file)
					: (product ? "Not found" : "<div id=\"resultsCol\"></div>").getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
			exchange.sendResponseHeaders(found || !product ? 200 : 404, page.length);
			exchange.getResponseBody().write(page);
			exchange.close();
		});
		server.start();
		System.out.println("Shop stand-in on http://localhost:" + server.getAddress().getPort());
		return server;
	}
	
}
