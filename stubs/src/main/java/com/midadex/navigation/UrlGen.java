// Stand-in for the search engine's client API, which cannot be had here: a query string builder; it shares the
// surface of the project's own QueryHandler.
package com.midadex.navigation;

import com.util.http.QueryHandler;

public class UrlGen extends QueryHandler {
	public UrlGen(String query, String encoding) {
		super(query, encoding);
	}
}
