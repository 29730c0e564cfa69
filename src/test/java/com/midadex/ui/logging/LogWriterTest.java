/*
 * Runs LogWriter.startLogging and then finishLogging on a request proxy, and reads back what a
 * local log server wrote to a temporary file. One server serves the whole class and is stopped,
 * with its file deleted, at the end. Each call empties the file first, so a check sees only its
 * own entry, which is decoded from "&"-joined key=value pairs into an ordered map of value lists.
 * The timing keys are checked for shape and removed, so the rest compare exactly. Tests cover a
 * real navigation result, the TYPE logged for each query form, supplement, dimension and record
 * data, and the error paths.
 */
package com.midadex.ui.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.midadex.logging.LogException;
import com.midadex.logging.StandInLogServer;
import com.midadex.navigation.DimVal;
import com.midadex.navigation.DimValList;
import com.midadex.navigation.Dimension;
import com.midadex.navigation.ENEQueryResults;
import com.midadex.navigation.ERec;
import com.midadex.navigation.ERecList;
import com.midadex.navigation.HttpENEConnection;
import com.midadex.navigation.Navigation;
import com.midadex.navigation.PropertyMap;
import com.midadex.navigation.StandInEngine;
import com.midadex.navigation.Supplement;
import com.midadex.ui.AdvancedENEQuery;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class LogWriterTest {
	private static HttpServer logServer;
	private static Path out;

	@BeforeClass
	public static void startLogServer() throws Exception {
		out = Files.createTempFile("logging", ".log");
		// Port 0 picks a free port; the server writes each received entry to the file.
		logServer = StandInLogServer.start(0, out);
	}

	@AfterClass
	public static void stopLogServer() throws Exception {
		logServer.stop(0);
		Files.delete(out);
	}

	/**
	 * Runs startLogging and finishLogging on a request with the query's parameters, and gives the one entry the
	 * log server wrote, each key with its values, or null when it wrote none.
	 */
	private static Map<String, List<String>> log(String query, Object results, String host, Object port)
			throws Exception {
		// Truncates the file so that only this call's entry is read back.
		Files.write(out, new byte[0]);
		Map<String, Object> attrs = new HashMap<String, Object>();
		attrs.put("eneQueryResults", results);
		attrs.put("logserverHost", host);
		// The port is passed as a string attribute, and null stays null so that the missing-port
		// case reaches LogWriter.
		attrs.put("logserverPort", port == null ? null : "" + port);
		Map<String, String> params = new HashMap<String, String>();
		for (String kv : query.split("&")) {
			// Keeps everything after the first "=" and URL-decodes it, so "+" becomes a space; an
			// empty query yields the key "" with value "".
			params.put(kv.split("=")[0], URLDecoder.decode(kv.substring(kv.indexOf('=') + 1), StandardCharsets.UTF_8));
		}
		// getParameter reads params and getAttribute reads attrs; any other call is handled as
		// setAttribute and stored in attrs, so attributes set between the two LogWriter calls stay
		// visible.
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(LogWriterTest.class.getClassLoader(),
				new Class<?>[] { HttpServletRequest.class }, (p, m, a) -> m.getName().equals("getParameter")
						? params.get(a[0]) : m.getName().equals("getAttribute") ? attrs.get(a[0]) : attrs.put((String) a[0], a[1]));
		LogWriter.startLogging(request);
		LogWriter.finishLogging(request);
		List<String> lines = Files.readAllLines(out);
		if (lines.isEmpty()) return null;
		// Exactly one line is expected per logged request.
		assertEquals(1, lines.size());
		Map<String, List<String>> entry = new LinkedHashMap<String, List<String>>();
		for (String kv : lines.get(0).split("&")) {
			// A pair without "=" gets a null value, and a repeated key collects its values in
			// order, which is how DVALS and RECORD_NAMES hold lists.
			String value = kv.indexOf('=') < 0 ? null : URLDecoder.decode(kv.substring(kv.indexOf('=') + 1), StandardCharsets.UTF_8);
			entry.computeIfAbsent(URLDecoder.decode(kv.split("=")[0], StandardCharsets.UTF_8), k -> new ArrayList<String>()).add(value);
		}
		// PAGE_TIME must be digits and ENE_TIME digits, commas, dots or whitespace; both vary
		// between runs, so they are removed before comparing.
		assertTrue(entry.remove("PAGE_TIME").get(0).matches("\\d+"));
		assertTrue(entry.remove("ENE_TIME").get(0).matches("[\\d,.\\s]+"));
		return entry;
	}

	private static Map<String, List<String>> log(String query, Object results) throws Exception {
		return log(query, results, "localhost", logServer.getAddress().getPort());
	}

	@Test
	public void testLogsNavigationRequest() throws Exception {
		HttpServer engine = StandInEngine.start(0, Paths.get("stubs/data/engine-records.tsv"));
		try {
			// Two selected dimension values, R=3, a sort, a session id and displayKey NAME; the
			// result holds one record.
			String query = "N=111+201&R=3&Ns=PRICE|1&sid=s1&displayKey=NAME";
			ENEQueryResults qr = new AdvancedENEQuery(query,
					new HttpENEConnection("localhost", "" + engine.getAddress().getPort())).process().getResult(0);
			assertEquals("{SESSION_ID=[s1], NUM_RECORDS=[1], TYPE=[N], SORT_KEY=[PRICE], "
					+ "DVALS=[/Region/Europe/France, /Category/Books], DIMS=[Region, Category], NUMREFINEMENTS=[2], "
					+ "RECORD_NAMES=[Tokyo Guide]}", log(query, qr).toString());
		} finally {
			engine.stop(0);
		}
	}

	@Test
	public void testActionCodesAndSearchData() throws Exception {
		// Each pair is a query and the TYPE it should log; Nf or No gives UNKNOWN, Ne gives SN
		// with a search and N without, N=0 alone T, N=00 SN or N, R alone R, and an empty query
		// UNKNOWN.
		String[][] cases = { { "N=0&Nf=PRICE|GT+1&Ntt=a", "UNKNOWN" }, { "N=0&No=10", "UNKNOWN" },
				{ "N=0&Ne=5&Ntt=a", "SN" }, { "N=0&Ne=5", "N" }, { "N=0", "T" }, { "N=00&Ntt=a", "SN" }, { "N=00", "N" },
				{ "R=3", "R" }, { "", "UNKNOWN" } };
		// Results with neither navigation nor records, so only keys taken from the request appear.
		ENEQueryResults empty = new ENEQueryResults(null, null);
		for (String[] c : cases) {
			assertEquals(c[0], "{TYPE=[" + c[1] + "]}", log(c[0], empty).toString());
		}
		// Ntx "mode matchany" gives SEARCH_MODE matchany; without Ntx the mode is matchall, and a
		// missing Ntk is logged as null.
		assertEquals("{TYPE=[S], SEARCH_KEY=[NAME], SEARCH_TERMS=[a b], SEARCH_MODE=[matchany], SORT_KEY=[PRICE]}",
				log("N=0&Ntt=a+b&Ntk=NAME&Ntx=mode+matchany&Ns=PRICE", empty).toString());
		assertEquals("{TYPE=[S], SEARCH_KEY=[null], SEARCH_TERMS=[a], SEARCH_MODE=[matchall]}",
				log("N=0&Ntt=a", empty).toString());
	}

	private static PropertyMap props(String... kvs) {
		PropertyMap props = new PropertyMap();
		// Takes alternating keys and values; an odd count throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < kvs.length; i += 2) props.add(kvs[i], kvs[i + 1]);
		return props;
	}

	@Test
	public void testSupplementsDimensionsAndRecordNames() throws Exception {
		Navigation nav = new Navigation();
		// SeeAlsoMerchId supplements give MERCH_RULES from their Title, null when untitled; saType
		// didYouMean gives DYM_TO and autoSuggestions gives AUTOCORRECT_TO, both from suggestion1.
		nav.getSupplements().add(new Supplement(props("DGraph.SeeAlsoMerchId", "1", "Title", "Top picks")));
		nav.getSupplements().add(new Supplement(props("DGraph.SeeAlsoMerchId", "2")));
		nav.getSupplements().add(new Supplement(props("DGraph.saType", "didYouMean", "DGraph.suggestion1", "paris")));
		nav.getSupplements().add(new Supplement(props("DGraph.saType", "autoSuggestions", "DGraph.suggestion1", "tokyo")));
		DimValList ancestors = new DimValList();
		ancestors.add(new DimVal(110, "Europe", "Region", false));
		// The logged path here is the dimension root and the selected value only, /Region/France.
		nav.getDescriptorDimensions().add(new Dimension(new DimVal(100, "Region", "Region", true), ancestors,
				new DimVal(111, "France", "Region", true)));
		ERecList recs = new ERecList();
		recs.add(new ERec("7", props("NAME", "Seven"), null));
		// A record without the displayKey property is named "Record" plus its id.
		recs.add(new ERec("8", props(), null));
		ENEQueryResults qr = new ENEQueryResults(nav, recs);

		Map<String, List<String>> entry = log("N=0&Ntt=pari&displayKey=NAME", qr);
		assertEquals("[/Region/France]", "" + entry.get("DVALS"));
		assertEquals("[Seven, Record8]", "" + entry.get("RECORD_NAMES"));
		assertEquals("[Top picks, null]", "" + entry.get("MERCH_RULES"));
		assertEquals("[paris]", "" + entry.get("DYM_TO"));
		assertEquals("[tokyo]", "" + entry.get("AUTOCORRECT_TO"));

		// With Ne, and without displayKey, every record is named by its id, and no suggestion keys
		// are logged.
		entry = log("N=0&Ne=5&Ntt=pari", qr);
		assertEquals("[Record7, Record8]", "" + entry.get("RECORD_NAMES"));
		assertEquals("[Top picks, null]", "" + entry.get("MERCH_RULES"));
		assertFalse(entry.containsKey("DYM_TO") || entry.containsKey("AUTOCORRECT_TO"));
	}

	@Test
	public void testErrorPaths() throws Exception {
		ENEQueryResults empty = new ENEQueryResults(null, null);
		// A missing host or port throws LogException, and nothing is written.
		for (String missing : new String[] { "host", "port" }) {
			try {
				log("N=0", empty, missing.equals("host") ? null : "localhost",
						missing.equals("port") ? null : logServer.getAddress().getPort());
				fail(missing);
			} catch (LogException e) {
				assertTrue(Files.readAllLines(out).isEmpty());
			}
		}
		// With null results nothing is written, so log returns null.
		assertNull(log("N=0", null));
		int closedPort;
		// Opens and closes a socket to obtain a port with no listener.
		try (ServerSocket s = new ServerSocket(0)) {
			closedPort = s.getLocalPort();
		}
		// the entry cannot be sent, and finishLogging ignores that
		assertNull(log("N=0", empty, "localhost", closedPort));
	}
}
