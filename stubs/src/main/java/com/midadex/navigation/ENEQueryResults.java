// Stand-in for the search engine's client API, which cannot be had here: the answer to one query, a navigation,
// the records asked for by spec, or both.
package com.midadex.navigation;

import java.io.Serializable;

public class ENEQueryResults implements Serializable {
	private final Navigation navigation;
	private final ERecList eRecs;
	double totalNetworkAndComputeTime;

	public ENEQueryResults(Navigation navigation, ERecList eRecs) {
		this.navigation = navigation;
		this.eRecs = eRecs;
	}

	public boolean containsNavigation() {
		return navigation != null;
	}

	public Navigation getNavigation() {
		return navigation;
	}

	public boolean containsERecs() {
		return eRecs != null;
	}

	public ERecList getERecs() {
		return eRecs;
	}

	/**
	 * Seconds between sending the query and reading its answer.
	 */
	public double getTotalNetworkAndComputeTime() {
		return totalNetworkAndComputeTime;
	}
}
