// Stand-in for the search engine's client API, which cannot be had here: a connection that runs queries.
package com.midadex.navigation;

public interface ENEConnection {
	ENEQueryResults query(ENEQuery query) throws ENEQueryException;
}
