package com.lorvoria.apache.webdav.lib;

import org.apache.commons.httpclient.HttpClient;

/**
 * slide's WebdavSession with the client that the editor's WebDAV resources (WebdavResource) send
 * their requests with: the editor sets its own, so that they share its cookies, credentials and
 * proxy settings.
 */
public abstract class WebdavSession extends org.apache.webdav.lib.WebdavSession {

    /** The editor's client; null lets each resource make its own. */
    public static HttpClient client = null;
}
