/*
 * Writes XML pieces (a declaration, raw strings, whole elements, or just an element's start or end
 * tag) to an underlying stream while keeping a running byte total under a limit. Every write
 * renders into a temporary byte array first and copies it out only if the total stays within
 * maxBytes. Otherwise it throws BufferOverflowException and writes nothing, so a caller can switch
 * to a new stream and retry the same piece. Start and end tags let a large element be streamed one
 * child at a time, and the getSizeOf methods render the same way without writing.
 */
package com.util.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.BufferOverflowException;

import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

/**
 * XMLOutputStream
 * Provides a convenient way to write elements to an XML OutputStream without having to keep everything
 * in memory.
 */
public class XMLOutputStream {
    //<editor-fold defaultstate="collapsed" desc="CONSTRUCTORS">
    public XMLOutputStream(OutputStream underlier, long maxSize) {
        this.underlier = underlier;
        byteCount = 0;
        maxBytes = maxSize;
    }
    //</editor-fold>

    public void writeXMLDeclaration() throws BufferOverflowException, IOException {
        writeXMLDeclaration("1.0", "UTF-8");
    }
    
    public void writeXMLDeclaration(String version, String encoding) throws BufferOverflowException, IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // With the defaults this is <?xml version="1.0" encoding="UTF-8"?> followed by two
        // newlines.
        String declaration = "<?xml version=\"" + version + "\" encoding=\"" + encoding + "\"?>\n\n";
        buf.write(declaration.getBytes());
        // Only an accepted write is counted, so after a rejected one a smaller write, such as a
        // closing tag, can still fit.
        if (byteCount + buf.size() > maxBytes) {
            throw new BufferOverflowException();
        }
        byteCount += buf.size();
        buf.writeTo(underlier);
    }

    
    public void writeString(String xml) throws BufferOverflowException, IOException {
        // Null input writes nothing and leaves the count unchanged; the element methods do the
        // same.
        if (xml == null) {
            return;
        }

        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        buf.write(xml.getBytes());
        // The limit is inclusive: with maxBytes 100 and 90 bytes written, a 10-byte string fits
        // and an 11-byte one throws, leaving the count at 90.
        if (byteCount + buf.size() > maxBytes) {
            throw new BufferOverflowException();
        }
        byteCount += buf.size();
        buf.writeTo(underlier);
    }
    
    public void writeStartElement(Element elm) throws BufferOverflowException, IOException {
        if (elm == null) {
            return;
        }
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        OutputFormat format = OutputFormat.createPrettyPrint();
        XMLWriter writer = new XMLWriter(buf, format);
        // writeOpen emits only the start tag with its attributes, and flush pushes it into buf
        // before its size is measured.
        writer.writeOpen(elm);
        writer.flush();
        if (byteCount + buf.size() > maxBytes) {
            throw new BufferOverflowException();
        }
        byteCount += buf.size();
        buf.writeTo(underlier);
    }

    public void writeEndElement(Element elm) throws BufferOverflowException, IOException {
        if (elm == null) {
            return;
        }
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        OutputFormat format = OutputFormat.createPrettyPrint();
        XMLWriter writer = new XMLWriter(buf, format);
        writer.writeClose(elm);
        writer.flush();
        if (byteCount + buf.size() > maxBytes) {
            throw new BufferOverflowException();
        }
        byteCount += buf.size();
        buf.writeTo(underlier);
    }
    
    /**
     * Returns -1 instead of throwing when rendering fails, since a real size is never negative.
     */
    public long getSizeOfElement(Element elm) {
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            OutputFormat format = OutputFormat.createPrettyPrint();
            XMLWriter writer = new XMLWriter(buf, format);
            writer.write(elm);
            return buf.size();
        } catch (Exception e) {
            //do nothing
        }
        return -1;
    }

    public long getSizeOfStartElement(Element elm) {
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            OutputFormat format = OutputFormat.createPrettyPrint();
            XMLWriter writer = new XMLWriter(buf, format);
            writer.writeOpen(elm);
            writer.flush();
            return buf.size();
        } catch (Exception e) {
            //do nothing
        }
        return -1;
    }

    public long getSizeOfEndElement(Element elm) {
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            OutputFormat format = OutputFormat.createPrettyPrint();
            XMLWriter writer = new XMLWriter(buf, format);
            writer.writeClose(elm);
            writer.flush();
            return buf.size();
        } catch (Exception e) {
            //do nothing
        }
        return -1;
    }

    /**
     * Renders the element with all its content as one piece, so it is either written whole or not
     * at all.
     */
    public void writeElement(Element elm) throws BufferOverflowException, IOException {
        if (elm == null) {
            return;
        }
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        OutputFormat format = OutputFormat.createPrettyPrint();
        XMLWriter writer = new XMLWriter(buf, format);
        writer.write(elm);
        if (byteCount + buf.size() > maxBytes) {
            throw new BufferOverflowException();
        }
        byteCount += buf.size();
        buf.writeTo(underlier);
    }
    
    public void flush() throws IOException {
        underlier.flush();
    }

    /**
     * Closing also closes the underlying stream.
     */
    public void close() throws IOException {
        underlier.close();
    }

    private OutputStream underlier = null;
    private long byteCount;
    /**
     * Inclusive upper bound on byteCount.
     */
    private long maxBytes;
}
