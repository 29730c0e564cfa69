package com.midadex.ui.export;

/**
 * Thrown when records cannot be exported.
 */
public class ExportException extends Exception {

	public ExportException(String message) {
		super(message);
	}
}
