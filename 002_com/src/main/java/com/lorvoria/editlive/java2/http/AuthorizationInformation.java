/*
 * Wraps one authentication challenge from the HTTP client, together with the client, the requested
 * URL and proxy details. It turns these into the realm key and the stored credentials that match
 * the challenge. NTLM challenges are keyed by host instead of by a parsed realm.
 */
package com.lorvoria.editlive.java2.http;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.HttpClient;

import java.net.URL;

public class AuthorizationInformation {

    private String realm;
    private boolean proxyUsed;
    private String proxyHost;
    private HttpClient client;
    private URL source;

    /**
     * Stores information about authorization and authentication, as received by
     * the HTTP client.  Provides some useful functionality.
     */
    public AuthorizationInformation(HttpClient client,
                                    URL source,
                                    String realm,
                                    boolean proxyUsed,
                                    String proxyHost) {
        this.client = client;
        this.realm = realm;
        this.proxyUsed = proxyUsed;
        this.proxyHost = proxyHost;
        this.source = source;
    }

    public String getParsedRealm() {
        // Extracts the realm name from the authentication challenge.
        return HttpUtils.parseRealmFromChallenge(realm);
    }

    public boolean isProxyUsed() {
        return proxyUsed;
    }

    public String getProxyHost() {
        // Without an explicit proxy host, the requested URL's host is used and cached in the
        // field.
        if (proxyHost == null) {
            proxyHost = source.getHost();
        }
        return proxyHost;
    }


    public String getHostRealm() {
        if (!isNTLM()) {
            return getParsedRealm();
        } else {
            return getProxyHost();
        }
    }


    public HttpClient getClient() {
        return client;
    }

    /**
     * Case-insensitive substring test on the raw challenge, so "NTLM" or "Negotiate, ntlm" both
     * match; a null challenge gives false.
     */
    public boolean isNTLM() {
        return realm != null && realm.toLowerCase().indexOf("ntlm") >= 0;
    }

    public Credentials getCredentials() {
        // Stays null for NTLM, so the lookup asks the client state for credentials stored under a
        // null realm.
        String credentialRealm = null;
        if (!isNTLM()) {
            credentialRealm = getParsedRealm();
        }

        if (isProxyUsed()) {
            return client.getState().getProxyCredentials(credentialRealm);
        } else {
            return client.getState().getCredentials(credentialRealm);
        }

    }

}
