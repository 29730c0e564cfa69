/*
 * Tests the NativeTransformer classes through the standard javax.xml.transform API: a factory
 * named by class gives transformers and templates that read stream, DOM and SAX sources and write
 * each kind of result. Compile failures carry a fixed message prefix. A transform fails with no
 * stylesheet or when xsl:message stops it. NativeSource.getSourceAsString turns a source into
 * UTF-8 XML text, which is also checked in a child JVM with a Latin-1 file.encoding.
 */
package com.util.xslt;

import static org.junit.Assert.*;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.junit.Test;
import org.w3c.dom.Document;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

public class NativeTransformerFactoryTest {

	static final String TITLES = "<titles count=\"2\"><title>Ulysses</title></titles>";

	/**
	 * A null class loader makes newInstance load the named class through the thread context class
	 * loader.
	 */
	final TransformerFactory factory =
			TransformerFactory.newInstance(NativeTransformerFactory.class.getName(), null);

	/**
	 * Resources are looked up next to this class; converting through a URI decodes escapes such as
	 * %20 in the path.
	 */
	static File file(String name) throws Exception {
		return new File(NativeTransformerFactoryTest.class.getResource(name).toURI());
	}

	/**
	 * Wraps the templates in a version 1.0 stylesheet with text output, so run returns only the
	 * text they write.
	 */
	static StreamSource xsl(String templates) {
		return new StreamSource(new StringReader("<xsl:stylesheet version='1.0' "
				+ "xmlns:xsl='http://www.w3.org/1999/XSL/Transform'><xsl:output method='text'/>" + templates + "</xsl:stylesheet>"));
	}

	static String run(Transformer transformer, String xml) throws TransformerException {
		StringWriter out = new StringWriter();
		transformer.transform(new StreamSource(new StringReader(xml)), new StreamResult(out));
		return out.toString().trim();
	}

	@Test
	public void transformsFilesAndDomsIntoEachResult() throws Exception {
		Transformer transformer = factory.newTransformer(new StreamSource(file("books.xsl")));
		StringWriter out = new StringWriter();
		transformer.transform(new StreamSource(file("books.xml")), new StreamResult(out));
		assertEquals(TITLES, out.toString().trim());

		Document books = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file("books.xml"));
		DOMResult dom = new DOMResult();
		transformer.transform(new DOMSource(books), dom);
		assertEquals("Ulysses", ((Document) dom.getNode()).getElementsByTagName("title").item(0).getTextContent());

		StringBuilder seen = new StringBuilder();
		transformer.transform(new StreamSource(file("books.xml")), new SAXResult(new DefaultHandler() {
			public void startElement(String uri, String local, String qName, Attributes atts) {
				seen.append(local).append(atts.getValue("count")).append(' ');
			}
		}));
		// Each start tag adds its local name and its count attribute: titles2, then titlenull,
		// since title has no count.
		assertEquals("titles2 titlenull ", seen.toString());
	}

	@Test
	public void templatesCompileOnNewTransformer() throws Exception {
		Templates templates = factory.newTemplates(new StreamSource(file("books.xsl")));
		Transformer transformer = templates.newTransformer();
		StringWriter out = new StringWriter();
		transformer.transform(new SAXSource(new InputSource(new StringReader(
				"<books><book year='1920'>Emma</book></books>"))), new StreamResult(out));
		assertEquals("<titles count=\"1\"><title>Emma</title></titles>", out.toString().trim());
		// getSourceAsString puts a UTF-8 XML declaration directly before the root, with no line
		// break.
		assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?><a><b/></a>",
				NativeSource.getSourceAsString(new StreamSource(new StringReader("<a><b/></a>"))));
	}

	/**
	 * Run in a child JVM by the next test; it prints true only when the non-ASCII character
	 * survives getSourceAsString.
	 */
	public static void main(String[] args) throws Exception {
		System.out.print(NativeSource.getSourceAsString(new StreamSource(new StringReader("<a>\u00e9</a>"))).endsWith("<a>\u00e9</a>"));
	}

	@Test
	public void sourceTextKeepsNonAsciiOnALatin1Platform() throws Exception {
		// stderr is merged into the output, so any error text makes the output differ from true.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dfile.encoding=ISO-8859-1", "-cp",
				System.getProperty("java.class.path"), getClass().getName()).redirectErrorStream(true).start();
		assertEquals("true", new String(p.getInputStream().readAllBytes()));
	}

	@Test
	public void stylesheetThatFailsToCompileThrowsAndKeepsTheLast() throws Exception {
		Transformer transformer = factory.newTransformer(xsl("<xsl:template match='/'>old</xsl:template>"));
		TransformerException failed = assertThrows(TransformerConfigurationException.class,
				() -> factory.newTransformer(xsl("<xsl:template match='['/>")));
		assertTrue(failed.getMessage(), failed.getMessage().startsWith("Can't compile stylesheet, error: "));
		assertEquals("old", run(transformer, "<a/>"));
		try {
			NativeTransformer.getInstance().setStylesheet("<xsl:stylesheet/>");
			fail();
		} catch (TransformerException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("Can't compile stylesheet, error: "));
		}
	}

	@Test
	public void transformWithoutStylesheetOrThatFailsThrows() throws Exception {
		// Clearing the field on the instance getInstance returns leaves it nothing compiled.
		NativeTransformer.getInstance().stylesheet = null;
		try {
			run(NativeTransformer.getInstance(), "<a/>");
			fail();
		} catch (TransformerException e) {
			assertEquals("No compiled Stylesheet", e.getMessage());
		}
		Transformer transformer = factory.newTransformer(xsl(
				"<xsl:template match='/'><xsl:message terminate='yes'>stop <xsl:value-of select='a'/></xsl:message></xsl:template>"));
		try {
			run(transformer, "<a>here</a>");
			fail();
		} catch (TransformerException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("stop here"));
		}
	}
}
