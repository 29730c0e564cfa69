// Stand-in for the search engine's client API, which cannot be had here: the report of one search, its key,
// terms, match mode and spelling suggestions.
package com.midadex.navigation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ESearchReport implements Serializable {
	public enum Mode { ALL, ALL_ANY, ALL_PARTIAL, ANY, BOOLEAN, PARTIAL, PARTIAL_MAX }

	public static final Mode MODE_ALL = Mode.ALL;
	public static final Mode MODE_ALL_ANY = Mode.ALL_ANY;
	public static final Mode MODE_ALL_PARTIAL = Mode.ALL_PARTIAL;
	public static final Mode MODE_ANY = Mode.ANY;
	public static final Mode MODE_BOOLEAN = Mode.BOOLEAN;
	public static final Mode MODE_PARTIAL = Mode.PARTIAL;
	public static final Mode MODE_PARTIAL_MAX = Mode.PARTIAL_MAX;

	private final String key;
	private final String terms;
	private final Mode mode;
	private final List<ESearchAutoSuggestion> autoSuggestions = new ArrayList<ESearchAutoSuggestion>();
	private final List<ESearchDYMSuggestion> dymSuggestions = new ArrayList<ESearchDYMSuggestion>();

	public ESearchReport(String key, String terms, Mode mode) {
		this.key = key;
		this.terms = terms;
		this.mode = mode;
	}

	/**
	 * Reads a match mode as a query gives it, e.g. "mode matchallpartial"; all words are required by default.
	 */
	public static Mode modeOf(String ntx) {
		String name = ntx == null ? "" : ntx.replaceFirst("^mode\\s+match", "").toUpperCase();
		for (Mode mode : Mode.values()) {
			if (mode.name().replace("_", "").equals(name)) {
				return mode;
			}
		}
		return MODE_ALL;
	}

	public String getKey() {
		return key;
	}

	public String getTerms() {
		return terms;
	}

	public Mode getMode() {
		return mode;
	}

	public List<ESearchAutoSuggestion> getAutoSuggestions() {
		return autoSuggestions;
	}

	public List<ESearchDYMSuggestion> getDYMSuggestions() {
		return dymSuggestions;
	}
}
