/*
 * Captures everything written to a servlet output stream in memory and hands it back through
 * Buffer as bytes, text or a Reader. Text is decoded with the given charset, or with the platform
 * default when the charset is null.
 */
package com.util.http;

import com.util.io.Buffer;
import com.util.io.FastByteArrayOutputStream;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

import javax.servlet.ServletOutputStream;

public class ServletOutputStreamBuffer extends ServletOutputStream implements Buffer {

    protected String charset;
    protected FastByteArrayOutputStream holder = new FastByteArrayOutputStream();

    public ServletOutputStreamBuffer(String charset) {
        this.charset = charset;
    }

    public boolean prefersReader() {
        return true;
    }

    /**
     * The reader covers the bytes written so far.
     */
    public Reader getAsReader() throws UnsupportedEncodingException {
        if (charset != null) {
            return new InputStreamReader(holder.getInputStream(), charset);
        }
        return new InputStreamReader(holder.getInputStream());
    }

    public byte[] getAsByteArray() {
        return holder.toByteArray();
    }

    public String getAsString() throws UnsupportedEncodingException {
        if (charset != null) {
            return holder.toString(charset);
        }
        return holder.toString();
    }

    public int size() {
        return holder.size();
    }

    /**
     * The only write override, so array writes reach the holder through OutputStream's per-byte
     * default.
     */
    public void write(int b) throws IOException {
        holder.write(b);
    }
}
