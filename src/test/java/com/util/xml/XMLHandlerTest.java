/*
 * Checks that XMLHandler.writeToFile makes missing parent folders, accepts a bare file name, keeps
 * text whitespace and passes write errors on as IOException. Also checks that findEndTag returns
 * the index of the end tag matching the element at a given index.
 */
package com.util.xml;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XMLHandlerTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@Test public void writeToFileMakesParentsAndKeepsTextWhitespace() throws Exception {
		File f = new File(tmp.getRoot(), "a/b/out.xml");
		Element root = DocumentHelper.createElement("R");
		root.addElement("T").addText("  two  spaces ");
		XMLHandler.writeToFile(f, root);
		assertEquals("  two  spaces ", new SAXReader().read(f).valueOf("/R/T"));
	}

	@Test public void writeToFileTakesABareFileNameAndReportsAFailedWrite() throws Exception {
		File f = new File("xmlhandler-test.xml");
		try {
			XMLHandler.writeToFile(f, DocumentHelper.createElement("R"));
			assertNotNull(new SAXReader().read(f).selectSingleNode("/R"));
		} finally {
			f.delete();
		}
		try {
			// a full disk
			XMLHandler.writeToFile(new File("/dev/full"), DocumentHelper.createElement("R").addText("x".repeat(100000)));
			fail();
		} catch (IOException expected) {
		}
	}

	@Test public void findEndTagSkipsNestedElementsOfTheSameName() {
		// The outer a opens at 0 and the inner pair spans 3 to 9, so the match starts at 10; with
		// line breaks it moves to 15.
		assertEquals(10, XMLHandler.findEndTag("<a><a></a></a>", 0));
		assertEquals(15, XMLHandler.findEndTag("<a>\n <a>\n </a>\n</a>", 0));
		assertEquals(-1, XMLHandler.findEndTag("<a></a>", -1));
		String s = "<r><i id=\"1\"><i>x</i><j/></i><i>y</i></r>";
		// From the i with an attribute at 3, the nested i and the empty j are skipped.
		assertEquals(s.indexOf("</i><i>y"), XMLHandler.findEndTag(s, 3));
		assertEquals(s.lastIndexOf("</i>"), XMLHandler.findEndTag(s, s.indexOf("<i>y")));
		// An unclosed element, text without tags and null give -1, as does a negative start.
		assertEquals(-1, XMLHandler.findEndTag("<a><b>", 0));
		assertEquals(-1, XMLHandler.findEndTag("text", 0));
		assertEquals(-1, XMLHandler.findEndTag(null, 0));
	}
}
