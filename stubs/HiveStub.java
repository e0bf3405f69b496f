/*
 * Stand-in for the hive, the project's own server, for runs and tests on this machine; listens on
 * localhost only. Keeps in memory the tasks (task/add, task/get: oldest first, {} when none) and
 * the items (item/add) it receives, and prints each one.
 * Start: java stubs/HiveStub.java <port>
 */
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class HiveStub {

	public static Queue<String> TASKS = new ConcurrentLinkedQueue<>();
	public static List<String> ITEMS = new CopyOnWriteArrayList<>();
	
	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]));
	}
	
	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/amazon/clone/task/add", exchange -> {
			String task = read(exchange);
			TASKS.add(task);
			System.out.println("TASK: " + task);
			answer(exchange, "{\"tasks\":" + TASKS.size() + "}");
		});
		server.createContext("/amazon/clone/task/get", exchange -> {
			String task = TASKS.poll();
			answer(exchange, task == null ? "{}" : task);
		});
		server.createContext("/amazon/clone/item/add", exchange -> {
			String item = read(exchange);
			ITEMS.add(item);
			System.out.println("ITEM: " + item);
			answer(exchange, "{\"items\":" + ITEMS.size() + "}");
		});
		server.start();
		System.out.println("Hive stand-in on http://localhost:" + server.getAddress().getPort());
		return server;
	}
	
	private static String read(HttpExchange exchange) throws IOException {
		return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
	}
	
	private static void answer(HttpExchange exchange, String json) throws IOException {
		byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(200, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}
	
}
