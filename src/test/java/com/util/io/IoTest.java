/*
 * Tests the XMLOutputter and FileOutputter singletons, the byte-limited XMLOutputStream, cache
 * file naming and PrintWriterBuffer, all under a per-test temp folder. Both singletons keep their
 * instance in a static outputter field, which resetSingletons clears by reflection before each
 * test and again mid-test. A second create while an instance exists throws NotThreadsafeException.
 * XMLOutputter writes numbered segments named prefix-sgmtNN.xml, with a RECORDS root holding one
 * RECORD per output.
 */
package com.util.io;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.nio.BufferOverflowException;
import java.nio.file.Files;
import java.util.zip.GZIPInputStream;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IoTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@Before public void resetSingletons() throws Exception {
		for (Class<?> c : new Class<?>[] {XMLOutputter.class, FileOutputter.class}) {
			Field f = c.getDeclaredField("outputter");
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	private static Element elm(String name, String text) {
		return DocumentHelper.createElement(name).addText(text);
	}

	@Test public void xmlOutputterWritesGzippedSegmentsAndRolls() throws Exception {
		String dir = tmp.getRoot() + "/xml";
		// The third argument gives the binary directory and the true flag makes segments gzipped,
		// as the .gz names read below show.
		XMLOutputter out = XMLOutputter.create(dir, "log", dir + "/bin", true);
		assertSame(out, XMLOutputter.getOutputter());
		out.outputRecord(elm("A", "1"));
		// roll ends segment 00, so the next record opens segment 01.
		out.roll();
		out.outputRecord(elm("B", "2"));
		File bin = out.writeBinaryFile("id", new byte[] {7});
		out.close();
		// Records written after close are dropped; segment 01 holds only B.
		out.outputRecord(elm("C", "ignored"));
		Document s0 = new SAXReader().read(new GZIPInputStream(new FileInputStream(dir + "/log-sgmt00.xml.gz")));
		Document s1 = new SAXReader().read(new GZIPInputStream(new FileInputStream(dir + "/log-sgmt01.xml.gz")));
		assertEquals("1", s0.valueOf("/RECORDS/RECORD/A"));
		assertEquals(1, s1.selectNodes("/RECORDS/RECORD").size());
		assertEquals("2", s1.valueOf("/RECORDS/RECORD/B"));
		assertTrue(bin.getPath().startsWith(dir + "/bin/"));
		assertArrayEquals(new byte[] {7}, Files.readAllBytes(bin.toPath()));
		try {
			// create fails while the first instance is still held, even after it was closed.
			XMLOutputter.create(dir, "log", null, false);
			fail();
		} catch (XMLOutputter.NotThreadsafeException expected) {
		}
	}

	@Test public void xmlOutputterPlainFilesAndBadDirectory() throws Exception {
		XMLOutputter out = XMLOutputter.create(tmp.getRoot().getPath(), "p", null, false);
		out.outputRecord(elm("A", "x"));
		// Without a binary directory writeBinaryFile returns null, and with the flag false the
		// segment is plain XML.
		assertNull(out.writeBinaryFile("id", new byte[1]));
		out.close();
		assertEquals("x", new SAXReader().read(new File(tmp.getRoot(), "p-sgmt00.xml")).valueOf("//A"));
		resetSingletons();
		try {
			// Once the field is cleared getOutputter throws NotInitializedException until create
			// runs again.
			XMLOutputter.getOutputter();
			fail();
		} catch (XMLOutputter.NotInitializedException expected) {
		}
		try {
			// A path naming a regular file is refused with an IOException.
			XMLOutputter.create(tmp.newFile("f").getPath(), "p", null, false);
			fail();
		} catch (java.io.IOException expected) {
			assertTrue(expected.getMessage().endsWith("is not a directory."));
		}
	}

	@Test public void xmlOutputStreamRefusesWritesPastItsByteLimit() throws Exception {
		ByteArrayOutputStream under = new ByteArrayOutputStream();
		// The stream refuses any write that would take it past 60 bytes in total.
		XMLOutputStream out = new XMLOutputStream(under, 60);
		out.writeXMLDeclaration();
		Element e = elm("E", "t");
		out.writeStartElement(e);
		out.writeElement(DocumentHelper.createElement("I"));
		out.writeEndElement(e);
		// The first 40 chars are the XML declaration; writeStartElement writes only the tag and a
		// newline, not the element's text.
		assertEquals("<E>\n<I/></E>", under.toString().substring(40));
		// The expected 7 matches "<E>" plus "</E>".
		assertEquals(7, out.getSizeOfStartElement(e) + out.getSizeOfEndElement(e));
		int before = under.size();
		try {
			// The refused element throws BufferOverflowException and writes nothing, leaving the
			// byte count unchanged, while a one-char writeString afterwards still goes through.
			out.writeElement(elm("LONG", "xxxxxxxxxxxxxxxxxxxx"));
			fail();
		} catch (BufferOverflowException expected) {
		}
		assertEquals(before, under.size());
		out.writeString("x");
		assertEquals(before + 1, under.size());
	}

	@Test public void xmlOutputterClosesAFullSegmentAndWritesTheRecordToTheNext() throws Exception {
		XMLOutputter out = XMLOutputter.create(tmp.getRoot().getPath(), "s", null, false);
		Field max = XMLOutputter.class.getDeclaredField("maxFileSize");
		max.setAccessible(true);
		// Shrinking maxFileSize to 100 bytes by reflection lets a single record fill a segment.
		// After the roll A lands in segment 01 and B opens segment 02.
		max.set(out, 100L);
		out.roll();
		out.outputRecord(elm("A", "1"));
		out.outputRecord(elm("B", "2"));
		out.close();
		assertEquals("1", new SAXReader().read(new File(tmp.getRoot(), "s-sgmt01.xml")).valueOf("/RECORDS/RECORD/A"));
		assertEquals("2", new SAXReader().read(new File(tmp.getRoot(), "s-sgmt02.xml")).valueOf("/RECORDS/RECORD/B"));
	}

	@Test public void fileOutputterWritesUniqueCacheFiles() throws Exception {
		String base = tmp.getRoot() + "/cache";
		FileOutputter fo = FileOutputter.create(base);
		File a = fo.writeFile("id", "abc".getBytes());
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bos.write(1);
		File b = fo.writeFile(bos);
		assertNotEquals(a, b);
		assertEquals("abc", new String(Files.readAllBytes(a.toPath())));
		assertEquals(1, b.length());
		String name = a.getName();
		// Names are 32 hex chars, filed under two directory levels named after the name's first
		// and second characters.
		assertEquals(new File(base + "/" + name.charAt(0) + "/" + name.charAt(1), name), a);
		assertTrue(name.matches("[0-9a-f]{32}"));
		try {
			FileOutputter.create(base);
			fail();
		} catch (FileOutputter.NotThreadsafeException expected) {
		}
		resetSingletons();
		try {
			FileOutputter.create(tmp.newFile("plain").getPath());
			fail();
		} catch (java.io.IOException expected) {
		}
		// With depth 3 the path adds three "/c" levels (6 chars) and a slash plus a 32-char name
		// (33); the directories are created but the file itself is not.
		File c = CacheFileFactory.createFile("id", base, 3);
		assertTrue(c.getParentFile().isDirectory());
		assertFalse(c.exists());
		assertEquals(new File(base).getPath().length() + 6 + 33, c.getPath().length());
	}

	@Test public void printWriterBufferKeepsTextAfterClose() throws Exception {
		PrintWriterBuffer buf = new PrintWriterBuffer();
		// An empty buffer reads as "", and prints after close are still kept, giving "ab1" of size
		// 3.
		assertEquals("", buf.getAsString());
		buf.print("ab");
		buf.close();
		buf.print(1);
		assertEquals("ab1", buf.getAsString());
		assertEquals(3, buf.size());
		assertArrayEquals("ab1".getBytes(), buf.getAsByteArray());
	}
}
