/*
 * Static helpers for the HTTP and WebDAV code. They turn 401 and 407 challenges into authorization
 * objects for commons-httpclient or WebDAV and prefill login dialogs from stored credentials. They
 * also copy streams, work out a cache expiry date from Expires and Cache-Control headers, and pass
 * upload responses to a callback. Others read the upload field name from the config, probe a URL
 * with HEAD, and sniff for an HTML body. The only shared state is the logger and three GMT date
 * formatters.
 */
package com.lorvoria.editlive.java2.http;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.NTCredentials;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.apache.webdav.lib.WebdavResource;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.custom.HTTPHeaders;
import com.lorvoria.editlive.custom.HTTPRequestCallback;
import com.lorvoria.editlive.java2.URLUtils;
import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.webdav.Repository;
import com.lorvoria.editlive.java2.webdav.WebdavAuthInformation;
import com.lorvoria.editlive.languages.Languages;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;

public class HttpUtils {

   private static final Log log = LogFactory.getLog(HttpUtils.class);

   /**
    * Formatters for the three HTTP date layouts (RFC 1123, RFC 850 and asctime). The English
    * locale keeps day and month names independent of the default locale.
    */
   public static final DateFormat DATE_FORMATTER = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.ENGLISH);
   public static final DateFormat RFC850_FORMATTER = new SimpleDateFormat("EEEE, dd-MMM-yy HH:mm:ss z", Locale.ENGLISH);
   public static final DateFormat ASC_TIME_FORMATTER = new SimpleDateFormat("EEE MMM d HH:mm:ss yyyy", Locale.ENGLISH);

   static {
       // The static block sets all three to GMT, since HTTP dates are given in GMT. Only
       // DATE_FORMATTER is used in this class, by getCacheExpiryDate.
       TimeZone gmt = TimeZone.getTimeZone("GMT");
       DATE_FORMATTER.setTimeZone(gmt);
       RFC850_FORMATTER.setTimeZone(gmt);
       ASC_TIME_FORMATTER.setTimeZone(gmt);
   }

   /**
    * Given the value of the header "WWW-Authenticate" or
    * "Proxy-Authenticate", returns the realm taken from the part
    * after the first '=', trimmed down to the text between its
    * outermost quotes if it has any.
    */
   public static String parseRealmFromChallenge(String challenge) {
      // Only the text after the first '=' is kept, so for Basic realm="intranet" the quoted value
      // is returned. A challenge with no '=' is kept whole. A null challenge gives a null realm.
      if (challenge == null) {
         return null;
      }
      // indexOf returns -1 when there is no '=', so the +1 makes substring start at 0 and the
      // whole challenge is kept.
      String realm = challenge.substring(challenge.indexOf('=') + 1).trim();
      int firstq = realm.indexOf('"');
      int lastq = realm.lastIndexOf('"');

      // Quotes are stripped only when there is text between them. A lone quote or an empty pair ""
      // leaves the value unchanged.
      if (firstq + 1 < lastq) {
         realm = realm.substring(firstq + 1, lastq);
      }

      return realm;
   }

    /**
     * @return an AuthorizationInformation object with all the required
     * fields loaded from the given HttpClient and HttpMethod objects. Returns
     * null if no authorization information can be constructed.
     */
   public static AuthorizationInformation getHttpAuthInfo(int responseNumber, HttpMethod method, HttpClient client, URL sourceUrl) {
      String realm = null;
      boolean proxyUsed = false;
      String proxyHost = null;

        // Only 304, 401 and 407 are handled. Any other code skips the switch and still yields an
        // object with a null realm and proxyUsed false.
        switch (responseNumber) {
           case 304:
           {
              return null;
           }

           case 401:
           {
              // The raw header value becomes the realm without going through
              // parseRealmFromChallenge, so it keeps the scheme, e.g. Basic realm="x".
              Header authResponseHeader = method.getResponseHeader("WWW-Authenticate");

              if (authResponseHeader == null) {
                 return null;
              }

              realm = authResponseHeader.getValue();
              proxyUsed = false;  // "WWW-Authenticate" is for getting login to target
           } break;

           case 407:
           {
             Header proxyResponseHeader = method.getResponseHeader("Proxy-Authenticate");

              if (proxyResponseHeader == null) {
                 return null;
              }

              realm = proxyResponseHeader.getValue();
              proxyUsed = true;  // "Proxy-Authenticate" is for getting login to proxy
           } break;
        }

        // The proxy host is read for both 401 and 407, not just for proxy challenges.
        proxyHost = method.getHostConfiguration().getProxyHost();

        AuthorizationInformation authInfo = new AuthorizationInformation(client, sourceUrl, realm, proxyUsed, proxyHost);
        return authInfo;
    }

    /**
     * @return a WebdavAuthInformation object with all the required
     * fields loaded from the given webdavResource and repository objects.
     */
   public static WebdavAuthInformation getWebdavAuthInfo(int responseNumber, WebdavResource resource, Repository repository) {
       // This parsed realm survives for response codes other than 401 and 407, and for those
       // authMessage stays empty.
       String realm = parseRealmFromChallenge(resource.getAuthHeader());
       String authMessage = "";
       // NTLM is detected by a case-insensitive search for "ntlm" anywhere in the challenge. A
       // null challenge counts as not NTLM.
       boolean ntlm = (resource.getAuthHeader() != null &&
               resource.getAuthHeader().toLowerCase().indexOf("ntlm") >= 0);
       String repHost = repository.getBaseURL().getHost();

       switch (responseNumber) {
       case 401:
           // For NTLM the realm is replaced by the resource's host name. If reading the host
           // throws, realm becomes null.
           if (ntlm) {
               try {
                   realm = resource.getHost();
               } catch (IOException e) {
                   realm = null;
               }
           } else {
               // "WWW-Authenticate" is for getting login to target using a basic authentication.
               realm = parseRealmFromChallenge(resource.getAuthHeader());
           }

           // Message 207 is filled with the repository name for a server login, while the 407
           // branch uses message 304 with the proxy host.
           authMessage = Languages.getString(207, repository.getName());

           break;
       case 407:
           if (ntlm) {
               realm = resource.getProxyHost();
           } else {
               realm = parseRealmFromChallenge(resource.getAuthHeader());
           }

           authMessage = Languages.getString(304, resource.getProxyHost());

           break;
       }

       // A null or blank repository username gives an object without stored credentials. Otherwise
       // the username and password are passed in.
       String username = repository.getUsername();
       WebdavAuthInformation authInfo;
       if (username == null || username.trim().length() == 0) {
            authInfo = new WebdavAuthInformation(resource, repHost, realm, authMessage, ntlm);
       } else {
           authInfo = new WebdavAuthInformation(resource, repHost, realm, authMessage, ntlm, username, repository.getPassword());
       }

       return authInfo;
   }

   /**
    * Builds the dialog and, when the credentials are UsernamePasswordCredentials, prefills the
    * user name and password. NTCredentials, a subclass, also supply the domain. With null or any
    * other credentials type the dialog is left empty.
    */
   public static AuthDialog createAuthDialog(Credentials credentials, String message, String realm) {
      AuthDialog authDialog = new AuthDialog(null, message, realm);

      if (credentials != null && credentials instanceof UsernamePasswordCredentials) {

         UsernamePasswordCredentials userCred = (UsernamePasswordCredentials)credentials;
         String username = userCred.getUserName();
         String password = userCred.getPassword();
         // The domain stays empty for plain username and password credentials.
         String domain = "";

         if (credentials instanceof NTCredentials) {
            domain = ((NTCredentials)credentials).getDomain();
         }

         authDialog.setContents(username, password, domain);
      }

      return authDialog;
        }

   /**
    * Reads until end of stream in 10000-byte chunks and returns every byte read. The input stream
    * is not closed here.
    */
   public static byte[] getBytesFromInputStream(InputStream inputStream) throws IOException {
      ByteArrayOutputStream os = new ByteArrayOutputStream();
      writeInputStreamToOutputStream(inputStream, os, 10000);
      return os.toByteArray();
   }

    /**
     * copyFromStreamToStream flushes the buffered stream, and close then also closes the file
     * stream. The input stream stays open for the caller.
     */
    public static void writeStreamToFile(InputStream inStream, File file) throws FileNotFoundException, IOException {
        FileOutputStream fStream = new FileOutputStream(file);
        OutputStream bOutStream = new BufferedOutputStream(fStream);
        copyFromStreamToStream(inStream, bOutStream);
        bOutStream.close();
    }

    /**
     * Copies in 1024-byte chunks, then flushes so buffered bytes reach the target. The target is
     * left open.
     */
    public static void copyFromStreamToStream(InputStream inStream, OutputStream bOutStream) throws IOException {
        writeInputStreamToOutputStream(inStream, bOutStream, 1024);
        bOutStream.flush();
    }

    private static void writeInputStreamToOutputStream(InputStream inStream, OutputStream bOutStream, int bufferSize) throws IOException {
        byte[] buff = new byte[bufferSize];

        int len;
        // read returns -1 only at end of stream, so a zero-length read just loops again.
        while ((len = inStream.read(buff)) >= 0) {
            bOutStream.write(buff, 0, len);
        }
    }

    /**
     * The whole stream is buffered before decoding. An unknown charset name falls back to the
     * platform default encoding.
     */
    public static String getStringFromStream(InputStream inStream, String charset) throws IOException {
        byte[] bytes = getBytesFromInputStream(inStream);

        String response = null;
        try {
            response = new String(bytes, charset);
        } catch (UnsupportedEncodingException e) {
            response = new String(bytes);
        }
        return response;
    }

    /**
     * Null means no expiry: a local-file jar, a past Expires date, or no usable header. A valid
     * max-age beats a future Expires, so "public, max-age=600" gives now plus 600,000 ms even if
     * Expires is later.
     */
    public static Date getCacheExpiryDate(HttpOperation httpOperation) {
        if (isJarThatIsCached(httpOperation)) { return null; }
        Date maxAgeDate = null;
        String cacheControl = httpOperation.getResponseHeader("Cache-Control");
        String expires = httpOperation.getResponseHeader("Expires");
        if (expires != null) {
            expires = expires.toLowerCase();
            try {
                maxAgeDate = DATE_FORMATTER.parse(expires);
                // A past Expires returns null at once, even if Cache-Control holds a max-age.
                if (maxAgeDate.before(new Date())) { return null; }
            } catch (Exception e) {
                // An unparseable Expires is only logged, so max-age can still decide the result.
                log.debug("Exception encountered attempting to parse expiration date from HTTP headers", e);
            }
        }

        if (cacheControl != null) {
            cacheControl = cacheControl.toLowerCase();
            String maxAgeString = getMaxAgeString(cacheControl);
            if (maxAgeString != null) {
                try {
                    // A value such as " 60" (from "max-age= 60") fails parseInt, and the code
                    // falls back to the Expires date.
                    int maxAgeSeconds = Integer.parseInt(maxAgeString);
                    return getDateFromNow(maxAgeSeconds);
                } catch (Exception e) {
                    log.debug("Exception encountered attempting to parse Cache-Control date from HTTP headers", e);
                }
            }
        }

        // Reached only when max-age is absent or invalid. maxAgeDate is then a future Expires date
        // or null.
        if (maxAgeDate != null) { return maxAgeDate; }
        return null;
    }

    /**
     * True only for a SunGetImpl whose URL uses a local file protocol as judged by URLUtils. Such
     * content gets no expiry date.
     */
    private static boolean isJarThatIsCached(HttpOperation httpOperation) {
        if (httpOperation instanceof SunGetImpl) {
            SunGetImpl sunGetImpl = (SunGetImpl) httpOperation;
            if (URLUtils.isLocalFileProtocol(sunGetImpl.getURL().getProtocol())) { return true; }
        }
        return false;
    }

    private static String getMaxAgeString(String cacheControl) {
        String maxAgeString = null;
        // Takes the text after "max-age=" up to the next comma or the end, e.g. "max-age=300,
        // private" gives "300". Returns null when the directive is absent.
        int maxAgeStartIndex = cacheControl.indexOf("max-age=");
        if (maxAgeStartIndex > -1) {
            maxAgeStartIndex += "max-age=".length();
            int maxAgeEndIndex = cacheControl.indexOf(',', maxAgeStartIndex);
            if (maxAgeEndIndex < 0) { maxAgeEndIndex = cacheControl.length(); }
            maxAgeString = cacheControl.substring(maxAgeStartIndex, maxAgeEndIndex);
        }
        return maxAgeString;
    }

    private static Date getDateFromNow(int maxAgeSeconds) {
        // The 1000L makes the product a long, so large second counts do not overflow int.
        return new Date(System.currentTimeMillis() + (maxAgeSeconds * 1000L));
    }

    /**
     * Decodes the body with the operation's own charset, falling back to the platform default, and
     * hands it with the given headers to the callback. With no body the callback is not called,
     * and a read failure is only logged.
     */
    public static void passResponseThroughImageUploadCallback(HttpOperation operation, HTTPHeaders headers, HTTPRequestCallback imageUploadHttpRequestCallback) {
        try {
            byte[] bytes = operation.getByteArray();
            String response = null;
            if (bytes != null) {
                String charset = operation.getCharset();
                try {
                    response = new String(bytes, charset);
                } catch (UnsupportedEncodingException e) {
                    response = new String(bytes);
                }

                imageUploadHttpRequestCallback.setResponse(headers, response);
            }
        } catch (IOException e) {
            log.error("Failed to retrieve body content.", e);
        }
    }

   /**
    * Tries the image-specific field name first, then the general upload one. It uses "image" when
    * both are missing or empty, or when no handler is given.
    */
   public static String getUploadFieldName(EditorCommandHandler edCommand) {
      String uploadFileName = null;
      if (edCommand != null) {
         XMLConfig config = edCommand.getConfig();
         uploadFileName = config.getItem("mediasettings.images.httpUpload.uploadFileFieldName");
         if (uploadFileName == null || uploadFileName.equals("")) {
            uploadFileName = config.getItem("mediasettings.httpUpload.uploadFileFieldName");
         }
      }
      if (uploadFileName == null || uploadFileName.equals("")) {
         uploadFileName = "image";
      }
      return uploadFileName;
   }

    /**
     * Sends a HEAD request, and any code below 400 counts as valid. Any exception sets the code to
     * Integer.MAX_VALUE, so the result is false.
     */
    public static boolean isHttpResponseLessThan400(URL url) {
        int responseCode;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("HEAD");
            conn.connect();
            responseCode = conn.getResponseCode();
        } catch (Exception e) {
            responseCode = Integer.MAX_VALUE;
            log.debug("Exception while trying to connect to URL", e);
        } finally {
            if (conn != null) {
                // The connection is dropped in finally whether or not the request succeeded.
                conn.disconnect();
            }
        }
        if (responseCode < 400) {
            log.debug("URL is valid");
            return true;
        }
        log.debug("URL is invalid");
        return false;
    }

    /**
     * Peeks at one byte without consuming it: mark and reset leave the stream where the caller had
     * it. Only a first byte of '<' counts. A stream with nothing available or without mark support
     * always gives false.
     */
    public static boolean isHtmlErrorPage(InputStream inputStream) throws IOException {
        if (inputStream.available() > 0 && inputStream.markSupported()) {
            inputStream.mark(1);
            int peek;
            peek = inputStream.read();
            inputStream.reset();
            if (peek == '<') {
                log.error("Detected an image that looks suspiciously like HTML. The " +
                        "server is probably returning 200 OK instead of 404 NOT FOUND.");
                return true;
            }
        }
        return false;
    }
}
