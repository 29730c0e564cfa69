// Stand-in for the log server's client API, which cannot be had here: an entry could not be recorded.
package com.midadex.logging;

public class LogException extends Exception {
	public LogException(String message) {
		super(message);
	}
}
