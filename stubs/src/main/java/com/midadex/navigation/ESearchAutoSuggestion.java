// Stand-in for the search engine's client API, which cannot be had here: an auto-correct suggestion.
package com.midadex.navigation;

import java.io.Serializable;

public class ESearchAutoSuggestion implements Serializable {
	private final String terms;

	public ESearchAutoSuggestion(String terms) {
		this.terms = terms;
	}

	public String getTerms() {
		return terms;
	}
}
