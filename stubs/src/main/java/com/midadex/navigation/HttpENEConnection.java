// Stand-in for the search engine's client API, which cannot be had here: sends each query over HTTP to the
// engine stand-in (StandInEngine) at host and port and reads the result it answers with.
package com.midadex.navigation;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpENEConnection implements ENEConnection {
	private final String host;
	private final String port;

	public HttpENEConnection(String host, String port) {
		this.host = host;
		this.port = port;
	}

	public ENEQueryResults query(ENEQuery query) throws ENEQueryException {
		long start = System.nanoTime();
		try {
			HttpURLConnection http = (HttpURLConnection) new URL("http://" + host + ":" + port + "/query?"
					+ query.toQueryString()).openConnection();
			if (http.getResponseCode() != HttpURLConnection.HTTP_OK) {
				try (InputStream error = http.getErrorStream()) {
					throw new ENEQueryException(new String(error.readAllBytes(), StandardCharsets.UTF_8));
				}
			}
			try (ObjectInputStream in = new ObjectInputStream(http.getInputStream())) {
				ENEQueryResults results = (ENEQueryResults) in.readObject();
				results.totalNetworkAndComputeTime = (System.nanoTime() - start) / 1e9;
				return results;
			}
		} catch (IOException | ClassNotFoundException e) {
			throw new ENEQueryException("Cannot query the engine at " + host + ":" + port + ": " + e);
		}
	}
}
