// Stand-in for the log server's client API, which cannot be had here: sends each entry over HTTP to the log
// server stand-in (StandInLogServer) at host and port.
package com.midadex.logging;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class LogConnection {
	private final String host;
	private final int port;

	public LogConnection(String host, int port) {
		this.host = host;
		this.port = port;
	}

	/**
	 * @throws LogException when the server cannot be reached or does not accept the entry
	 */
	public void log(LogEntry entry) throws LogException {
		try {
			HttpURLConnection http = (HttpURLConnection) new URL("http://" + host + ":" + port + "/log").openConnection();
			http.setRequestMethod("POST");
			http.setDoOutput(true);
			try (OutputStream out = http.getOutputStream()) {
				out.write(entry.toLine().getBytes(StandardCharsets.UTF_8));
			}
			if (http.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new LogException("The log server at " + host + ":" + port + " answered " + http.getResponseCode());
			}
		} catch (IOException e) {
			throw new LogException("Cannot log to " + host + ":" + port + ": " + e);
		}
	}
}
