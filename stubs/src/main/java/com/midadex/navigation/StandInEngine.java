// Stand-in for the search engine, which cannot be had here: a small HTTP server that answers the queries of
// HttpENEConnection from the records of a data file. It applies N (all ids required, 0 = every record), Nn
// exclusions, Ntt/Ntk/Ntx searches, Nf range filters, Nu rollup, No offset, R record specs, the bulk threshold
// and the returned-property selection; other parameters are accepted and ignored. It makes no spelling or
// merchandising supplements, and accepts an analytics query without computing it.
// Run: java com.midadex.navigation.StandInEngine PORT [DATAFILE]
//
// Data file, tab separated, # starts a comment:
//   D  id  parent-id (0 for a dimension root, whose name is the dimension's)  name
//   R  spec  key=value ...  (key "dval" tags the record with that dimension value id)
package com.midadex.navigation;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StandInEngine {
	static final int PAGE_SIZE = 10;

	private final Map<Long, DimVal> dimVals = new LinkedHashMap<Long, DimVal>();
	private final Map<Long, Long> parents = new LinkedHashMap<Long, Long>();
	private final List<ERec> records = new ArrayList<ERec>();

	public StandInEngine(Path data) throws IOException {
		Map<Long, String> names = new LinkedHashMap<Long, String>();
		List<String> lines = Files.readAllLines(data, StandardCharsets.UTF_8);
		for (String line : lines) {
			String[] f = line.split("\t");
			if (f[0].equals("D")) {
				names.put(Long.valueOf(f[1]), f[3]);
				parents.put(Long.valueOf(f[1]), Long.valueOf(f[2]));
			}
		}
		for (Long id : names.keySet()) {
			dimVals.put(id, new DimVal(id, names.get(id), names.get(path(id).get(0)), true));
		}
		for (String line : lines) {
			String[] f = line.split("\t");
			if (f[0].equals("R")) {
				PropertyMap props = new PropertyMap();
				Map<Long, AssocDimLocations> dims = new LinkedHashMap<Long, AssocDimLocations>();
				for (String kv : Arrays.copyOfRange(f, 2, f.length)) {
					String key = kv.substring(0, kv.indexOf('=')), value = kv.substring(kv.indexOf('=') + 1);
					if (key.equals("dval")) {
						long id = Long.parseLong(value);
						dims.computeIfAbsent(path(id).get(0), k -> new AssocDimLocations()).add(new DimLocation(dimVals.get(id)));
					} else {
						props.add(key, value);
					}
				}
				records.add(new ERec(f[1], props, new ArrayList<AssocDimLocations>(dims.values())));
			}
		}
	}

	/**
	 * The ids from the dimension root down to the given id.
	 */
	private List<Long> path(long id) {
		List<Long> path = new ArrayList<Long>();
		for (Long at = id; at != null && at != 0; at = parents.get(at)) {
			path.add(0, at);
		}
		return path;
	}

	private boolean tagged(ERec rec, long id) {
		for (AssocDimLocations dim : rec.getDimValues()) {
			for (DimLocation loc : dim) {
				if (path(loc.getDimValue().getId()).contains(id)) {
					return true;
				}
			}
		}
		return false;
	}

	private static List<String> values(ERec rec, String key) {
		List<String> values = new ArrayList<String>();
		for (Map.Entry<String, String> p : rec.getProperties().entrySet()) {
			if (p.getKey().equals(key)) {
				values.add(p.getValue());
			}
		}
		return values;
	}

	private static boolean searched(ERec rec, String key, String terms, ESearchReport.Mode mode) {
		for (String word : terms.toLowerCase().trim().split("\\s+")) {
			boolean found = false;
			for (String value : values(rec, key)) {
				found |= value.toLowerCase().contains(word);
			}
			if (found && mode == ESearchReport.MODE_ANY) {
				return true;
			}
			if (!found && mode != ESearchReport.MODE_ANY) {
				return false;
			}
		}
		return mode != ESearchReport.MODE_ANY;
	}

	private static boolean inRange(ERec rec, String filter) throws ENEQueryException {
		String[] f = filter.split("[| ]");
		double a, b;
		try {
			a = Double.parseDouble(f[2]);
			b = f[1].equals("BTWN") ? Double.parseDouble(f[3]) : a;
		} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
			throw new ENEQueryException("Cannot read the range filter " + filter);
		}
		if (!Arrays.asList("GT", "GTE", "GTEQ", "LT", "LTE", "LTEQ", "BTWN").contains(f[1])) {
			throw new ENEQueryException("Unknown range filter function in " + filter);
		}
		for (String value : values(rec, f[0])) {
			if (value.matches("-?\\d+(\\.\\d+)?")) {
				double v = Double.parseDouble(value);
				if (f[1].equals("GT") ? v > a : f[1].startsWith("GTE") ? v >= a : f[1].equals("LT") ? v < a
						: f[1].startsWith("LTE") ? v <= a : v >= a && v <= b) {
					return true;
				}
			}
		}
		return false;
	}

	private static ERec select(ERec rec, String keys) {
		if (keys == null) {
			return rec;
		}
		List<String> kept = Arrays.asList(keys.split("\\|\\|"));
		PropertyMap props = new PropertyMap();
		for (Map.Entry<String, String> p : rec.getProperties().entrySet()) {
			if (kept.contains(p.getKey())) {
				props.add(p.getKey(), p.getValue());
			}
		}
		return new ERec(rec.getSpec(), props, rec.getDimValues());
	}

	/**
	 * Answers one query, given as its decoded parameters.
	 */
	public ENEQueryResults query(Map<String, String> params) throws ENEQueryException {
		String select = params.get(ENEQuery.SELECT);
		ERecList specs = null;
		if (params.containsKey("R")) {
			specs = new ERecList();
			for (ERec rec : records) {
				if (rec.getSpec().equals(params.get("R"))) {
					specs.add(select(rec, select));
				}
			}
			if (!params.containsKey("N")) {
				return new ENEQueryResults(null, specs);
			}
		}
		Navigation nav = new Navigation();
		List<ERec> found = new ArrayList<ERec>();
		String[] terms = params.getOrDefault("Ntt", "").split("\\|");
		String[] keys = params.getOrDefault("Ntk", "").split("\\|");
		String[] modes = params.getOrDefault("Ntx", "").split("\\|");
		for (int i = 0; params.containsKey("Ntt") && i < terms.length; i++) {
			String key = i < keys.length ? keys[i] : keys[0];
			nav.getESearchReports().put(key, new ESearchReport(key, terms[i], ESearchReport.modeOf(i < modes.length ? modes[i] : null)));
		}
		List<Long> ids = new ArrayList<Long>();
		for (String id : params.getOrDefault("N", "0").trim().split("\\s+")) {
			if (Long.parseLong(id) != 0) {
				ids.add(Long.valueOf(id));
			}
		}
		next:
		for (ERec rec : records) {
			for (Long id : ids) {
				if (!tagged(rec, id)) continue next;
			}
			for (String not : params.containsKey("Nn") ? params.get("Nn").split("\\|\\|") : new String[0]) {
				if (tagged(rec, Long.parseLong(not.split("\\|")[0]))) continue next;
			}
			for (ESearchReport report : nav.getESearchReports().values()) {
				if (!searched(rec, report.getKey(), report.getTerms(), report.getMode())) continue next;
			}
			for (String filter : params.containsKey("Nf") ? params.get("Nf").split("\\|\\|") : new String[0]) {
				if (!inRange(rec, filter)) continue next;
			}
			found.add(rec);
		}
		for (Long id : ids) {
			if (!dimVals.containsKey(id)) {
				throw new ENEQueryException("Unknown dimension value " + id);
			}
			List<Long> path = path(id);
			DimValList ancestors = new DimValList();
			for (Long at : path.subList(1, Math.max(1, path.size() - 1))) {
				ancestors.add(dimVals.get(at));
			}
			nav.getDescriptorDimensions().add(new Dimension(dimVals.get(path.get(0)), ancestors, dimVals.get(id)));
		}
		int offset = Integer.parseInt(params.getOrDefault("No", "0"));
		int bulk = Integer.parseInt(params.getOrDefault(ENEQuery.BULK, "-1"));
		nav.totalNumERecs = found.size();
		String rollup = params.get("Nu");
		if (rollup != null) {
			Map<String, ERecList> groups = new LinkedHashMap<String, ERecList>();
			for (ERec rec : found) {
				List<String> value = values(rec, rollup);
				if (!value.isEmpty()) {
					groups.computeIfAbsent(value.get(0), k -> new ERecList()).add(select(rec, select));
				}
			}
			List<AggrERec> aggrs = new ArrayList<AggrERec>();
			for (Map.Entry<String, ERecList> group : groups.entrySet()) {
				aggrs.add(new AggrERec(group.getKey(), group.getValue().get(0).getProperties(), group.getValue()));
			}
			nav.getRollupKeys().add(rollup);
			nav.totalNumAggrERecs = aggrs.size();
			nav.aggrERecsOffset = offset;
			nav.getAggrERecs().addAll(aggrs.subList(Math.min(offset, aggrs.size()), Math.min(offset + PAGE_SIZE, aggrs.size())));
			nav.bulkAggrERecs = bulk == 0 || (bulk > 0 && aggrs.size() > bulk) ? aggrs : null;
		} else {
			found.replaceAll(rec -> select(rec, select));
			nav.eRecsOffset = offset;
			nav.getERecs().addAll(found.subList(Math.min(offset, found.size()), Math.min(offset + PAGE_SIZE, found.size())));
			nav.bulkERecs = bulk == 0 || (bulk > 0 && found.size() > bulk) ? found : null;
		}
		return new ENEQueryResults(nav, specs);
	}

	private void handle(HttpExchange exchange) throws IOException {
		byte[] body;
		int status = 200;
		try {
			ENEQueryResults results = query(ENEQuery.parse(exchange.getRequestURI().getRawQuery(), "UTF-8"));
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
				out.writeObject(results);
			}
			body = bytes.toByteArray();
		} catch (ENEQueryException | RuntimeException e) {
			status = 400;
			body = String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8);
		}
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/**
	 * Serves the data file's records on the given port of this machine until the process ends.
	 */
	public static HttpServer start(int port, Path data) throws IOException {
		StandInEngine engine = new StandInEngine(data);
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/query", engine::handle);
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		Path data = Paths.get(args.length > 1 ? args[1] : "stubs/data/engine-records.tsv");
		start(Integer.parseInt(args[0]), data);
		System.out.println("Stand-in engine serving " + data + " on localhost:" + args[0]);
	}
}
