/*
 * Serves ENE search results as a syndication feed. doGet parses the query string, runQuery sends
 * it to the ENE host asking for the record properties the entries need, initializeFeed builds the
 * channel title, link, author and description from the RSS* parameters, buildFeedEntries turns
 * each returned record into an entry, and publishFeed writes the XML. The same QueryHandler passes
 * through every step, and runQuery must run first because it adds Se=0 to it, which the breadcrumb
 * lookup later sees through qh.toString().
 */
package com.midadex.ui.export;

import com.midadex.navigation.ENEConnection;
import com.midadex.navigation.ENEQueryResults;
import com.midadex.navigation.HttpENEConnection;
import com.midadex.navigation.PropertyContainer;
import com.midadex.ui.AdvancedENEQuery;
import com.midadex.ui.BreadcrumbHandler;
import com.midadex.ui.UnifiedPropertyMap;
import com.midadex.ui.constants.UI_Props;
import com.sun.syndication.feed.synd.SyndContent;
import com.sun.syndication.feed.synd.SyndContentImpl;
import com.sun.syndication.feed.synd.SyndEntry;
import com.sun.syndication.feed.synd.SyndEntryImpl;
import com.sun.syndication.feed.synd.SyndFeed;
import com.sun.syndication.feed.synd.SyndFeedImpl;
import com.sun.syndication.io.FeedException;
import com.sun.syndication.io.SyndFeedOutput;
import com.util.MapsList;
import com.util.http.QueryHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RssServlet extends HttpServlet {

	/**
	 * RSS Feed Parameters
	 */
	public static final String TITLE_PARAM = "RSST";
	/**
	 * When present, this becomes the channel link; when absent, doGet points the feed at its own
	 * request URL.
	 */
	public static final String URL_PARAM = "RSSU";
	public static final String BREADCRUMBS_PARAM = "RSSB";
	public static final String FORMAT_PARAM = "RSSF";
	public static final String DESCRIPTION_PARAM = "RSSD";
	public static final String AUTHOR_PARAM = "RSSA";
	
	/**
	 * RSS Entries Parameters
	 */
	public static final String RECTITLE_PROP_PARAM = "RSSRT";
	public static final String RECDESCRIPTION_PROP_PARAM = "RSSRD";
	public static final String RECURL_PROP_PARAM = "RSSRU";
	/**
	 * A prefix placed before each entry's spec or property value to form the entry link.
	 */
	public static final String RECURL_BASE_PARAM = "RSSRB";
	
	/**
	 * ENE Connectivity Parameters
	 */
	public static final String ENEHOST_PARAM = "eneHost";
	/**
	 * The host and port replace DEFAULT_HOST and DEFAULT_PORT only when the query string carries
	 * them.
	 */
	public static final String ENEPORT_PARAM = "enePort";

	public static final String DEFAULT_FORMAT = "rss_2.0";
	/**
	 * These defaults are read from UI_Props once, when the class loads, so later changes to those
	 * properties are not seen.
	 */
	public static final String DEFAULT_TITLE = 
		UI_Props.getInstance().getValue("APP_TITLE");

	public static final String DEFAULT_RECTITLE_PROP = 
		UI_Props.getInstance().getValue("DISPLAY_KEY");

	public static final String DEFAULT_RECURL_PROP = 
		UI_Props.getInstance().getValue("RECORD_URL_PROP");

	public static final String DEFAULT_HOST = 
		UI_Props.getInstance().getValue("ENE_HOST");

	public static final String DEFAULT_PORT = 
		UI_Props.getInstance().getValue("ENE_PORT");

	/**
	 * When RSSRU equals this value, entry links use the record spec instead of a property value.
	 */
	public static final String REC_SPEC = "1";

	/**
	 * Handles the HTTP <code>GET</code> method.
	 * 
	 * The GET takes the feed and entry settings as query parameters. It is
	 * important to note that since the full query is allowed to be passed
	 * to the Servlet, the exposure to Cross-Site Threat is substantial.
	 * Use this servlet at your own risk.
	 * 
	 * @see javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest,
	 *      javax.servlet.http.HttpServletResponse)
	 * 
	 */

	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		// The raw query string is decoded here, so only URL parameters are read, never form fields
		// in a POST body.
		QueryHandler qh = new QueryHandler(request.getQueryString(), "UTF-8");

		ENEQueryResults qr = runQuery(qh);
		
		SyndFeed feed = initializeFeed(qh, qr);
		// RSS 2.0 needs a channel link: without RSSU the feed links to itself
		if (feed.getLink() == null)
			feed.setLink(request.getRequestURL() + "?" + request.getQueryString());

		feed.setEntries(buildFeedEntries(qh, qr));

		publishFeed(response, feed);
	}

	private ENEQueryResults runQuery(QueryHandler qh)
			throws ServletException {

		String eneHost = DEFAULT_HOST;
		String enePort = DEFAULT_PORT;

		if (qh.getParam(ENEHOST_PARAM) != null)
			eneHost = qh.getParam(ENEHOST_PARAM);
		if (qh.getParam(ENEPORT_PARAM) != null)
			enePort = qh.getParam(ENEPORT_PARAM);

		try {
			ENEConnection eneConnection = new HttpENEConnection(eneHost, enePort);

			// This mutates qh, so every later qh.toString() includes Se=0.
			qh.addParam("Se", "0");
			AdvancedENEQuery query = new AdvancedENEQuery(qh.toString(), eneConnection);
			// Always return the records through the bulk iterators
			query.setBulkThreshold(0);
			// Builds a "||"-separated list of properties to return. For example, RSSRT=Name and
			// RSSRU=Url give "Name||<title default>||Url||<url default>"; the default title and
			// URL properties are always requested because entries fall back to them.
			String rprops = "";
			
			if (qh.containsParam(RECTITLE_PROP_PARAM))
				rprops += qh.getParam(RECTITLE_PROP_PARAM) + "||";

			rprops += DEFAULT_RECTITLE_PROP + "||";

			if (qh.containsParam(RECDESCRIPTION_PROP_PARAM))
				rprops += qh.getParam(RECDESCRIPTION_PROP_PARAM) + "||";

			if (qh.containsParam(RECURL_PROP_PARAM))
				rprops += qh.getParam(RECURL_PROP_PARAM) + "||";

			rprops += DEFAULT_RECURL_PROP;

			// Drops a trailing separator if the list ends in one.
			rprops = rprops.replaceFirst("\\|\\|$", "");

			query.setReturnProps(rprops);

			// Only the first result of the processed query is used.
			return query.process().getResult(0);
		} catch (Exception e) {
			// Any failure, including connection errors, becomes a ServletException carrying only
			// the message, not the cause.
			throw new ServletException (e.getMessage());
		} 

	}

	private SyndFeed initializeFeed (QueryHandler qh, ENEQueryResults qr) {
		SyndFeed feed = new SyndFeedImpl();

		feed.setEncoding("UTF-8");

		String feedType = qh.getParam(FORMAT_PARAM);
		// An empty RSSF is treated like a missing one and falls back to rss_2.0.
		if (feedType == null || "".equals(feedType))
			feedType = DEFAULT_FORMAT;
		feed.setFeedType(feedType);

		String feedTitle = qh.getParam(TITLE_PARAM);
		if (feedTitle == null || "".equals(feedTitle))
			feedTitle = DEFAULT_TITLE;

		// Breadcrumbs are added only when RSSB is exactly "1".
		if (qh.containsParam(BREADCRUMBS_PARAM)
				&& qh.getParam(BREADCRUMBS_PARAM).equals("1")) {
			MapsList crumbs = 
				BreadcrumbHandler.getBreadcrumbs(qr.getNavigation(), qh.toString());
			if (crumbs.size() > 0) {

				// For example, title "Catalog" with crumbs Color=Red and Size=L becomes "Catalog -
				// Parameters: Color=Red, Size=L".
				feedTitle += " - Parameters:";

				for (Iterator iter = crumbs.iterator(); iter.hasNext();) {
					Map posMap = (Map) iter.next();

					feedTitle += " " + posMap.get("Label")
					+ "=" + posMap.get("Filter");

					if (iter.hasNext())
						feedTitle += ",";
				}
			}
		}
		feed.setTitle(feedTitle);

		// An RSSU that is present but empty sets an empty, non-null link, so doGet keeps it and
		// does not substitute the request URL.
		if (qh.containsParam(URL_PARAM))
			feed.setLink(qh.getParam(URL_PARAM));


		feed.setPublishedDate(new Date());


		String author = qh.getParam(AUTHOR_PARAM);
		if (author != null && ! "".equals(author)) {
			feed.setAuthor(author);
		}


		// The description is never left null; a missing RSSD gives an empty description.
		String desc = qh.getParam(DESCRIPTION_PARAM);
		if (desc != null)
			feed.setDescription(desc);
		else
			feed.setDescription("");

		return feed;

	}

	private List<SyndEntry> buildFeedEntries(QueryHandler qh, ENEQueryResults qr) {

		List<SyndEntry> entries = new ArrayList<SyndEntry>();

		// This reads only the bulk iterators, which is why runQuery sets the bulk threshold to 0;
		// the aggregated iterator is used when the plain one is null.
		Iterator bulkIterator = qr.getNavigation().getBulkERecIter();
		if (bulkIterator == null) {
			bulkIterator = qr.getNavigation().getBulkAggrERecIter();
		}

		while (bulkIterator.hasNext()) {

			PropertyContainer rec = (PropertyContainer) bulkIterator.next();
			// Use the UnifiedPropertyMap to handle the templates for us 
			UnifiedPropertyMap pmap = new UnifiedPropertyMap(rec);

			SyndEntry entry = new SyndEntryImpl();

			// TITLE ************************************************************
			String itemTitle = pmap.getValue(qh.getParam(RECTITLE_PROP_PARAM)); 

			// When the RSSRT lookup yields null, the title falls back to DEFAULT_RECTITLE_PROP.
			if (itemTitle == null) {
				itemTitle = pmap.getValue(DEFAULT_RECTITLE_PROP);
			}

			entry.setTitle(keepValidText(itemTitle));


			// LINK *************************************************************
			String link = "";

			// For example, RSSRB="rec/" with RSSRU="1" and record spec "42" gives the link
			// "rec/42".
			if (qh.containsParam(RECURL_BASE_PARAM))
				link = qh.getParam(RECURL_BASE_PARAM);

			String linkprop = qh.getParam(RECURL_PROP_PARAM);

			if (linkprop == null) {
				linkprop = DEFAULT_RECURL_PROP;
			} 
			
			if (REC_SPEC.equals(linkprop)) {
				link += pmap.getSpec();
			} else {
				link += pmap.getValue(linkprop);
			}
			

			entry.setLink(link);
			// The link doubles as the entry URI.
			entry.setUri(link);

			// DESCRIPTION ******************************************************
			SyndContent description = new SyndContentImpl();
			description.setType("text/plain");

			// When the value is null, keepValidText passes null through to the content.
			String itemDescription = pmap.getValue(qh.getParam(RECDESCRIPTION_PROP_PARAM));
			description.setValue(keepValidText(itemDescription));

			entry.setDescription(description);

			entries.add(entry);
		}
		return entries;

	}

	/**
	 * @param response
	 * @param feed
	 * @throws IOException
	 * @throws ServletException
	 */
	private void publishFeed(HttpServletResponse response, SyndFeed feed) throws IOException, ServletException {

		SyndFeedOutput output = new SyndFeedOutput();
		try {
			// The content type is set before getWriter so that the header is in place before any
			// output is written.
			response.setContentType("text/xml");
			output.output(feed, response.getWriter());

			// Closing the writer ends the response once the feed is written.
			response.getWriter().close();
		} catch (FeedException e) {
			throw new ServletException("Error processing syndication feed", e);
		}

	}
	
	 /**
	  * Return string that contains only valid ASCII text. 
	  */
	 private static String keepValidText(String input) {
         if (input == null) return null;
         
		 StringBuffer buf = new StringBuffer();
		 int length = input.length();
		 for (int i = 0; i < length; i++) {
		     char c = input.charAt(i);
		     // Keeps only printable ASCII from space through '~', dropping control characters, DEL
		     // and all non-ASCII; for example, "Café\n" becomes "Caf".
		     if (c < 0x7f && c > 0x1F) {
		         buf.append(c);
		     }
		 }
		 return buf.toString();
	 }

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// POST is handled exactly like GET and reads the same URL query string.
		doGet(request, response);
	}
}
