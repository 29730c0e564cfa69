package com.util.http;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

import org.apache.commons.httpclient.CircularRedirectException;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpHost;
import org.apache.commons.httpclient.NTCredentials;
import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.params.HttpClientParams;
import org.apache.commons.httpclient.util.URIUtil;

/**
 * Runs one GET, with optional NTLM and Basic credentials, and keeps the status code and a captured
 * HttpResponse.
 */
public class HttpProcessor {
   private HttpClient client = new HttpClient();
   private GetMethod get = null;
   private HttpResponse page = null;
   private String user = null;
   private String password = null;
   private String domain = null;
   private int responseCode = -1;
   /** The characters a URL holds as they are: those of a query, "%" of the escapes and "#". */
   private static final BitSet URL_CHARS = (BitSet) URI.allowed_query.clone();
   static {
      URL_CHARS.set('%');
      URL_CHARS.set('#');
   }

   public HttpProcessor() {
      initClient();
   }

   /**
    * Circular redirects are allowed, but following is capped at 4 redirects.
    */
   private void initClient() {
      HttpClientParams params = client.getParams();
      params.setParameter("http.protocol.allow-circular-redirects",
            new Boolean(true));
      params.setParameter("http.protocol.max-redirects", new Integer(4));
      client.setParams(params);
   }

   public HttpProcessor(String url) throws MalformedURLException {
      this.setURL(url);
      initClient();
   }

   public HttpProcessor(URL context, String url) throws MalformedURLException {
      this.setURL(context, url);
      initClient();
   }

   /**
    * The string is taken as a URL, escapes and all, so "a%26b" stays one value. setURL(URL)
    * escapes only what a URL cannot hold, such as spaces.
    */
   public void setURL(String url) throws MalformedURLException {
      setURL(new URL(url));
   }

   public void setURL(URL context, String url) throws MalformedURLException {
      setURL(new URL(context, url));
   }

   /**
    * Gets the URL. This call should only be made after a response has been
    * gathered, in which case the URI actually represents a URL.
    * 
    * @return the URL of the request, or null if it cannot be built
    */
   public URL getURL() {
      try {
         return new URL(this.get.getURI().toString());
      } catch (Exception e) {
         return null;
      }
   }

   /**
    * Each call makes a fresh GetMethod, so nothing from a previous request carries over. The URL's
    * escapes are kept; any other character a URL cannot hold is escaped using UTF-8.
    */
   public void setURL(URL url) {
      get = new GetMethod();
      try {
         get.setURI(new URI(URIUtil.encode(url.toString(), URL_CHARS, "UTF-8"), true, "UTF-8"));
      } catch (URIException e) {
         throw new IllegalArgumentException(e.getMessage(), e);
      }
   }

   /**
    * "DOMAIN\name" or "DOMAIN/name" is split into domain and user. Any other shape keeps the whole
    * string as the user, with an empty domain. A null user turns authentication off and leaves
    * password as it was.
    */
   public void setAuthentication(String usr, String pwd) {
      user = usr;
      if (usr == null) {
         return;
      }
      domain = "";
      String[] parts = usr.split("\\\\|\\/");
      if (parts.length == 2) {
         user = parts[1];
         domain = parts[0];
      }
      password = pwd;
   }

   public int getResponseCode() {
      return responseCode;
   }

   public HttpResponse getResponse() {
      return page;
   }

   /**
    * Does nothing until a URL has been set. Credentials are registered for NTLM and for Basic on
    * the URL's host and port only. NTLM is tried first; Basic gets "domain/user" when a domain was
    * given.
    */
   public void process() throws HttpException, IOException {
      if (get != null) {
         if (user != null) {
            get.setDoAuthentication(true);
            HttpHost target = new HttpHost(get.getURI());

            client.getState().setCredentials(
                  new AuthScope(target.getHostName(), target.getPort(),
                        AuthScope.ANY_REALM, "NTLM"),
                  new NTCredentials(user, password, get.getURI().getHost(),
                        domain));

            String basicuser = user;
            if (domain != null && !domain.equals("")) {
               basicuser = domain + "/" + user;
            }

            client.getState().setCredentials(
                  new AuthScope(target.getHostName(), target.getPort(),
                        AuthScope.ANY_REALM, "Basic"),
                  new UsernamePasswordCredentials(basicuser, password));

            List<String> authPrefs = new ArrayList<String>();
            authPrefs.add("NTLM");
            authPrefs.add("Basic");
            authPrefs.add("Digest");
            client.getParams().setParameter("http.auth.scheme-priority",
                  authPrefs);
         }
         // send the request
         try {
            responseCode = client.executeMethod(get);
            // and save the page with the response info
            page = new HttpResponse(get);
         } catch (CircularRedirectException cre) {
            throw new HttpException("Circular redirect on url "
                  + this.getURL().toString(), cre);
         } finally {
            // Runs on success and on failure. The body has already been copied to a temp file by
            // HttpResponse, so it stays readable after the release.
            get.releaseConnection();
         }
      }
   }
}
