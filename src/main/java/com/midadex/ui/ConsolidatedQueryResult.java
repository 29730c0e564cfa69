/*
 * Stores each query result with the query that produced it as one row in a MapsList, so callers
 * read both back by the same row index.
 */
package com.midadex.ui;

import com.midadex.navigation.ENEQuery;
import com.midadex.navigation.ENEQueryResults;
import com.util.MapsList;

import java.util.Map;

/**
 * Container class to store query and result pair.
 *
 */
public class ConsolidatedQueryResult {
	private MapsList results;

	public ConsolidatedQueryResult() {
		results = new MapsList();
	}

	public void addResult(ENEQueryResults result, ENEQuery query) {
		// add() starts the new row and put() fills it, so the result must come before the query.
		results.add("RESULT", result);
		results.put("QUERY", query);
	}

	public Map get(int pos) {
		return results.get(pos);
	}

	public ENEQueryResults getResult(int pos) {
		return (ENEQueryResults)results.getValue(pos, "RESULT");
	}

	public ENEQuery getQuery(int pos) {
		return (ENEQuery)results.getValue(pos, "QUERY");
	}

}
