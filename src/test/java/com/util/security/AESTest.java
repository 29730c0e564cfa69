/*
 * Tests where AES finds its key: keyfile.properties (property key, in hex) in the first folder of
 * java.ext.dirs, or in java.home/lib when that property is unset. When the file is missing, the
 * first use makes it. The tests change JVM-wide properties and System.err, so each change is
 * undone afterwards.
 */
package com.util.security;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Properties;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AESTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * java.ext.dirs is global to the JVM; clearing it keeps this test's deleted folders from
	 * reaching the next test.
	 */
	@After public void clearExtDirs() {
		System.clearProperty("java.ext.dirs");
	}

	@Test public void mainEncryptsWithTheKeyInTheFirstExtDir() throws Exception {
		File dir = tmp.newFolder("ext");
		// Only the first of the ';'-joined folders holds a key, so the empty second one shows
		// which entry is read.
		System.setProperty("java.ext.dirs", dir + ";" + tmp.newFolder("other"));
		Properties key = new Properties();
		// the key and the cipher text both start with a zero byte
		key.setProperty("key", "000102030405060708090a0b0c0d0e0f");
		try (FileOutputStream out = new FileOutputStream(new File(dir, "keyfile.properties"))) {
			key.store(out, null);
		}
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		PrintStream old = System.err;
		System.setErr(new PrintStream(err, true));
		try {
			AES.main(new String[] {"secret97"});
		} finally {
			System.setErr(old);
		}
		// This must equal what main printed, so with a fixed key encryption is deterministic.
		String enc = AES.encrypt("secret97");
		assertEquals("005acefb1b0fb8abff9aaad80b2cbb79", enc);
		assertTrue(err.toString().contains("Encrypted Value: " + enc));
		assertTrue(err.toString().contains(new File(dir, "keyfile.properties").getAbsolutePath()));
		assertTrue(err.toString().contains("same folder" + System.lineSeparator() + "## on any machines"));
		assertEquals("secret97", AES.decrypt(enc));
		// another key gives another cipher text
		key.setProperty("key", "7f2030405060708090a0b0c0d0e0f000");
		try (FileOutputStream out = new FileOutputStream(new File(dir, "keyfile.properties"))) {
			key.store(out, null);
		}
		// This holds only if encrypt reads the key file again rather than keeping the first key.
		assertNotEquals(enc, AES.encrypt("secret97"));
	}

	@Test public void firstEncryptMakesAKeyFileInJavaHomeLibWhenExtDirsIsUnset() throws Exception {
		System.setProperty("java.ext.dirs", tmp.getRoot().getPath());
		assertEquals("x", AES.decrypt(AES.encrypt("x")));
		assertTrue(new File(tmp.getRoot(), "keyfile.properties").exists());
		System.clearProperty("java.ext.dirs");
		String home = System.getProperty("java.home");
		// newFolder makes jdk/lib, and its parent jdk becomes java.home, which is restored in
		// finally.
		System.setProperty("java.home", tmp.newFolder("jdk", "lib").getParent());
		try {
			assertEquals("y", AES.decrypt(AES.encrypt("y")));
		} finally {
			System.setProperty("java.home", home);
		}
		assertTrue(new File(tmp.getRoot(), "jdk/lib/keyfile.properties").exists());
		// The key file goes in lib itself, and no ext folder is made.
		assertFalse(new File(tmp.getRoot(), "jdk/lib/ext").exists());
	}
}
