/*
 * Captures the result of an executed GetMethod (final URL, status code, body and headers) by
 * reading all of it once in the constructor. HttpProcessor releases the method's connection right
 * after building this object, so nothing is read from the method later. The body is copied to a
 * temporary file and can be reread as a stream or byte array. Header names are lowercased into a
 * map, to which the constructor adds "mime-type" and "encoding" entries derived from Content-Type.
 */
package com.util.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.methods.GetMethod;

public class HttpResponse {
   /**
    * Lowercase keys for getHeader, matching how the constructor stores names; ENCODING and
    * MIMETYPE are not HTTP headers but keys derived from Content-Type.
    */
   public static final String ACCEPTRANGES = "accept-ranges";
   public static final String AGE = "age";
   public static final String ALLOW = "allow";
   public static final String CONTENTENCODING = "content-encoding";
   public static final String CONTENTLANGUAGE = "content-language";
   public static final String CONTENTLENGTH = "content-length";
   public static final String CONTENTLOCATION = "content-location";
   public static final String CONTENTMD5 = "content-md5";
   public static final String CONTENTRANGE = "content-range";
   public static final String CONTENTTYPE = "content-type";
   public static final String DATE = "date";
   public static final String ENCODING = "encoding";
   public static final String ETAG = "etag";
   public static final String EXPIRES = "expires";
   public static final String LASTMODIFIED = "last-modified";
   public static final String LOCATION = "location";
   public static final String MIMETYPE = "mime-type";
   public static final String PRAGMA = "pragma";
   public static final String PROXYAUTHENTICATE = "proxy-authenticate";
   public static final String RETRYAFTER = "retry-after";
   public static final String SERVER = "server";
   public static final String TRAILER = "trailer";
   public static final String TRANSFERENCODING = "transfer-encoding";
   public static final String UPGRADE = "upgrade";
   public static final String VARY = "vary";
   public static final String VIA = "via";
   public static final String WARNING = "warning";
   public static final String WWWAUTHENTICATE = "www-authenticate";

   /**
    * Both stay -1 only if the constructor fails before setting them.
    */
   private int responseCode = -1;
   private long contentlength = -1;

   private URL url;
   private Map headers = new HashMap();
   private File bodyFile;

   public HttpResponse(GetMethod method) throws HttpException {
      super();
      try {
         // hasBeenUsed is true only after the method was executed, so a response cannot be built
         // from an unsent request.
         if (!method.hasBeenUsed()) {
            throw new HttpException(
                  "The method must be executed prior to setting response entities.");
         }

         url = new URL(method.getURI().toString());
         responseCode = method.getStatusCode();

         // Create the temporary file for the body.
         bodyFile = File.createTempFile("http", null);
         // The file is removed when the JVM exits, not before, so getBodyAsStream and getBody keep
         // working for the life of the process.
         bodyFile.deleteOnExit();
         // Dump the file.
         try (FileOutputStream fos = new FileOutputStream(bodyFile);
               InputStream is = method.getResponseBodyAsStream()) {
            int c;
            while ((c = is.read()) != -1) {
               fos.write(c);
            }
         }
         // The size comes from the bytes actually written, not from a Content-Length header, so a
         // chunked response without that header still gets its true size.
         contentlength = bodyFile.length();

         // get the response headers
         Header[] nheaders = method.getResponseHeaders();
         for (int i = 0; i < nheaders.length; i++) {
            // A repeated header name overwrites the earlier entry, so only the last value is kept.
            headers
                  .put(nheaders[i].getName().toLowerCase(), nheaders[i]
                        .getValue());
            if (nheaders[i].getName().toLowerCase().equals(CONTENTTYPE)) {
               String contentType = nheaders[i].getValue();
               // the charset reported by the method takes precedence.
               String encoding = method.getResponseCharSet();
               boolean encodingDone = false;
               // encodingDone keeps a charset parsed from the header below from replacing the
               // method's value.
               if (encoding != null) {
                  headers.put(ENCODING, encoding);
                  encodingDone = true;
               }
               String mimeType = null;
               // "text/html; charset=ISO-8859-1" gives mime-type "text/html" and, when the method
               // reported no charset, encoding "ISO-8859-1"; a charset is found only when it is
               // the first parameter after ";".
               int breakPoint = contentType.indexOf(";");
               if (breakPoint != -1) {
                  mimeType = contentType.substring(0, breakPoint).trim();
                  String leftOver = contentType.substring(breakPoint + 1)
                        .trim();
                  if (leftOver.startsWith("charset=")) {
                     encoding = leftOver.substring(8);
                  }
               } else {
                  mimeType = contentType.trim();
               }
               if ((mimeType != null) && (mimeType.length() > 0)) {
                  headers.put(MIMETYPE, mimeType);
               }
               if (!encodingDone && (encoding != null)
                     && (encoding.length() > 0)) {
                  headers.put(ENCODING, encoding);
               }
            }
         }
      } catch (Exception e) {
         // Any failure, including I/O while copying the body, is rethrown as HttpException
         // carrying only the message; the original exception is not attached.
         throw new HttpException(e.getMessage());
      }
   }

   public URL getUrl() {
      return url;
   }

   public int getResponseCode() {
      return responseCode;
   }

   public long getContentLength() {
      return contentlength;
   }

   public InputStream getBodyAsStream() throws IOException {
      return new FileInputStream(bodyFile);
   }

   /**
    * Loads the whole body into memory from a new stream on the temp file, so it can be called
    * repeatedly.
    */
   public byte[] getBody() throws IOException {
      InputStream is = this.getBodyAsStream();
      int len = 0;
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      byte[] buf = new byte[1024];
      while ((len = is.read(buf)) > 0) {
         bos.write(buf, 0, len);
      }
      is.close(); // Clean up.
      return bos.toByteArray();
   }

   /**
    * Keys are stored lowercase, so callers must pass lowercase names such as the constants above;
    * an unknown key gives null.
    */
   public String getHeader(String key) {
      return (String) headers.get(key);
   }

   /**
    * Returns the map itself, so changes made by a caller show up in later getHeader calls.
    */
   public Map getHeaders() {
      return headers;
   }
}
