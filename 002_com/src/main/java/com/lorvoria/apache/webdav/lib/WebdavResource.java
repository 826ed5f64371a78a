package com.lorvoria.apache.webdav.lib;

import java.io.IOException;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpURL;

/**
 * slide's WebdavResource with what the editor's WebDAV dialogs use besides: requests go through
 * the editor's client (WebdavSession.client) and carry _extraHeader, the resource is made even
 * when the server asks for authentication (so that the caller can read the status code and ask
 * for credentials), and the challenge of the last response can be read.
 */
public class WebdavResource extends org.apache.webdav.lib.WebdavResource {

    /** A header sent with every request of these resources, or null. */
    public static Header _extraHeader = null;

    private HttpMethod lastMethod = null;

    public WebdavResource(HttpURL httpURL, int depth) throws HttpException, IOException {
        super();
        try {
            setHttpURL(httpURL, getDefaultAction(), depth);
        } catch (HttpException e) {
            if (getStatusCode() != 401 && getStatusCode() != 407) {
                throw e;
            }
        }
    }

    /** The editor's client, pointed at the resource's host, when the editor has set one. */
    public HttpClient getSessionInstance(HttpURL httpURL, boolean reset) throws IOException {
        if (WebdavSession.client == null) {
            return super.getSessionInstance(httpURL, reset);
        }
        WebdavSession.client.getHostConfiguration().setHost(httpURL);
        return WebdavSession.client;
    }

    protected void generateTransactionHeader(HttpMethod method) {
        super.generateTransactionHeader(method);
        lastMethod = method;
        if (_extraHeader != null) {
            method.setRequestHeader(_extraHeader);
        }
    }

    /** The authentication challenge (of the server, or of the proxy after a 407) of the last response. */
    public String getAuthHeader() {
        if (lastMethod == null) {
            return null;
        }
        Header challenge = lastMethod.getResponseHeader(getStatusCode() == 407 ? "Proxy-Authenticate" : "WWW-Authenticate");
        return challenge == null ? null : challenge.getValue();
    }

    /** The proxy the last request went through, or null. */
    public String getProxyHost() {
        if (lastMethod == null || lastMethod.getHostConfiguration() == null) {
            return proxyHost;
        }
        return lastMethod.getHostConfiguration().getProxyHost();
    }

    public HttpClient getClient() {
        return client;
    }
}
