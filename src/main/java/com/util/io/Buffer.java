/*
 * Common view of captured output, readable back as a Reader, a String or bytes, with a size and a
 * hint of which form suits it best.
 */
package com.util.io;

import java.io.Reader;
import java.io.UnsupportedEncodingException;

public interface Buffer {
    public boolean prefersReader();
    public Reader getAsReader() throws UnsupportedEncodingException;
    public String getAsString() throws UnsupportedEncodingException;
    public byte[] getAsByteArray();
    public int size();
}
