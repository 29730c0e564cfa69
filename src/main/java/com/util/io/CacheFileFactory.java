/*
 * Chooses a fresh file path under a base directory from an MD5 hash of an identifier and the
 * current time, spreading files over nested one-character subdirectories taken from that hash.
 * Only the directories are created; the returned file itself is not.
 */
package com.util.io;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CacheFileFactory {

    public static File createFile(String identifier, String baseDirectory, int numLevelsDeep) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("md5");
            identifier = identifier + System.currentTimeMillis() + (int)(Math.random());
            String encodedIdentifier = encodeHex(md5.digest(identifier.getBytes()));
            StringBuffer filePath = new StringBuffer(baseDirectory);
            // Each of the first numLevelsDeep hex characters becomes one directory level: hash
            // "3fa9..." with depth 2 gives base/3/f/3fa9...
            for (int i = 0; i < numLevelsDeep && i < encodedIdentifier.length(); i++) {
                filePath.append(File.separatorChar);
                filePath.append(encodedIdentifier.charAt(i));
            }
            File directory = new File(filePath.toString());
            if (!directory.exists()) {
                directory.mkdirs();
            }
            File cacheFile = new File(directory, encodedIdentifier);
            int ext = 0;
            // On a name clash, counters are appended until a free name is found: "hash0", then
            // "hash1", and so on.
            while (cacheFile.exists()) {
                cacheFile = new File(directory, encodedIdentifier + ext);
                ext++;
            }
            return cacheFile;
        } catch (NoSuchAlgorithmException nsae) {
            throw new RuntimeException(nsae);
        }
    }

    public static File createFile(String identifier, String baseDirectory) {
        return createFile(identifier, baseDirectory, 2);
    }

    public static File createFile(String baseDirectory) {
        return createFile("cache", baseDirectory, 2);
    }

    private static char[] hexArray = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b',
                                        'c', 'd', 'e', 'f'};
    /**
     * Adding 128 shifts each signed byte into 0..255 before its high and low hex digits are taken,
     * so byte 0 gives "80" and byte -128 gives "00". A 16-byte MD5 digest yields 32 characters.
     */
    private static String encodeHex(byte[] array) {
      StringBuffer sb = new StringBuffer();
      for (int i= 0; i< array.length; i++) {
        int thisByte = array[i];
        sb.append(hexArray[(thisByte +128)/16]);
        sb.append(hexArray[(thisByte +128)%16]);
      }
      return sb.toString();
    }
}
