package com.lorvoria.editlive.java2.http;

import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.URLUtils;

import java.net.URL;
import java.util.Date;

/**
 * GET request for a URL. It can be made conditional on a last-modified date.
 */
public class HttpClientGetImpl extends HttpClientImplBase {

    static Log log = LogFactory.getLog(HttpClientGetImpl.class);

    private Date _lastModified;
    
    public HttpClientGetImpl(URL url, HttpClient client, Date lastModified) {
        super(url, client);
        _lastModified = lastModified;
        connect();
    }

    protected void createMethod() {
         // Attempt to first form the URL with a simple string to see if the URL contains
        // any form of invalid characters.  If this fails, than we'll fail over to doing
        // URL encoding.
        String urlAsString = getURL().toString();
        log.debug("Url as string: " + getURL().toString());
        try {
            setMethod(new GetMethod(urlAsString));
        } catch (IllegalArgumentException ex) {
            log.debug("Illegal URL detected, '" + urlAsString + "', URL encoding to attempt to fix it.");

            // OK, it appears that the URL isn't quite legal, lets try URL encoding it.
            GetMethod method = new GetMethod();
            HostConfiguration hostConfiguration = new HostConfiguration();
            hostConfiguration.setHost(getURL().getHost(), getURL().getPort(), getURL().getProtocol());
            method.setHostConfiguration(hostConfiguration);

            String path = getURL().getPath() == null ? "/" : URLUtils.encode(getURL().getPath(), "ISO-8859-1");
            method.setPath(path);
            method.setQueryString(getURL().getQuery());
            setMethod(method);
        }

        // A null date sends an unconditional GET.
        if (_lastModified != null) {
            String lastModified = HttpUtils.DATE_FORMATTER.format(_lastModified);
            getHttpMethod().addRequestHeader("If-Modified-Since", lastModified);           
        }

    }

    /**
     * Local files use the platform default encoding. Other URLs use the charset the response
     * declares.
     */
    public String getCharset() {
        if (URLUtils.isLocalFileProtocol(getURL().getProtocol())) {
            return System.getProperty("file.encoding");
        } else {
            return ((GetMethod)getHttpMethod()).getResponseCharSet();
        }
    }
}
