/*
 * Performs a GET on one URL as soon as it is constructed, leaving the body stream in _inputStream
 * for the SunOperation accessors. Local file URLs are opened directly. http and https URLs get a
 * GET request, plus the shared cookie when the host matches, and other protocols get a plain
 * URLConnection. With debug logging on, small non-jar bodies are wrapped so they are echoed to the
 * wire log as they are read.
 */
package com.lorvoria.editlive.java2.http;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.URLUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;

/**
 * A Http Get implementation using the Sun HttpURL Connection.
 *
 */
public class SunGetImpl extends SunOperation {

    static Log log = LogFactory.getLog(SunGetImpl.class);

    /**
     * Connects in the constructor, after SunOperation may have transformed the URL and has
     * installed the authenticator.
     */
    public SunGetImpl(URL url) {
        super(url);
        connect();
    }

    protected void connect() {
        try {
            // For local file URLs nothing else runs, so connection stays null even when the stream
            // opened.
            if (processIfLocalFileProtocol()) { return; }

            if (log.isDebugEnabled())
                log.debug("Connecting with SunGetImpl to: " + _url);

            // startsWith("http") covers both http and https.
            if (_url.getProtocol().startsWith("http")) {
                processHTTP();
            } else {
                connection = _url.openConnection();
            }

        } catch (IOException ioException) {
            log.error("Failed to open connection stream to '" + _url + "'.", ioException);
            // On failure _inputStream stays null, so getByteArray later returns null.
            return;
        }

        try {
            if (log.isDebugEnabled()) {
                // Request properties are logged before any header is read. URLConnection rejects
                // getRequestProperties once connected, and getHeaderField makes the connection.
                log.debug("Input stream retrieved from sun connection. Status code: HTTP request headers were: "
                        + connection.getRequestProperties());

                String contentType = connection.getHeaderField("Content-Type");

                /* Jars and content larger than 100kb are not written to the wire log */
                int contentLength = getContentLength();
                if (contentType != null && contentType.equals("application/java-archive")) {
                    log.debug("Content downloading, body not written to console as file is a jar.");
                    _inputStream = connection.getInputStream();
                } else if (contentLength > (100 * 1024)) {
                    log.debug("Content downloading, body not written to console as file is larger than 100kb...");
                    _inputStream = connection.getInputStream();
                } else {
                    WireLogInputStream wlis = new WireLogInputStream(connection.getInputStream());
                    //Writes the stream out to the wire log as it is read
                    _inputStream = wlis;
                }

                log.debug("HTTP response headers were: " + connection.getHeaderFields());

            } else {
                _inputStream = connection.getInputStream();
            }
        } catch (IOException ioException) {
            log.error("Failed to obtain input stream from '" + _url + "'.", ioException);
        }
    }

    private int getContentLength() {
        return connection.getHeaderFieldInt("Content-Length", -1);
    }

    private void processHTTP() throws IOException, ProtocolException {
        connection = _url.openConnection();
        ((HttpURLConnection)connection).setRequestMethod("GET");
        if (_domain != null &&
                (_url.getHost().equals(_domain) || (_domain.startsWith(".") && _url.getHost().endsWith(_domain)))) {
            connection.setRequestProperty("Cookie", _cookieString);
        }
    }

    private boolean processIfLocalFileProtocol() {
        if (isLocalFileProtocol()) {
            try {
                _inputStream = _url.openStream();
                return true;
            } catch (Exception e) {
                log.debug("Failed to load from a file, returning null.", e);
                // Returns true even on failure so that no network request is tried, and
                // _inputStream is left null.
                return true;
            }
        } else {
            return false;
        }
    }

    boolean isLocalFileProtocol() {
        String protocol = _url.getProtocol().toLowerCase();
        return URLUtils.isLocalFileProtocol(protocol);
    }

    public URL getURL() {
        return _url;
    }

}
