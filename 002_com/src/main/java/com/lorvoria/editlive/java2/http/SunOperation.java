/*
 * Base for operations backed by the JDK URLConnection. Subclasses set connection and _inputStream,
 * and the methods here read the status, message, charset and body from them. The constructor
 * rewrites the URL through the HttpManagerImpl URL callback when one is set. It also installs a
 * default Authenticator that asks AuthManager for credentials. The cookie and its domain are
 * static, so one setCookie call applies to every later operation.
 */
package com.lorvoria.editlive.java2.http;

import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.languages.Languages;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.net.URLConnection;

/**
 * Abstract base class for Sun HTTP operations.
 *
 */
public abstract class SunOperation implements HttpOperation {

    private static final Log log = LogFactory.getLog(SunOperation.class);

    /**
     * URL to connect to.
     */
    protected URL _url;

    /**
     * InputStream of data.
     */
    protected InputStream _inputStream;

    /**
     * The cookie sent with requests to the matching domain.
     */
    protected static String _cookieString;

    /**
     * The domain that the cookie applies to.
     */
    protected static String _domain;

    /**
     * The sun connection to use for doing the operation.
     */
    protected URLConnection connection;

    public SunOperation(URL url) {
        if (HttpManagerImpl.getHttpUrlCallback() != null) {
            _url = HttpManagerImpl.getHttpUrlCallback().transformUrl(url);
        } else {
            _url = url;
        }
        // Authenticator.setDefault is JVM-wide, so each new operation replaces the default for
        // every connection in the process.
        Authenticator.setDefault(new BasicAuthenticator());
    }

    public InputStream getInputStream() {
        return _inputStream;
    }

    public byte[] getByteArray() throws IOException {
        // The stream is read fully and replaced by an in-memory copy, so getInputStream and later
        // calls still see the whole body.
        if (_inputStream == null) return null;
        byte[] bytes = HttpUtils.getBytesFromInputStream(_inputStream);

        _inputStream = new ByteArrayInputStream(bytes);
        return bytes;
    }

    public int getResponseCode() {
        // 404 is the default when an HTTP status cannot be read. It is also used for other
        // protocols with no connection, as with local files opened directly.
        int response = 404;
        if (_url.getProtocol().startsWith("http")) {
            try {
                response = ((HttpURLConnection) connection).getResponseCode();
            } catch (IOException ioException) {
                log.error("Failed to obtain valid response code, assuming 404.");
            }
        } else {
            if (connection != null) {
                // A non-HTTP connection has no status line, so 200 is assumed once one exists.
                response = 200;
            }
        }

        return response;
    }

    public String getResponseMessage() {
        // Falls back the same way as getResponseCode, giving "Not Found" or "OK".
        String responseMessage = "Not Found";
        if (_url.getProtocol().startsWith("http")) {
            try {
                responseMessage = ((HttpURLConnection) connection).getResponseMessage();
            } catch (IOException ioException) {
                log.error("Failed to obtain valid response message, assuming 'Not Found'.");
            }
        } else {
            if (connection != null) {
                responseMessage = "OK";
            }
        }

        return responseMessage;
    }

    public String getCharset() {
        String encoding = null;
        // ISO-8859-1 is the fallback. The charset parameter of Content-Type is read.
        if (connection == null) { return "ISO-8859-1"; }
        String contentType = connection.getContentType();
        int index = (contentType == null) ? -1 : contentType.toLowerCase().indexOf("charset=");
        // Example: text/html; Charset="UTF-8"; q=1 is matched case-insensitively, cut after the 8
        // characters of "charset=", split at ';', then trimmed and unquoted to UTF-8.
        if (index >= 0) { encoding = contentType.substring(index + 8).split(";")[0].trim().replace("\"", ""); }
        if (encoding == null || encoding.length() == 0) { encoding = "ISO-8859-1"; }
        return encoding;
    }

    public boolean isNotModified() {
        if (connection == null) {
            // Without a connection no status is read, and false is returned.
            return false;
        }

        // Only a 304 response is reported as not modified.
        return (getResponseCode() == HttpURLConnection.HTTP_NOT_MODIFIED);
    }

    /**
     * A static method of setting the cookie string.
     *
     * @param domain the domain that the cookie applies to
     */
    public static void setCookie(String domain, String cookieString) {
        log.debug("Setting cookies for domain " + domain);
        // Only one domain and cookie are held, and a later call replaces both for all operations.
        _cookieString = cookieString;
        _domain = domain;
    }

    public String getResponseHeader(String headerName) {
        // No header is exposed here, so HttpUtils.getCacheExpiryDate finds neither Cache-Control
        // nor Expires for operations that use this method.
        return null;
    }

    //Basic Authentication Scheme
    private class BasicAuthenticator extends Authenticator {

        public BasicAuthenticator() {
            super();
        }

        /**
         * The requesting prompt, the realm for HTTP, is the key passed to AuthManager and fills
         * message 304. With no credentials, an empty user name and password are returned instead
         * of null.
         */
        protected PasswordAuthentication getPasswordAuthentication() {
            AuthManager manager = AuthManager.getAuthManager();
            String message = Languages.getString(304, getRequestingPrompt());
            UsernamePasswordCredentials credentials = (UsernamePasswordCredentials) manager.getCredentials(getRequestingPrompt(), message, false);
            if (credentials != null) {
                return new PasswordAuthentication(credentials.getUserName(), credentials.getPassword().toCharArray());
            } else {
                return new PasswordAuthentication("", "".toCharArray());
            }
        }
    }
}
