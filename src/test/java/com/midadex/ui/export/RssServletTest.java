/*
 * Runs RssServlet.doGet against the shared TestEngine, using a request and a response built from
 * dynamic proxies. The written feed is captured as a string, and its title, link and description
 * texts are pulled out with a regex. RSS* query parameters choose the description property, the
 * link base, breadcrumbs, the record title property, the feed format and the feed title. The tests
 * cover a plain feed, search with breadcrumbs, Atom output and a rolled-up feed.
 */
package com.midadex.ui.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.midadex.ui.TestEngine;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

public class RssServletTest {

	/**
	 * The feed the servlet writes for the query, as the container calls it.
	 */
	private static String feed(String query) throws Exception {
		String queryString = query + "&enePort=" + TestEngine.port();
		StringWriter out = new StringWriter();
		PrintWriter writer = new PrintWriter(out);
		// Only getQueryString and getRequestURL are answered; every other request method returns
		// null.
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(RssServletTest.class.getClassLoader(),
				new Class[] {HttpServletRequest.class}, (proxy, method, args) -> method.getName().equals("getQueryString") ? queryString
						: method.getName().equals("getRequestURL") ? new StringBuffer("http://localhost/rss") : null);
		// Only getWriter is answered, so calls such as setting the content type return null and
		// have no effect.
		HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(RssServletTest.class.getClassLoader(),
				new Class[] {HttpServletResponse.class}, (proxy, method, args) -> method.getName().equals("getWriter") ? writer : null);
		new RssServlet().doGet(request, response);
		return out.toString();
	}

	private static String all(String feed, String tag) {
		StringBuilder found = new StringBuilder();
		// Matches only elements without attributes or nested markup and joins their texts with
		// commas in document order; titles "A" then "B" give "A,B".
		Matcher m = Pattern.compile("<" + tag + ">([^<]*)</" + tag + ">").matcher(feed);
		while (m.find()) {
			found.append(found.length() == 0 ? "" : ",").append(m.group(1));
		}
		return found.toString();
	}

	@Test
	public void feedHasAnEntryPerRecordWithTitleLinkAndDescription() throws Exception {
		String rss = feed("N=0&RSSRD=DESCRIPTION&RSSRB=http://site");
		assertTrue(rss.contains("<rss") && rss.contains("version=\"2.0\""));
		// The first title belongs to the channel, and each one after it to a record.
		assertEquals("Midadex Records,Paris Guide,Berlin Songs,Tokyo Guide,Lyon Jazz,Munich Guide", all(rss, "title"));
		// endsWith skips the channel's own link, which comes before the record links.
		assertTrue(all(rss, "link").endsWith("http://site/records/1,http://site/records/2,http://site/records/3,"
				+ "http://site/records/4,http://site/records/5"));
		assertTrue(all(rss, "description").endsWith("A guide to Paris,Songs from Berlin,A guide to Tokyo,Jazz from Lyon,A guide to Munich"));
	}

	@Test
	public void searchesBreadcrumbsSpecsAndAtom() throws Exception {
		String rss = feed("N=111&Ntt=guide&Ntk=NAME&RSSB=1&RSSRT=AUTHOR&RSSRU=1&RSSRB=rec:");
		// RSSB=1 adds the search and the selected dimension value to the channel title, and
		// RSSRT=AUTHOR makes the author the record title; only one record matches N=111 with the
		// search.
		assertEquals("Midadex Records - Parameters: Search NAME=guide, Region : Europe=France,Dupont", all(rss, "title"));
		assertTrue(all(rss, "link").endsWith("rec:1"));
		// Without the N=111 selection, three records match "guide" in NAME, and RSST sets the feed
		// title.
		String atom = feed("N=0&Ntt=guide&Ntk=NAME&RSSF=atom_1.0&RSST=Guides");
		assertTrue(atom.contains("<feed xmlns=\"http://www.w3.org/2005/Atom\""));
		assertEquals("Guides,Paris Guide,Tokyo Guide,Munich Guide", all(atom, "title"));
	}

	@Test
	public void rolledUpFeedHasAnEntryPerAggregatedRecord() throws Exception {
		// Nu=AUTHOR gives one entry per author group, and with RSSRU the links end in the group's
		// AUTHOR value rather than a record id.
		String rss = feed("N=0&Nu=AUTHOR&RSSRU=1&RSSRB=rec:");
		assertEquals("Midadex Records,Lyon Jazz,Berlin Songs,Tokyo Guide", all(rss, "title"));
		assertTrue(all(rss, "link").endsWith("rec:Dupont,rec:Weber,rec:Sato"));
	}
}
