package com.report;

/**
 * Thrown when a report definition, or a part of one, cannot be built or parsed.
 */
public class ReportException extends Exception {

    public ReportException(String message) {
        super(message);
    }

}
