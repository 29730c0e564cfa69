// Stand-in for the search engine's client API, which cannot be had here: a query the engine could not run.
package com.midadex.navigation;

public class ENEQueryException extends ENEException {
	public ENEQueryException(String message) {
		super(message);
	}
}
