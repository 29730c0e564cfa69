package com.util.format;

import java.util.Formatter;

/**
 * Formats a value with a printf-style pattern, such as "%-10s" or "[%.3s]".
 * The work is handed on to <code>java.util.Formatter</code>, so a pattern it
 * cannot apply throws its IllegalFormatException.
 */
public class PrintfFormat {

	private String pattern;
	
	public PrintfFormat(String format) {
		pattern = format;
	}
	
	/**
	 * Returns the pattern applied to the one argument s.
	 */
	public String sprintf(String s) {
		return new Formatter().format(pattern, s).toString();
	}

}
