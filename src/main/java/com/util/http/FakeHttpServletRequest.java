/*
 * Wraps a servlet request so its URL and query can be replaced after construction, keeping both in
 * step. The stored URL and a QueryHandler parsed as UTF-8 always change together: setting the
 * query rewrites the URL's query part, and setting the URL reparses its query into a new handler.
 */
package com.util.http;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * Wraps a request so its URL and query can be replaced. Every parameter lookup goes to the
 * QueryHandler built from the wrapped request's query string, or from the query or URL set since.
 */
public class FakeHttpServletRequest extends HttpServletRequestWrapper {
   /**
    * Replaced whole by each setter; setQueryString builds its new value from this one, so it must
    * be non-null before that call.
    */
   URL requestURL = null;
   QueryHandler qh = null;

   public FakeHttpServletRequest(HttpServletRequest request) {
      super(request);
      try {
         requestURL = new URL(request.getRequestURL().toString());
         qh = new QueryHandler(request.getQueryString(), "UTF-8");
      } catch (MalformedURLException e) {
      }
   }

   @Override
   public String getQueryString() {
      return qh.toString();
   }

   @Override
   public String getParameter(String param) {
      return qh.getParam(param);
   }

   @Override
   public Map getParameterMap() {
      return qh.getParamMap();
   }

   @Override
   public Enumeration getParameterNames() {
      return qh.getParamNames();
   }

   @Override
   public String[] getParameterValues(String param) {
      return qh.getParamValues(param);
   }

   public void setQueryString(String queryString) throws MalformedURLException {
      int qryStart = requestURL.toString().indexOf("?");
      StringBuffer newURL = new StringBuffer();
      if (qryStart > -1) {
         newURL.append(requestURL.toString().substring(0, qryStart));
      } else {
         newURL.append(requestURL.toString());
      }
      newURL.append("?" + queryString);
      requestURL = new URL(newURL.toString());
      qh = new QueryHandler(queryString, "UTF-8");
   }

   public StringBuffer getRequestURL() {
      return new StringBuffer(requestURL.toString());
   }

   public void setRequestURL(String url) throws MalformedURLException {
      requestURL = new URL(url);
      // getQuery() is null when the URL has no "?", and that null is what QueryHandler receives.
      qh = new QueryHandler(requestURL.getQuery(), "UTF-8");
   }
}
