/*
 * Starts a JDK HttpServer on a free loopback port and drives HttpRequester, HttpProcessor and
 * HttpResponse against it. It has a Basic-auth /docs context, an open /open context and an /away
 * context that redirects under another host name. Requester tests read the gzipped XML segment it
 * writes and check URL parts, headers and the saved body file. Other tests cover QueryHandler's
 * multi-valued parameters, FakeHttpServletRequest over a dynamic proxy and
 * ServletOutputStreamBuffer decoding.
 */
package com.util.http;

import static org.junit.Assert.*;

import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.util.io.FileOutputter;
import com.util.io.XMLOutputter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.zip.GZIPInputStream;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.methods.GetMethod;
import org.dom4j.Document;
import org.dom4j.io.SAXReader;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HttpTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private static HttpServer server;
	private static String base;

	@BeforeClass public static void startServer() throws Exception {
		// Port 0 lets the system pick a free port, so base is built only after start, from the
		// bound address.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/docs", HttpTest::page).setAuthenticator(new BasicAuthenticator("r") {
			public boolean checkCredentials(String user, String pwd) {
				// Either user name is accepted with password p; anything else gets 401.
				return (user.equals("u") || user.equals("DOM/u")) && pwd.equals("p");
			}
		});
		server.createContext("/open", HttpTest::page);
		server.createContext("/away", ex -> {
			ex.getResponseHeaders().add("Location", base.replace("127.0.0.1", "localhost") + "/docs/x");
			// A length of -1 tells HttpServer the response has no body.
			ex.sendResponseHeaders(302, -1);
			ex.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@AfterClass public static void stopServer() {
		server.stop(0);
	}

	private static void page(HttpExchange ex) throws java.io.IOException {
		// The 11 ASCII bytes read the same in UTF-8 and the declared ISO-8859-1, and their count
		// is the FILESIZE expected later.
		byte[] body = "hello world".getBytes("UTF-8");
		ex.getResponseHeaders().add("Content-Type", "text/html; charset=ISO-8859-1");
		ex.getResponseHeaders().add("Last-Modified", "Tue, 15 Nov 1994 12:00:00 GMT");
		ex.sendResponseHeaders(200, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	/**
	 * Clears a singleton's static outputter field so HttpRequester.main can create a fresh one;
	 * IoTest shows a second create otherwise throws NotThreadsafeException.
	 */
	private static void reset(Class<?> c) throws Exception {
		Field f = c.getDeclaredField("outputter");
		f.setAccessible(true);
		f.set(null, null);
	}

	private static Document requester(String out, String... args) throws Exception {
		reset(XMLOutputter.class);
		reset(FileOutputter.class);
		HttpRequester.main(args);
		// The requester's record lands in the first gzipped segment, http_request-sgmt00.xml.gz,
		// under the output directory.
		return new SAXReader().read(new GZIPInputStream(new FileInputStream(out + "/http_request-sgmt00.xml.gz")));
	}

	@Test public void requesterRecordsTheResponseAndBody() throws Exception {
		Document doc = requester(tmp.getRoot().getPath(), "--URL", base + "/docs/page.html?q=1", "--OUTPUT_DIR", tmp.getRoot().getPath(),
				"--USERNAME", "u", "--PASSWORD", "p");
		String r = "/RECORDS/RECORD/HTTPRESPONSE/";
		assertEquals("200", doc.valueOf(r + "RESPONSECODE"));
		assertEquals(base + "/docs/page.html?q=1", doc.valueOf(r + "URL"));
		assertEquals("127.0.0.1|q=1|http|docs|page.html|2", doc.valueOf(r + "HOST") + "|" + doc.valueOf(r + "QUERYSTRING")
				+ "|" + doc.valueOf(r + "PROTOCOL") + "|" + doc.valueOf(r + "DIRECTORY") + "|" + doc.valueOf(r + "FILENAME")
				+ "|" + doc.valueOf(r + "DEPTH"));
		// MIMETYPE and ENCODING split the Content-Type header at its charset, and LASTMODIFIED
		// turns the header date into 19941115.
		assertEquals("text/html|ISO-8859-1|19941115|11", doc.valueOf(r + "MIMETYPE") + "|" + doc.valueOf(r + "ENCODING")
				+ "|" + doc.valueOf(r + "LASTMODIFIED") + "|" + doc.valueOf(r + "FILESIZE"));
		// Header element names are stored in lower case.
		assertEquals("text/html; charset=ISO-8859-1", doc.valueOf(r + "HEADERS/content-type"));
		File body = new File(doc.valueOf(r + "BODYFILE"));
		assertTrue(body.getPath().startsWith(tmp.getRoot().getPath()));
		assertEquals("hello world", new String(Files.readAllBytes(body.toPath()), "UTF-8"));
	}

	@Test public void requesterReadsAConfigFile() throws Exception {
		File cfg = tmp.newFile("cfg");
		try (FileWriter w = new FileWriter(cfg)) {
			// The config sends output to an out subfolder, which is why the segment is read from
			// there.
			w.write("URL=" + base + "/docs/a.txt\nOUTPUT_DIR=" + tmp.getRoot() + "/out\nUSERNAME=DOM\\\\u\nPASSWORD=p\n");
		}
		assertEquals("200", requester(tmp.getRoot() + "/out", "--config", cfg.getPath()).valueOf("//RESPONSECODE"));
	}

	@Test public void requesterWithoutOutputDirPrintsTheErrorAndUsage() throws Exception {
		// A separate JVM runs the requester so its printed output and exit status can be checked;
		// exit code 0 is expected even though an error is reported.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), HttpRequester.class.getName(), "--URL", base + "/open/x")
				.redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		assertEquals(0, p.waitFor());
		assertTrue(out, out.contains("Error: OUTPUT_DIR must be specified"));
		assertTrue(out, out.contains("usage: HttpRequestor [--config <arg>]"));
	}

	@Test public void processorAuthenticatesAndResponseNeedsAnExecutedMethod() throws Exception {
		HttpProcessor proc = new HttpProcessor(base + "/docs/x");
		// Both a missing password and a wrong one get 401 from /docs.
		proc.process();
		assertEquals(401, proc.getResponseCode());
		proc.setAuthentication("u", "wrong");
		proc.process();
		assertEquals(401, proc.getResponseCode());
		// The relative name is resolved against the base URL and keeps its %20 escape in the final
		// URL.
		proc = new HttpProcessor(new java.net.URL(base + "/docs/"), "a%20b.txt");
		proc.setAuthentication("u", "p");
		proc.process();
		assertEquals(200, proc.getResponseCode());
		assertEquals(base + "/docs/a%20b.txt", proc.getResponse().getUrl().toString());
		assertEquals("hello world", new String(proc.getResponse().getBody()));
		// The MIMETYPE header yields only the media type, without the charset.
		assertEquals("text/html", proc.getResponse().getHeader(HttpResponse.MIMETYPE));
		try {
			// An HttpResponse cannot be built from a method that was never executed; the
			// constructor throws HttpException.
			new HttpResponse(new GetMethod(base));
			fail();
		} catch (HttpException expected) {
			assertTrue(expected.getMessage().startsWith("The method must be executed"));
		}
		assertFalse(new HttpXMLHandler().handle(null));
	}

	@Test public void processorKeepsCredentialsToItsOwnHost() throws Exception {
		// The redirect points to another host name, so the credentials are not sent there and
		// /docs answers 401.
		HttpProcessor proc = new HttpProcessor(base + "/away");
		proc.setAuthentication("u", "p");
		proc.process();
		assertEquals(401, proc.getResponseCode());
	}

	@Test public void processorSendsTheQueryAsGiven() throws Exception {
		// Percent escapes and the '+' in the query reach the server exactly as written.
		HttpProcessor proc = new HttpProcessor(base + "/open/x?q=a%26b%3Dc+d&r=1");
		proc.process();
		assertEquals(base + "/open/x?q=a%26b%3Dc+d&r=1", proc.getResponse().getUrl().toString());
	}

	@Test public void queryHandlerKeepsMultiValuedParams() {
		QueryHandler q = new QueryHandler("a&b=1&b=2&c=x%20y", "UTF-8");
		// A name without '=' reads as "", an unknown name as null for getParam but as an empty
		// array for getParamValues.
		assertEquals("", q.getParam("a"));
		assertNull(q.getParam("z"));
		assertEquals(Arrays.asList("1", "2"), Arrays.asList(q.getParamValues("b")));
		assertEquals("x y", q.getParam("c"));
		assertEquals(0, q.getParamValues("z").length);
		assertEquals(Arrays.asList("a", "b", "c"), sorted(Collections.list(q.getParamNames())));
		// appendParam adds to the existing values and encodes the space as '+' and '&' as %26. A
		// value of one space reads back as "", and an empty name is refused with false.
		q.appendParam("b", "3 &");
		q.appendParam("d", " ");
		assertFalse(q.appendParam("", "v"));
		assertEquals(Arrays.asList("1", "2", "3 &"), Arrays.asList(q.getParamValues("b")));
		assertTrue(q.toString().contains("b=3+%26"));
		assertEquals("", q.getParam("d"));
		// addParam and addParams replace a name's values (a's "" and b's three values vanish)
		// while appendParams adds to them. "=f" shows up as the bare entry f, and removeParams
		// drops c and d entirely.
		q.addParam("a", "n");
		q.addParams(Arrays.asList("b=7", "b=8", "e"));
		q.appendParams(Arrays.asList("a=m", "=f"));
		q.removeParams(Arrays.asList("c", "d"));
		assertEquals(Arrays.asList("a=m", "a=n", "b=7", "b=8", "e", "f"), sorted(q.getParams()));
	}

	@Test public void queryHandlerReadsBackWithItsOwnEncoding() {
		// A null query starts empty; é is encoded and decoded with ISO-8859-1 and reads back
		// unchanged.
		QueryHandler q = new QueryHandler(null, "ISO-8859-1");
		q.appendParam("n", "caf\u00e9");
		assertEquals("caf\u00e9", q.getParam("n"));
	}

	private static java.util.List<Object> sorted(java.util.Collection<?> c) {
		java.util.List<Object> l = new java.util.ArrayList<Object>(c);
		// Comparing by toString lets elements of any type be ordered.
		Collections.sort(l, (x, y) -> x.toString().compareTo(y.toString()));
		return l;
	}

	@Test public void fakeRequestTakesParamsFromItsOwnUrl() throws Exception {
		// The proxy answers only getRequestURL and getQueryString; every other request method
		// returns null.
		HttpServletRequest real = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] {HttpServletRequest.class},
				(o, m, a) -> m.getName().equals("getRequestURL") ? new StringBuffer("http://h/p")
						: m.getName().equals("getQueryString") ? "x=1&y=2" : null);
		FakeHttpServletRequest req = new FakeHttpServletRequest(real);
		assertEquals("1", req.getParameter("x"));
		// Setting the query string replaces the parameters and the URL's query, so x is gone.
		req.setQueryString("z=3&z=4");
		assertEquals("http://h/p?z=3&z=4", req.getRequestURL().toString());
		assertNull(req.getParameter("x"));
		assertEquals(Arrays.asList("3", "4"), Arrays.asList(req.getParameterValues("z")));
		assertEquals("z", req.getParameterNames().nextElement());
		// setRequestURL takes the query string from the new URL.
		req.setRequestURL("http://h/q?w=5");
		assertEquals("w=5", req.getQueryString());
		assertEquals(1, req.getParameterMap().size());
	}

	@Test public void servletOutputStreamBufferDecodesWithItsCharset() throws Exception {
		ServletOutputStreamBuffer buf = new ServletOutputStreamBuffer("UTF-8");
		// é takes two UTF-8 bytes, so "héllo" is 6 bytes but decodes to 5 chars.
		buf.write("h\u00e9llo".getBytes("UTF-8"));
		assertEquals(6, buf.size());
		assertEquals("h\u00e9llo", buf.getAsString());
		Reader r = buf.getAsReader();
		char[] c = new char[10];
		assertEquals(5, r.read(c));
		assertArrayEquals("h\u00e9llo".getBytes("UTF-8"), buf.getAsByteArray());
	}
}
