// Stand-in for the log server, which cannot be had here: a small HTTP server that takes the entries LogConnection
// posts to /log and appends each as one line (as sent: URL-encoded key=value pairs joined by '&') to its output
// file.
// Run: java com.midadex.logging.StandInLogServer PORT OUTPUTFILE
package com.midadex.logging;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

public class StandInLogServer {
	private final Path output;

	private StandInLogServer(Path output) {
		this.output = output;
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String line = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Files.write(output, (line + "\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE,
				StandardOpenOption.APPEND);
		exchange.sendResponseHeaders(200, -1);
		exchange.close();
	}

	/**
	 * Records the entries sent to the given port of this machine in the output file until the server is stopped.
	 */
	public static HttpServer start(int port, Path output) throws IOException {
		StandInLogServer logServer = new StandInLogServer(output);
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/log", logServer::handle);
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), Paths.get(args[1]));
		System.out.println("Stand-in log server writing to " + args[1] + " on localhost:" + args[0]);
	}
}
