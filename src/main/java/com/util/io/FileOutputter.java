/*
 * Keeps one shared writer in a static field: create builds it once for a cache directory, and
 * getOutputter returns it afterwards. Each writeFile call asks CacheFileFactory for a new path
 * under that directory, writes the content there and returns the file.
 */
package com.util.io;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes content to uniquely named files under a single cache directory, using
 * CacheFileFactory to pick the files. Only one instance can be created.
 */
public class FileOutputter {

    /**
     * Throws NotThreadsafeException on a second call. The field is set only after the constructor
     * succeeds, so an unusable directory leaves nothing stored and create can be tried again.
     */
    public static FileOutputter create(String baseDirectory) throws NotThreadsafeException, IOException {
        if (outputter != null) {
            throw new NotThreadsafeException();
        }
        outputter = new FileOutputter(baseDirectory);
        return outputter;
    }

    public static FileOutputter getOutputter() throws NotInitializedException {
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

    private static FileOutputter outputter = null;

    // End statics & constants

    private String baseDirectory = null;

    /**
     *
     * @param baseDirectory The root of the cache directory
     * @throws IOException if the directory is not a writable directory
     */
    private FileOutputter(String baseDirectory) throws IOException {
        this.baseDirectory = baseDirectory;
        // Missing directories are created first; the check that follows then rejects a path that
        // is a plain file or cannot be written.
        File bd = new File(baseDirectory);
        if (!bd.exists()) {
            bd.mkdirs();
        }
        if (!(bd.isDirectory() && bd.canWrite())) {
            throw new IOException("FileOutputter Error: " + baseDirectory + " is unusable.\n");
        }
    }

    public String getBaseDirectory() {
        return baseDirectory;
    }

    /**
     * try-with-resources closes the stream, which flushes the buffered bytes to disk before the
     * file is returned; I/O failures surface as an unchecked RuntimeException.
     */
    public File writeFile(String identifier, byte[] content) {
        try {
            File binFile = CacheFileFactory.createFile(identifier, baseDirectory);
            try (BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(binFile))) {
                os.write(content);
            }
            return binFile;
        } catch (IOException ioe) {
            throw new RuntimeException(ioe);
        }
    }

    public File writeFile(String identifier, ByteArrayOutputStream content) {
        try {
            File binFile = CacheFileFactory.createFile(identifier, baseDirectory);
            try (BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(binFile))) {
                os.write(content.toByteArray());
            }
            return binFile;
        } catch (IOException ioe) {
            throw new RuntimeException(ioe);
        }
    }

    /**
     * Uses "outputfile" as the hash identifier; the time mixed into the hash keeps the names
     * apart.
     */
    public File writeFile(byte[] content) {
        return writeFile("outputfile", content);
    }

    public File writeFile(ByteArrayOutputStream content) {
        return writeFile("outputfile", content);
    }

    /**
     * Both are unchecked, so callers need not declare them.
     */
    public static class NotInitializedException extends RuntimeException {};
    public static class NotThreadsafeException extends RuntimeException {};

}
