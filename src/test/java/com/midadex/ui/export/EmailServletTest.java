/*
 * Checks EmailServlet end to end against an in-process GreenMail SMTP server and a small
 * HttpServer that serves attachment URLs. Requests are built as dynamic proxies of the servlet
 * API, so the servlet reads its parameters from the query string and its session attributes from a
 * map, and any redirect location is captured. The tests cover recipients, URL and session
 * attachments, zipping, SMTP login, redirects, rejected input, and two concurrent requests that
 * must keep their settings apart.
 */
package com.midadex.ui.export;

import static org.junit.Assert.*;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.sun.net.httpserver.HttpServer;
import com.util.MapsList;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLEncoder;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipInputStream;

import javax.mail.BodyPart;
import javax.mail.Message.RecipientType;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class EmailServletTest {

	private GreenMail mail;
	private HttpServer web;
	private String base;
	/**
	 * Session attributes by name; the proxied HttpSession answers any call with the value for its
	 * first argument.
	 */
	private final Map<String, Object> session = new HashMap<String, Object>();
	/**
	 * The minimum parameters for a valid send; each test appends the SMTP port, which changes from
	 * run to run.
	 */
	private final String basics = "To=a%40x.test&From=me%40x.test&Host=localhost&Port=";
	private final EmailServlet servlet = new EmailServlet();
	/**
	 * Latches that hold the /slow handler until the concurrency test has sent its second request,
	 * waiting at most one second.
	 */
	private final CountDownLatch slowEntered = new CountDownLatch(1), secondSent = new CountDownLatch(1);

	@Before
	public void start() throws Exception {
		int port;
		// Opens a socket on port 0 and closes it at once, only to learn a free port for GreenMail.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		mail = new GreenMail(new ServerSetup(port, "localhost", "smtp"));
		mail.start();
		web = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		// /rss returns a fixed body, /slow waits on the latch, and /secure returns 200 only for
		// the expected basic credentials, otherwise 401 with a challenge.
		web.createContext("/rss", x -> reply(x, 200, "<rss/>"));
		web.createContext("/slow", x -> {
			slowEntered.countDown();
			try {
				secondSent.await(1, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			reply(x, 200, "slow");
		});
		web.createContext("/secure", x -> {
			boolean ok = ("Basic " + Base64.getEncoder().encodeToString("u:pw".getBytes()))
					.equals(x.getRequestHeaders().getFirst("Authorization"));
			x.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"r\"");
			reply(x, ok ? 200 : 401, ok ? "s3cret" : "");
		});
		web.start();
		base = "http://localhost:" + web.getAddress().getPort();
	}

	@After
	public void stop() {
		mail.stop();
		web.stop(0);
	}

	private static void reply(com.sun.net.httpserver.HttpExchange x, int code, String body) throws java.io.IOException {
		// The declared length is body.length(), which equals the byte count only for single-byte
		// text such as these bodies.
		x.sendResponseHeaders(code, body.length());
		x.getResponseBody().write(body.getBytes());
		x.close();
	}

	private interface Handler {
		Object on(String name, Object[] args);
	}

	@SuppressWarnings("unchecked")
	private static <T> T proxy(Class<T> type, Handler h) {
		// Every proxy call goes to the handler by method name, so one lambda can answer every call
		// the servlet makes.
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, m, a) -> h.on(m.getName(), a));
	}

	/** Calls the servlet as the container would; returns the redirect location, if any. */
	private String call(String method, String query) throws Exception {
		String[] location = new String[1];
		// The request proxy answers getMethod, getQueryString and getRequestURL and returns the
		// session for every other call; the response proxy stores each call's first argument as
		// the location, so the last redirect wins.
		HttpSession s = proxy(HttpSession.class, (n, a) -> session.get(a[0]));
		HttpServletRequest req = proxy(HttpServletRequest.class, (n, a) ->
				n.equals("getMethod") ? method : n.equals("getQueryString") ? query
				: n.equals("getRequestURL") ? new StringBuffer(base + "/email") : s);
		HttpServletResponse resp = proxy(HttpServletResponse.class, (n, a) -> location[0] = (String) a[0]);
		servlet.service(req, resp);
		return location[0];
	}

	private String send(String query) throws Exception {
		// Adds the current SMTP port and the test's extra parameters to the basics.
		return call("GET", basics + mail.getSmtp().getPort() + "&" + query);
	}

	private static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}

	private MimeMultipart onlyMessage() throws Exception {
		assertEquals(1, mail.getReceivedMessages().length);
		return (MimeMultipart) mail.getReceivedMessages()[0].getContent();
	}

	@Test
	public void sendsTextToAllRecipients() throws Exception {
		// Recipients may be separated by comma, semicolon or "|"; GreenMail stores one copy per
		// recipient, so 3 To + 2 CC + 1 BCC gives six messages, and BCC stays out of the headers.
		String q = "To=" + enc("a@x.test, b@x.test;c@x.test") + "&CC=" + enc("d@x.test|e@x.test")
				+ "&BCC=f%40x.test&From=me%40x.test&Subject=Hi&Body=Hello+there&Host=localhost&Port=" + mail.getSmtp().getPort();
		// Without ReturnTo the servlet does not redirect, so the location is null.
		assertNull(call("GET", q));
		MimeMessage[] got = mail.getReceivedMessages();
		assertEquals(6, got.length);
		assertEquals("Hi", got[0].getSubject());
		assertEquals(3, got[0].getRecipients(RecipientType.TO).length);
		assertEquals(2, got[0].getRecipients(RecipientType.CC).length);
		assertNull(got[0].getHeader("Bcc"));
		MimeMultipart mp = (MimeMultipart) got[0].getContent();
		// The message is multipart with the body as its first part; attachments follow it.
		assertEquals(1, mp.getCount());
		assertEquals("Hello there", mp.getBodyPart(0).getContent());
	}

	@Test
	public void attachesUrlsResolvedAgainstTheRequest() throws Exception {
		// URL entries are separated by "|" and each is "url;filename", optionally followed by user
		// and password; relative URLs resolve against the request URL, and the unserved path is
		// left out, giving the body plus two attachments.
		String urls = "/rss;feed.xml|" + base + "/secure;secret.txt;u;pw|/missing;gone.txt";
		call("POST", basics + mail.getSmtp().getPort() + "&Urls=" + enc(urls));
		MimeMultipart mp = onlyMessage();
		assertEquals(3, mp.getCount());
		assertEquals("feed.xml", mp.getBodyPart(1).getFileName());
		assertEquals("<rss/>", GreenMailUtil.getBody(mp.getBodyPart(1)));
		assertEquals("secret.txt", mp.getBodyPart(2).getFileName());
		assertEquals("s3cret", GreenMailUtil.getBody(mp.getBodyPart(2)));
	}

	@Test
	public void concurrentRequestsEachKeepTheirOwnSettings() throws Exception {
		String[] first = new String[1];
		// The first request fetches /slow, which blocks until the second has been sent; each must
		// still redirect to its own ReturnTo, so neither request may overwrite the other's
		// settings.
		Thread thread = new Thread(() -> {
			try {
				first[0] = send("Urls=%2Fslow%3Bs.txt&ReturnTo=" + enc("http://site.test/first"));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		thread.start();
		slowEntered.await();
		String second = send("ReturnTo=" + enc("http://site.test/second"));
		secondSent.countDown();
		thread.join();
		assertEquals("http://site.test/first?msg=success", first[0]);
		assertEquals("http://site.test/second?msg=success", second);
		assertEquals(2, mail.getReceivedMessages().length);
	}

	@Test
	public void attachesSessionItems() throws Exception {
		MapsList items = new MapsList();
		items.add("FILENAME", "a.txt");
		// A session item is a MapsList row with FILENAME and RESOURCE bytes, found under the
		// attribute name given in AtchItems.
		items.put("RESOURCE", "abc".getBytes());
		session.put("items", items);
		send("AtchItems=items");
		BodyPart part = onlyMessage().getBodyPart(1);
		assertEquals("a.txt", part.getFileName());
		assertEquals("abc", GreenMailUtil.getBody(part));
	}

	@Test
	public void zipsAllAttachmentsIntoOne() throws Exception {
		MapsList items = new MapsList();
		items.add("FILENAME", "a.txt");
		items.put("RESOURCE", "abc".getBytes());
		session.put("items", items);
		// With ZipFile, URL and session attachments go into one zip part, the URL ones first.
		send("Urls=%2Frss%3Bfeed.xml&AtchItems=items&ZipFile=all.zip");
		MimeMultipart mp = onlyMessage();
		assertEquals(2, mp.getCount());
		assertEquals("all.zip", mp.getBodyPart(1).getFileName());
		ZipInputStream zip = new ZipInputStream(mp.getBodyPart(1).getInputStream());
		StringBuilder seen = new StringBuilder();
		while (zip.getNextEntry() != null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			zip.transferTo(out);
			seen.append(out).append(' ');
		}
		assertEquals("<rss/> abc ", seen.toString());
	}

	@Test
	public void authenticatesWithUsernameAndPassword() throws Exception {
		// Once GreenMail requires login, wrong credentials lead to a redirect whose msg carries
		// the SMTP code 535, and nothing is sent.
		mail.setUser("u@x.test", "u", "pw");
		String failed = send("Username=u&Password=bad&ReturnTo=" + enc("http://site.test/done"));
		assertTrue(failed, failed.startsWith("http://site.test/done?msg=") && failed.contains("535"));
		assertEquals(0, mail.getReceivedMessages().length);
		send("Username=u&Password=pw");
		onlyMessage();
	}

	@Test
	public void redirectsToReturnToOnSuccessAndErrorWithoutIt() throws Exception {
		// msg=success is appended to ReturnTo with "?" or "&", whichever its query needs.
		assertEquals("http://site.test/done?msg=success", send("ReturnTo=" + enc("http://site.test/done")));
		assertEquals("http://site.test/done?a=1&msg=success", send("ReturnTo=" + enc("http://site.test/done?a=1")));
		mail.setUser("u@x.test", "u", "pw");
		try {
			// Without ReturnTo a failed send throws ServletException; the count of 2 comes from
			// the two sends above.
			send("Username=u&Password=bad");
			fail();
		} catch (ServletException e) {
			assertEquals(2, mail.getReceivedMessages().length);
		}
	}

	@Test
	public void rejectsMissingOrBadParametersAndSendsNothing() throws Exception {
		StringBuilder many = new StringBuilder();
		// Builds 101 URL entries, one more than the servlet is expected to accept.
		for (int i = 0; i <= 100; i++) {
			many.append("/rss;f").append(i).append("|");
		}
		String port = "&Port=" + mail.getSmtp().getPort(), ok = basics + mail.getSmtp().getPort();
		// Each request lacks To, From or Host, has too many URLs, a URL with no filename, a
		// ReturnTo that is not absolute, or a URL with a numeric host; every one must throw
		// ServletException before any mail is sent.
		String[] bad = { "From=me%40x.test&Host=localhost" + port, "To=a%40x.test&Host=localhost" + port,
				"To=a%40x.test&From=me%40x.test" + port, ok + "&Urls=" + enc(many.toString()),
				ok + "&Urls=%2Frss", ok + "&ReturnTo=nowhere",
				ok + "&Urls=" + enc("http://127.0.0.1:" + web.getAddress().getPort() + "/rss;feed.xml") };
		for (String q : bad) {
			try {
				call("GET", q);
				fail(q);
			} catch (ServletException e) {
				assertEquals(0, mail.getReceivedMessages().length);
			}
		}
		try {
			// A malformed CC address is reported with the header name and the address text.
			call("GET", ok + "&CC=" + enc("d@x.test, bad@"));
			fail();
		} catch (ServletException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("Invalid CC: Address bad@"));
		}
	}
}
