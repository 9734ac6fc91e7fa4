package com.ralrozo.an.scoreserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Stand-in for the game's online high-score server, on this machine. It keeps the submitted
 * scores in memory and answers the weekly and monthly tables, best first, 10 a page.
 * POST /submit with the lines "category", "name", "score"; GET /scores?period=weekly|monthly
 * &category=N&page=P answers "name\tscore" lines. Run alone: java stubs/server/ScoreServer.java [port]
 */
public final class ScoreServer {

	static final class Entry {
		final int category, score;
		final String name;
		final long time;

		Entry(int category, String name, int score, long time) {
			this.category = category;
			this.name = name;
			this.score = score;
			this.time = time;
		}
	}

	private final List<Entry> entries = new ArrayList<>();
	private final HttpServer server;

	public ScoreServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/submit", this::submit);
		server.createContext("/scores", this::scores);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public synchronized void add(int category, String name, int score, long time) {
		entries.add(new Entry(category, name, score, time));
	}

	private void submit(HttpExchange exchange) throws IOException {
		String[] lines = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("\n");
		try {
			add(Integer.parseInt(lines[0].trim()), lines[1].trim(), Integer.parseInt(lines[2].trim()), System.currentTimeMillis());
			reply(exchange, 200, "ok");
		} catch (RuntimeException e) {
			reply(exchange, 400, "bad submit");
		}
	}

	private void scores(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			String[] kv = pair.split("=", 2);
			query.put(kv[0], kv.length > 1 ? kv[1] : "");
		}
		try {
			int category = Integer.parseInt(query.get("category")), page = Integer.parseInt(query.getOrDefault("page", "0"));
			long since = System.currentTimeMillis() - ("monthly".equals(query.get("period")) ? 30L : 7L) * 24 * 3600 * 1000;
			String table;
			synchronized (this) {
				table = entries.stream().filter(e -> e.category == category && e.time >= since)
						.sorted(Comparator.comparingInt((Entry e) -> e.score).reversed()).skip(page * 10L).limit(10)
						.map(e -> e.name + "\t" + e.score).collect(Collectors.joining("\n"));
			}
			reply(exchange, 200, table);
		} catch (RuntimeException e) {
			reply(exchange, 400, "bad query");
		}
	}

	private static void reply(HttpExchange exchange, int code, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8093;
		new ScoreServer(port);
		System.out.println("Score server on 127.0.0.1:" + port);
	}
}
