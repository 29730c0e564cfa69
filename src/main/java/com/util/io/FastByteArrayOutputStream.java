/*
 * Reads back the bytes written so far through an input stream over the internal buffer, without
 * copying it.
 */
package com.util.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class FastByteArrayOutputStream extends ByteArrayOutputStream {
  
    public ByteArrayInputStream getInputStream() {
        return new ByteArrayInputStream(buf, 0, size());
    }
}
