/*
 * Writes XML records into a series of segment files named prefix-sgmtNN.xml, or .xml.gz when
 * compressed, through one instance kept in a static field. Each segment starts with a declaration
 * and an opening RECORDS tag, and each record is wrapped in a RECORD element. Closing a segment
 * writes the matching end tag, so every closed segment is a complete document. When a record would
 * push a segment past maxFileSize, the segment is closed and the record goes into the next one.
 * Binary content goes to separate files through a FileOutputter created on first use.
 */
package com.util.io;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.BufferOverflowException;
import java.text.DecimalFormat;
import java.util.zip.GZIPOutputStream;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * XMLOutputter - handles writes of xml records to file storage, including the overflow logic.
 */
public class XMLOutputter {
    /**
     * Throws NotThreadsafeException on a second call; the field is set only once the constructor
     * has opened the first segment.
     */
    public static XMLOutputter create(String baseDirectory, String filePrefix, String binaryFilesDirectory, boolean compressed) throws NotThreadsafeException, IOException {
        if (outputter != null) {
            throw new NotThreadsafeException();
        }
        outputter = new XMLOutputter(baseDirectory, filePrefix, binaryFilesDirectory, compressed);
        return outputter;
    }
    
    public static XMLOutputter getOutputter() throws NotInitializedException {
        if (outputter == null) {
            throw new NotInitializedException();
        }
        return outputter;
    }

    public static boolean isInitialized() {
        if (outputter == null) {
            return false;
        }
        return true;
    }
    
    private static XMLOutputter outputter = null;
    private static final String ROOT = "RECORDS";
    private static final String RECORD_SEPARATOR = "RECORD";
    
    // End statics and constants
    
    private XMLOutputter(String baseDirectory, String filePrefix, String binaryFilesDirectory, boolean compressed) throws IOException {
        this.baseDirectory = baseDirectory;
        this.filePrefix = filePrefix;
        this.binaryFilesDirectory = binaryFilesDirectory;
        this.compressed = compressed;

        preparePath(baseDirectory);
        // The first segment is opened at once, so sgmt00 exists as soon as create returns.
        currentFileIndex = 0;
        openNextFile();
    }

    public String getBaseDirectory() {
        return baseDirectory;
    }
    public String getFilePrefix() {
        return filePrefix;
    }
    public String getBinaryFilesDirectory() {
        return binaryFilesDirectory;
    }
    public long getMaxFileSize() {
        return maxFileSize;
    }
    public boolean isCompressed() {
        return compressed;
    }

    public synchronized void outputRecord(Element record) {
        // After close, out is null and records are dropped until roll opens a new segment.
        if (out != null) {
            Element recElm = DocumentHelper.createElement(RECORD_SEPARATOR);
            recElm.add(record);
            try {
                out.writeElement(recElm);
            } catch (BufferOverflowException boe) {
                try {
                    // Retries once in a fresh segment. If the record alone is too large for an
                    // empty segment, this second BufferOverflowException is not caught and reaches
                    // the caller.
                    openNextFile();
                    out.writeElement(recElm);
                } catch (IOException ioe) {
                    throw new RuntimeException(ioe);
                }
            } catch (IOException ioe) {
                throw new RuntimeException(ioe);
            }
        }
    }

    public void roll() throws IOException {
        openNextFile();
    }
    
    private synchronized void openNextFile() throws IOException {
        // Finishes the current segment with its end tag before starting the next one.
        close();
        StringBuffer fileName = new StringBuffer();
        fileName.append(getBaseDirectory());
        fileName.append(File.separator);
        fileName.append(getFilePrefix());
        fileName.append("-sgmt");
        // Post-increment numbers the segments 00, 01, ... 09, 10; from 100 on, the name grows to
        // three digits.
        fileName.append(new DecimalFormat("00").format(currentFileIndex++));
        fileName.append(isCompressed() ? ".xml.gz" : ".xml");
        if (isCompressed()) {
            // The XMLOutputStream sits above the GZIP layer, so maxFileSize limits uncompressed
            // bytes, not the file's size on disk.
            out = new XMLOutputStream(new GZIPOutputStream(new BufferedOutputStream(
                        new FileOutputStream(fileName.toString()))), maxFileSize);
        } else {
            out = new XMLOutputStream(new BufferedOutputStream(
                        new FileOutputStream(fileName.toString())), maxFileSize);
        }
        // The declaration and root tag count toward the new segment's limit.
        out.writeXMLDeclaration();
        out.writeString("<" + ROOT + ">\n");
    }

    private File preparePath(String path) throws IOException {
        File prepDir = new File(path);
        if (prepDir.exists()) {
            if (!prepDir.isDirectory()) {
                throw new IOException(path + " already exists and is not a directory.");
            }
            if (!prepDir.canWrite()) {
                throw new IOException(path + " already exists but cannot be written to.");
            }
        } else {
            prepDir.mkdirs();
        }
        return prepDir;
    }

    /**
     * A second call finds out null and does nothing.
     */
    public synchronized void close() {
        if (out != null) {
            try {
                out.writeString("</" + ROOT + ">\n");
                out.close();
                out = null;
            } catch (IOException ioe) {
                throw new RuntimeException(ioe);
            }
        }
    }
    
    public synchronized File writeBinaryFile(String identifier, byte[] content) throws IOException {
        if (binaryFilesDirectory == null) {
            return null;
        }
        // FileOutputter allows only one instance, so this throws NotThreadsafeException if
        // something else created it first. A null binary directory disables binary output and
        // returns null.
        if (fileOutputter == null) {
            fileOutputter = FileOutputter.create(binaryFilesDirectory);
        }
        return fileOutputter.writeFile(identifier, content);
    }
    
    public static class NotInitializedException extends RuntimeException {};
    public static class NotThreadsafeException extends RuntimeException {};
    
    private String baseDirectory = null;
    private String filePrefix = null;
    /**
     * Limit in uncompressed bytes given to every segment's stream, about 2 GB.
     */
    private long maxFileSize = Integer.MAX_VALUE;
    private boolean compressed = true;
    private String binaryFilesDirectory = null;
    private int currentFileIndex = 0;
    private FileOutputter fileOutputter = null;

    private XMLOutputStream out = null;

}
