/*
 * Sends one email per request over SMTP, built from query-string parameters. setConfiguration
 * validates the recipients, sender, subject, body, server, credentials and attachment sources, and
 * stores them in servlet fields; processRequest then builds a multipart message from those fields
 * and sends it. Attachments come from URLs fetched by getUrlResources and from a MapsList held in
 * the HTTP session. Each attachment becomes its own part, or all go into one temporary zip when a
 * ZipFile name is given. doGet and doPost are synchronized on the servlet, so the parse-then-send
 * pair for one request runs without another request overwriting the fields in between. With a
 * ReturnTo URL, the outcome is reported by redirect; otherwise failures surface as
 * ServletException.
 */
package com.midadex.ui.export;

import com.sun.net.ssl.internal.ssl.Provider;
import com.util.MapsList;
import com.util.http.HttpProcessor;
import com.util.http.HttpResponse;
import com.util.http.QueryHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.Security;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** 
 * This servlet sends an email, optionally with attachments fetched from URLs
 * or taken from the session.
 */
public class EmailServlet extends HttpServlet {
	
	/**
	 * Limits the |-separated entries in the Urls parameter; 101 entries fail before any fetch is
	 * attempted.
	 */
	public static final int maxNumRecs = 100;
	
	/**
	 * Query-string parameter names read by setConfiguration.
	 */
	public static final String TOADDRESSPARAM = "To";
	public static final String CCADDRESSPARAM = "CC";
	public static final String BCCADDRESSPARAM = "BCC";
	public static final String SUBJECTPARAM = "Subject";
	public static final String USERNAMEPARAM = "Username";
	public static final String PASSWORDPARAM = "Password";
	public static final String BODYPARAM = "Body";
	public static final String FROMADDRESSPARAM = "From";
	public static final String URLPARAM = "Urls";
	public static final String SESSIONPARAM = "AtchItems";
	/**
	 * Keys inside each attachment map: FILENAME holds the attachment name and RESOURCE the content
	 * bytes. Both URL-fetched and session entries use these keys.
	 */
	public static final String FILENAMEKEY = "FILENAME";
	public static final String CONTENTKEY = "RESOURCE";
	public static final String ZIPPARAM = "ZipFile";
	public static final String HOSTPARAM = "Host";
	public static final String PORTPARAM = "Port";
	public static final String RETURNURL = "ReturnTo";
	
	/**
	 * Per-request state: setConfiguration writes it and processRequest reads it afterwards.
	 */
	private InternetAddress [] toAddresses;
	private InternetAddress [] ccAddresses;
	private InternetAddress [] bccAddresses;
	private String fromAddress;
	private String mailHost;
	/**
	 * SMTP port used when no Port parameter is given.
	 */
	private int mailPort = 25;
	private String username;
	private String password;
	private String subject;
	private String body;
	private MapsList urlsToInclude;
	private MapsList sessionObjToInclude;
	/**
	 * Name of the zip attachment; null means each resource is attached as a separate part.
	 */
	private String zipFile = null;
	private URL redirectUrl = null;
	
	private QueryHandler qh = null;
	
    public synchronized void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    	setConfiguration(request);
    	processRequest( request, response);
    }

    public synchronized void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    	setConfiguration(request);
    	processRequest( request, response);
    }
    
	private void setConfiguration(HttpServletRequest request) throws ServletException {
		
		// Only request.getQueryString() is parsed, so parameters sent in a POST body are not seen.
		qh = new QueryHandler(request.getQueryString(), "UTF-8");
		
		//get the return url
        try {
        	// Reset first so that an earlier request's return URL is never reused. A value that
        	// java.net.URL cannot parse stops the request here, before any other parameter is
        	// checked.
        	redirectUrl = null;
        	if(qh.getParam(RETURNURL) != null && !"".equals(qh.getParam(RETURNURL))) {
        		redirectUrl = new URL(qh.getParam(RETURNURL));
        	}
		} catch(Exception e) {
			throw new ServletException("No valid return url specified. Error - " + e.getMessage());
		}
		
		//get the to addresses
		if(qh.getParam(TOADDRESSPARAM) != null && !qh.getParam(TOADDRESSPARAM).equals("")) {
			
			// Addresses may be separated by comma, semicolon or pipe, e.g. "first,second|third"
			// gives three tokens. The array is sized from countTokens, so the loop fills exactly
			// that many slots.
			StringTokenizer token = new StringTokenizer(qh.getParam(TOADDRESSPARAM).trim(), ",;|");
			toAddresses = new InternetAddress[token.countTokens()];
			for(int i=0; token.hasMoreTokens(); i++) {
				try {
					toAddresses[i] = new InternetAddress(token.nextToken());
				} catch(AddressException e) {
					throw new ServletException("Invalid To: Address " + e.getRef() + ". Error - " + e.getMessage());
				}
			}
		}
		else {
			throw new ServletException("No To: Address Specified.");
		}
		
		//get the CC addresses
		ccAddresses = null;
		// CC and BCC are optional and reset to null, so a previous request's lists never carry
		// over. When present, they use the same separators and validation as To.
		if(qh.getParam(CCADDRESSPARAM) != null && !qh.getParam(CCADDRESSPARAM).equals("")) {
			
			StringTokenizer ccToken = new StringTokenizer(qh.getParam(CCADDRESSPARAM).trim(), ",;|");
			ccAddresses = new InternetAddress[ccToken.countTokens()];
			for(int i=0; ccToken.hasMoreTokens(); i++) {
				try {
					ccAddresses[i] = new InternetAddress(ccToken.nextToken());
				} catch(AddressException e) {
					throw new ServletException("Invalid CC: Address " + e.getRef() + ". Error - " + e.getMessage());
				}
			}
		}
		
		//get the BCC addresses
		bccAddresses = null;
		if(qh.getParam(BCCADDRESSPARAM) != null && !qh.getParam(BCCADDRESSPARAM).equals("")) {
			
			StringTokenizer bccToken = new StringTokenizer(qh.getParam(BCCADDRESSPARAM).trim(), ",;|");
			bccAddresses = new InternetAddress[bccToken.countTokens()];
			for(int i=0; bccToken.hasMoreTokens(); i++) {
				try {
					bccAddresses[i] = new InternetAddress(bccToken.nextToken());
				} catch(AddressException e) {
					throw new ServletException("Invalid BCC: Address " + e.getRef() + ". Error - " + e.getMessage());
				}
			}
		}
		
		//get from
		if(qh.getParam(FROMADDRESSPARAM) != null && !qh.getParam(FROMADDRESSPARAM).equals("")) {
			fromAddress = qh.getParam(FROMADDRESSPARAM);
		}
		else {
			throw new ServletException("No From: Address Specified.");
		}
		
		//get the subject - might be empty
		if(qh.getParam(SUBJECTPARAM) != null && !qh.getParam(SUBJECTPARAM).equals("")) {
			subject = qh.getParam(SUBJECTPARAM);
		}
		else {
			// An empty subject or body is allowed and sent as an empty string.
			subject = "";
		}
		
		//get the body - might be empty
		if(qh.getParam(BODYPARAM) != null && !qh.getParam(BODYPARAM).equals("")) {
			body = qh.getParam(BODYPARAM);
		}
		else {
			body = "";
		}
		
		//get the optional username/password
		if(qh.getParam(USERNAMEPARAM) != null && !qh.getParam(USERNAMEPARAM).equals("")) {
			username = qh.getParam(USERNAMEPARAM);
		}
		else {
			// Cleared when absent so that processRequest enables authentication only when both
			// username and password arrive in this request.
			username = null;
		}
		
		if(qh.getParam(PASSWORDPARAM) != null && !qh.getParam(PASSWORDPARAM).equals("")) {
			password = qh.getParam(PASSWORDPARAM);
		}
		else {
			password = null;
		}
		
		
		//host
		if(qh.getParam(HOSTPARAM) != null && !qh.getParam(HOSTPARAM).equals("")) {
			mailHost = qh.getParam(HOSTPARAM);
		}
		else {
			throw new ServletException("No email host specified.");
		}
		
		//port
		if(qh.getParam(PORTPARAM) != null && !qh.getParam(PORTPARAM).equals("")) {
			// Integer.parseInt throws NumberFormatException for a non-numeric value. This is not
			// caught here and propagates out of doGet or doPost.
			mailPort = Integer.parseInt(qh.getParam(PORTPARAM));
		}
		else {
			mailPort = 25;
		}
		
		//get the URLS
		this.urlsToInclude = new MapsList();
		// Each |-separated entry has the form url;filename or url;filename;user;password.
		if(qh.getParam(URLPARAM) != null && !qh.getParam(URLPARAM).equals("")) {
			StringTokenizer urlToken = new StringTokenizer(qh.getParam(URLPARAM).trim(), "|");
			if ( urlToken.countTokens() > maxNumRecs )
				throw new ServletException("Too many URLs specified for inclusion, found " +
						urlToken.countTokens() + ", allowing only " + maxNumRecs);
			
			while(urlToken.hasMoreTokens()) {
				// e.g. "/page;out.html" gives two fields. "/page;out.html;u;p" gives four, and the
				// last two become credentials.
				String [] pair = urlToken.nextToken().split(";");
				if ( pair.length < 2 )
					throw new ServletException("Malformed " + URLPARAM + " parameter specified.");
				
				// getUrlResources reads URL, FILENAME and any credentials from one map per entry,
				// so these put calls must follow the add for the same entry.
				urlsToInclude.add("URL", pair[0]);
				urlsToInclude.put(FILENAMEKEY, pair[1]);
				
				// Only exactly four fields add credentials; a third field alone, or fields beyond
				// the fourth, are ignored.
				if ( pair.length == 4 ) {
					urlsToInclude.put("User", pair[2]);
					urlsToInclude.put("Password", pair[3]);
				}
			}
		}
		
		//get params passed through the request - these are to hold on to objects of 
		//MapsList type passed through the session that represent things that are to 
		//be exported.
		sessionObjToInclude = null;
		// The parameter names a session attribute. If no such attribute exists, getAttribute
		// returns null and no session attachments are added.
		if(qh.getParam(SESSIONPARAM) != null) {
			sessionObjToInclude = (MapsList)request.getSession().getAttribute(qh.getParam(SESSIONPARAM));
		}
		
		//should the attachments be zipped
		if(qh.getParam(ZIPPARAM) != null && !"".equals(qh.getParam(ZIPPARAM))) {
			zipFile = qh.getParam(ZIPPARAM);
		}
		else {
			zipFile = null;
		}
	}
	
	private void processRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		
		// Paths of temporary files made during this request; the finally block deletes them
		// whether or not sending succeeded.
		List<String> tempfiles = new ArrayList<String>();
		
		try {
			// Security.addProvider leaves the provider list unchanged when a provider of the same
			// name is already installed, so repeating this on every request adds nothing after the
			// first.
			Security.addProvider(new Provider());
			Properties props = new Properties();
			
			props.setProperty("mail.transport.protocol","smtp");
	        props.setProperty("mail.smtp.host", mailHost);
	        props.setProperty("mail.smtp.port", Integer.toString(mailPort));
	        // STARTTLS is requested for every send.
	        props.setProperty("mail.smtp.starttls.enable","true");
			
			if(username != null) {
				props.setProperty("mail.smtp.user", username);
			}
			
			if(password != null) {
				props.setProperty("mail.password", password);
			}
			
			Session session;
			// An Authenticator is attached only when both values are present. A username alone is
			// set as mail.smtp.user without authentication being enabled.
			if(username != null && password != null) {
				props.put("mail.smtp.auth", "TRUE");
				
				Authenticator auth = new SMTPAuthenticator(username, password);
				
				session = Session.getInstance(props, auth);
			}
			else {
				session = Session.getInstance(props);
			}
			
			MimeMessage msg = new MimeMessage(session);
			msg.setFrom(new InternetAddress(fromAddress));
			msg.setRecipients(Message.RecipientType.TO,toAddresses);
			if(ccAddresses != null) {
				msg.setRecipients(Message.RecipientType.CC,ccAddresses);
			}
			if(bccAddresses != null) {
				msg.setRecipients(Message.RecipientType.BCC, bccAddresses);
			}
			msg.setSubject(subject);
			msg.setSentDate(new Date());

			//create the multipart for the message
			Multipart mp = new MimeMultipart();
			
			//create the part for the text component:
			MimeBodyPart textPart = new MimeBodyPart();
			// The text body is always the first part, even when it is empty.
			textPart.setContent(body, "text/plain");
			mp.addBodyPart(textPart);
			
			//create the parts for the attachments
			if(urlsToInclude.size() > 0 || (sessionObjToInclude != null && !sessionObjToInclude.isEmpty())) {
				boolean hasZips = false;
				FileDataSource zipSource = null;
				ZipOutputStream zout = null;
				
				//try to get the content from the urls
				MapsList resources = getUrlResources(new URL(request.getRequestURL().toString()));
				if(sessionObjToInclude != null) {
					// Session entries are appended after the fetched URL entries, so they come
					// later in the message or zip.
					resources.addAll(sessionObjToInclude);
				}

				Iterator iter = resources.iterator();
				while(iter.hasNext()) {
					Map posMap = (Map)iter.next();
					String filename = (String)posMap.get(FILENAMEKEY);
					// The zip file and its stream are created only for the first resource; hasZips
					// marks that they exist.
					if ( zipFile != null ) {
						if ( ! hasZips ) {
							File zipFilePath = File.createTempFile("midadex", ".zip");
							if(!zipFilePath.exists()) {
								zipFilePath.getParentFile().mkdirs();
							}
							zipSource = new FileDataSource(zipFilePath);
							tempfiles.add(zipFilePath.getAbsolutePath());
							zout = new ZipOutputStream(new FileOutputStream(zipFilePath));
						}
						hasZips = true;
						// Entries are named by FILENAME. A repeated name makes putNextEntry throw
						// ZipException, which the catch below reports.
						zout.putNextEntry(new ZipEntry(filename));
						zout.write((byte[])posMap.get(CONTENTKEY));
						zout.closeEntry();
					}
					else {
						// Without zipping, each resource becomes its own generic binary part,
						// named by its FILENAME.
						DataSource ds = new ByteArrayDataSource((byte[])posMap.get(CONTENTKEY), "application/x-any");
						
						MimeBodyPart contentPart = new MimeBodyPart();
						contentPart.setDataHandler(new DataHandler(ds));
						contentPart.setFileName(filename);
						mp.addBodyPart(contentPart);
					}
				}
				
				// The stream must be closed before the part is built, so that the file read
				// through zipSource is complete when Transport.send runs.
				if ( hasZips )
				{
					zout.flush();
					zout.close();
					MimeBodyPart zipFilePart = new MimeBodyPart();
					zipFilePart.setDataHandler( new DataHandler(zipSource) );
		            // The ZipFile parameter value becomes the attachment's file name.
		            zipFilePart.setFileName(zipFile);
					mp.addBodyPart(zipFilePart);
				}
			}
			
			msg.setContent(mp);

			Transport.send(msg);
			
			// The redirect happens only after a successful send. A ReturnTo without '?' gets
			// "?msg=success"; one like "...?a=1" gets "&msg=success".
			if(redirectUrl != null) {
				String separator = "&";
				if(redirectUrl.toString().indexOf("?") < 0) {
					separator = "?";
				}
				response.sendRedirect(redirectUrl.toString() + separator + "msg=success");
			}
		}
		catch (Exception e) {
			// With no return URL, the failure becomes a ServletException. Otherwise the user is
			// redirected with the URL-encoded message, falling back to toString when
			// getLocalizedMessage is null.
			if(redirectUrl == null) {
				throw new ServletException(e);
			}
			else {
				//redirect and report the error to the user
				String separator = "&";
				if(redirectUrl.toString().indexOf("?") < 0) {
					separator = "?";
				}
				response.sendRedirect(redirectUrl.toString() + separator + "msg=" + URLEncoder.encode(e.getLocalizedMessage() != null ? e.getLocalizedMessage() : e.toString(), "UTF-8"));
			}
		}
		finally {
			//clean up temp files
			Iterator fileIter = tempfiles.iterator();
			while(fileIter.hasNext()) {
				File tempFile = new File((String)fileIter.next());
				tempFile.delete();
			}
		}
	}

	/*
	 * Fetches the content of each configured URL, resolved against the given base URL, which must
	 * stay on the base URL's host and port
	 */
	private MapsList getUrlResources(URL urlBase) {
		// Holds only the entries whose fetch returned a 2xx status; each carries its bytes under
		// RESOURCE.
		MapsList resources = new MapsList();

		Iterator urlIter = urlsToInclude.iterator();
		while(urlIter.hasNext()) {
			try {
				Map posMap = (Map)urlIter.next();
				// The entry's URL is given to HttpProcessor together with the request URL; the
				// check below uses the URL that HttpProcessor reports.
				HttpProcessor httpGetter = new HttpProcessor(urlBase, (String)posMap.get("URL"));
				//only resources of this site are fetched
				if(!urlBase.getAuthority().equals(httpGetter.getURL().getAuthority())) {
					throw new ServletException("URL not on this site: " + posMap.get("URL"));
				}

				if(posMap.containsKey("User") ) {
					httpGetter.setAuthentication((String)posMap.get("User"), 
							                     (String)posMap.get("Password") );
				}
				//go get the page
				httpGetter.process();
				HttpResponse page = httpGetter.getResponse();
				// Other statuses, e.g. 404 or 302, are skipped without an error, and the email is
				// sent without that attachment.
				if ( page.getResponseCode() >= 200 && page.getResponseCode() < 300 ) {
					posMap.put(CONTENTKEY, page.getBody());
					resources.add(posMap);
				}
			} catch(Exception e) {
				// Any failure, including the off-site check, is wrapped and aborts the whole send.
				// It reaches processRequest's catch, which reports it.
				throw new RuntimeException(e);
			}
		}

		return resources;
	}
	
	/**
	 * Returns the request's username and password to JavaMail whenever the session asks for SMTP
	 * authentication.
	 */
	private class SMTPAuthenticator extends Authenticator {
		private String username;
		private String password;
		
		private SMTPAuthenticator(String username, String password) {
			this.username = username;
			this.password = password;
		}
		
		public PasswordAuthentication getPasswordAuthentication() {
			return new PasswordAuthentication(username, password);
		}
	}
}
