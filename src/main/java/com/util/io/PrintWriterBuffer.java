/*
 * Collects printed text in a StringWriter and hands it back through Buffer; size counts
 * characters, not bytes.
 */
package com.util.io;

import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;

public class PrintWriterBuffer extends PrintWriter implements Buffer {

    public PrintWriterBuffer() {
        super(new StringWriter());
    }

    public boolean prefersReader() {
        return false;
    }

    public Reader getAsReader() throws UnsupportedEncodingException {
        return new StringReader(getAsString());
    }

    public String getAsString() throws UnsupportedEncodingException {
        if (size() == 0) {
            return "";
        }
        return out.toString();
    }

    public byte[] getAsByteArray() {
        if (size() == 0) {
            return new byte[0];
        }
        // Uses the platform default charset.
        return out.toString().getBytes();
    }

    public int size() {
        return ((StringWriter)out).getBuffer().length();
    }

    /**
     * Left empty so that the underlying writer stays set after a caller closes it, which keeps the
     * text readable.
     */
    public void close() {
        // no-op
    }
}
