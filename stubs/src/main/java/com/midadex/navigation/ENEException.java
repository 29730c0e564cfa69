// Stand-in for the search engine's client API, which cannot be had here: an error of the engine or its client.
package com.midadex.navigation;

public class ENEException extends Exception {
	public ENEException(String message) {
		super(message);
	}
}
