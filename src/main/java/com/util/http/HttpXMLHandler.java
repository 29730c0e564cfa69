/*
 * Fetches a URL through an HttpProcessor and records the response as an XML element. handle runs
 * the request, then builds one HTTPRESPONSE element holding the status code, URL parts, content
 * type, headers, last-modified date and a reference to the body, which is saved through
 * FileOutputter. That element is appended to the caller's Document. setURL, and setAuthentication
 * if needed, must be called before handle.
 */
package com.util.http;

import com.util.io.FileOutputter;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.commons.httpclient.HttpException;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class HttpXMLHandler {
   private HttpProcessor processor = new HttpProcessor();
   /**
    * Defaults to the JVM temp directory; setBaseDirectory only matters before FileOutputter is
    * first created in handleRequestContent.
    */
   private String baseDir = System.getProperty("java.io.tmpdir");

   public HttpXMLHandler() {
      super();
   }

   public HttpXMLHandler(String contentBaseDirectory) {
      this.baseDir = contentBaseDirectory;
   }

   public void setBaseDirectory(String contentBaseDirectory) {
      this.baseDir = contentBaseDirectory;
   }

   public String getBaseDirectory() {
      return this.baseDir;
   }

   public void setURL(String url) throws MalformedURLException {
      processor.setURL(url);
   }

   public void setURL(URL url) {
      processor.setURL(url);
   }

   public void setAuthentication(String usr, String pwd) {
      processor.setAuthentication(usr, pwd);
   }

   /**
    * Returns false without fetching when doc is null; otherwise exceptions from process or from
    * saving the body propagate, and doc is unchanged because the element is added only at the end.
    */
   public boolean handle(Document doc) throws HttpException, IOException {
      // If there's no document, we can't do much
      if (doc != null) {
         processor.process();
         Element pageElm = DocumentHelper.createElement("HTTPRESPONSE");
         addElm(pageElm, "RESPONSECODE", String.valueOf(processor
               .getResponseCode()));
         handleURL(pageElm, processor.getResponse());
         handleContentType(pageElm, processor.getResponse());
         handleResponseHeaders(pageElm, processor.getResponse());
         handleRequestContent(pageElm, processor.getResponse());
         doc.add(pageElm);
         return true;
      } else {
         return false;
      }
   }

   private void handleContentType(Element pageElm, HttpResponse page) {
      // The encoding derived by HttpResponse is preferred over Content-Encoding, and the derived
      // mime type over the raw Content-Type, which may still carry parameters.
      if (page.getHeader(HttpResponse.ENCODING) != null) {
         addElm(pageElm, "ENCODING", page.getHeader(HttpResponse.ENCODING));
      } else if (page.getHeader(HttpResponse.CONTENTENCODING) != null) {
         addElm(pageElm, "ENCODING", page
               .getHeader(HttpResponse.CONTENTENCODING));
      }
      if (page.getHeader(HttpResponse.MIMETYPE) != null) {
         addElm(pageElm, "MIMETYPE", page.getHeader(HttpResponse.MIMETYPE));
      } else if (page.getHeader(HttpResponse.CONTENTTYPE) != null) {
         addElm(pageElm, "MIMETYPE", page.getHeader(HttpResponse.CONTENTTYPE));
      }
   }

   private void handleURL(Element pageElm, HttpResponse page) {
      // Any exception here ends URL handling early, keeping whatever elements were already added.
      try {
         URL url = page.getUrl();
         // URL and path pieces are percent-decoded, while QUERYSTRING keeps the raw query.
         addElm(pageElm, "URL", URLDecoder.decode(url.toString(), "UTF-8"));
         if (url != null) {
            addElm(pageElm, "HOST", url.getHost());
            if (url.getQuery() != null) {
               addElm(pageElm, "QUERYSTRING", url.getQuery());
            }
            addElm(pageElm, "PROTOCOL", url.getProtocol());
            StringTokenizer pathTokenizer = new StringTokenizer(URLDecoder
                  .decode(url.getPath(), "UTF-8"), "/");
            int i = 1;
            // For /docs/api/index.html this adds DIRECTORY docs, DIRECTORY api and FILENAME
            // index.html, and gives DEPTH 3; i starts at 1, so "/" gives DEPTH 1, and with a
            // trailing slash, as in /docs/, the last segment becomes FILENAME.
            while (pathTokenizer.hasMoreTokens()) {
               String pathFragment = pathTokenizer.nextToken();
               if (!pathTokenizer.hasMoreTokens()) {
                  addElm(pageElm, "FILENAME", pathFragment);
               } else {
                  addElm(pageElm, "DIRECTORY", pathFragment);
                  i = i + 1;
               }
            }
            addElm(pageElm, "DEPTH", String.valueOf(i));
         }
      } catch (Exception e) {
      }
   }

   private void handleResponseHeaders(Element pageElm, HttpResponse page) {
      Iterator headIter = page.getHeaders().entrySet().iterator();
      if (headIter.hasNext()) {
         Element headerElm = DocumentHelper.createElement("HEADERS");
         // Header elements follow HashMap iteration order, so their order is not fixed.
         while (headIter.hasNext()) {
            Map.Entry pair = (Map.Entry) headIter.next();
            addElm(headerElm, (String) pair.getKey(), (String) pair.getValue());
         }
         pageElm.add(headerElm);
      }
      String dateString = page.getHeader(HttpResponse.LASTMODIFIED);
      if (dateString != null) {
         try {
            // Parses the form "Sun, 06 Nov 1994 08:49:37 GMT" into 19941106, formatted in the
            // JVM's default time zone; any other form fails to parse and LASTMODIFIED is omitted.
            SimpleDateFormat inputParser = new SimpleDateFormat(
                  "EEE, dd MMM yyyy HH:mm:ss z", Locale.ENGLISH);
            Date date = inputParser.parse(dateString);
            SimpleDateFormat outputParser = new SimpleDateFormat("yyyyMMdd");
            addElm(pageElm, "LASTMODIFIED", outputParser.format(date));
         } catch (ParseException pe) {
         }
      }
   }

   private void handleRequestContent(Element pageElm, HttpResponse page)
         throws IOException {

      // The FileOutputter is created from baseDir only if it has not been initialized yet.
      if (!FileOutputter.isInitialized()) {
         FileOutputter.create(baseDir);
      }

      // The body is stored under a name taken from the final URL; when no file comes back,
      // BODYFILE and FILESIZE are left out, and FILESIZE is the byte count measured from the temp
      // file.
      File file = FileOutputter.getOutputter().writeFile(
            page.getUrl().toString(), page.getBody());
      if (file != null) {
         addElm(pageElm, "BODYFILE", file.getAbsolutePath());
         addElm(pageElm, "FILESIZE", Long.toString(page.getContentLength()));
      }
   }

   private void addElm(Element destElm, String newName, String newText) {
      Element newElm = DocumentHelper.createElement(newName);
      newElm.addText(newText);
      destElm.add(newElm);
   }

}
