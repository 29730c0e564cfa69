/*
 * Starts StandInEngine lazily with the records in stubs/data/engine-records.tsv, then builds
 * AdvancedENEQuery objects and record results that talk to it over HTTP on localhost.
 */
package com.midadex.ui;

import com.midadex.navigation.ENEQueryResults;
import com.midadex.navigation.HttpENEConnection;
import com.midadex.navigation.StandInEngine;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.file.Paths;

/**
 * Starts the stand-in engine once, on a free port of this machine, with its own data file.
 */
public class TestEngine {
	private static HttpServer server;

	/**
	 * Synchronized so concurrent callers start the server only once; port 0 lets the system choose
	 * a free port, which is read back from the bound address.
	 */
	public static synchronized String port() throws IOException {
		if (server == null) {
			server = StandInEngine.start(0, Paths.get("stubs/data/engine-records.tsv"));
		}
		return Integer.toString(server.getAddress().getPort());
	}

	public static AdvancedENEQuery query(String queryString) throws Exception {
		return new AdvancedENEQuery(queryString, new HttpENEConnection("localhost", port()));
	}

	public static ENEQueryResults results(String queryString) throws Exception {
		// Row 0 holds the record query's result.
		return query(queryString).process().getResult(0);
	}
}
