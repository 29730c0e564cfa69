// Stand-in for the search engine's client API, which cannot be had here: a did-you-mean suggestion.
package com.midadex.navigation;

import java.io.Serializable;

public class ESearchDYMSuggestion implements Serializable {
	private final String terms;
	private final long numMatchingResults;

	public ESearchDYMSuggestion(String terms, long numMatchingResults) {
		this.terms = terms;
		this.numMatchingResults = numMatchingResults;
	}

	public String getTerms() {
		return terms;
	}

	public long getNumMatchingResults() {
		return numMatchingResults;
	}
}
