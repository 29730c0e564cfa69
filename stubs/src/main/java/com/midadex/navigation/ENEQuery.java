// Stand-in for the search engine's client API, which cannot be had here: a query read from a URL query string
// (N, Ntt, Ntk, Ntx, Nf, Nn, Nu, No, R, ...), with the bulk threshold, the properties to return and an
// analytics query; it travels to the engine as a query string.
package com.midadex.navigation;

import com.midadex.navigation.analytics.AnalyticsQuery;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class ENEQuery {
	static final String BULK = "bulk";
	static final String SELECT = "select";
	static final String ANALYTICS = "analytics";

	private final Map<String, String> params;
	private AnalyticsQuery analyticsQuery;

	/**
	 * @throws ENEException when N is not a list of ids or No is not a number
	 */
	public ENEQuery(String queryString, String encoding) throws ENEException {
		params = parse(queryString, encoding);
		try {
			for (String id : params.getOrDefault("N", "0").trim().split("\\s+")) {
				Long.parseLong(id);
			}
			Integer.parseInt(params.getOrDefault("No", "0"));
		} catch (NumberFormatException e) {
			throw new ENEException("Cannot read the query: " + e.getMessage());
		}
	}

	static Map<String, String> parse(String queryString, String encoding) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		if (queryString == null) {
			return params;
		}
		try {
			for (String pair : queryString.split("&")) {
				int eq = pair.indexOf('=');
				String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), encoding);
				if (pair.length() > 0 && !params.containsKey(key)) {
					params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), encoding));
				}
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException(e);
		}
		return params;
	}

	/**
	 * The whole result comes back through the bulk iterators when it holds more than this many records (0: always).
	 */
	public void setBulkThreshold(int threshold) {
		params.put(BULK, Integer.toString(threshold));
	}

	/**
	 * Only the properties with these keys come back.
	 */
	public void setSelection(String[] keys) {
		params.put(SELECT, String.join("||", keys));
	}

	public void setAnalyticsQuery(AnalyticsQuery analyticsQuery) {
		this.analyticsQuery = analyticsQuery;
	}

	public AnalyticsQuery getAnalyticsQuery() {
		return analyticsQuery;
	}

	String toQueryString() {
		Map<String, String> all = new LinkedHashMap<String, String>(params);
		if (analyticsQuery != null) {
			all.put(ANALYTICS, analyticsQuery.toString());
		}
		StringBuilder query = new StringBuilder();
		try {
			for (Map.Entry<String, String> param : all.entrySet()) {
				query.append(query.length() == 0 ? "" : "&").append(URLEncoder.encode(param.getKey(), "UTF-8"))
						.append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return query.toString();
	}
}
