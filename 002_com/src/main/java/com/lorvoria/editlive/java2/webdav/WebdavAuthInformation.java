/*
 * Carries what is needed to authenticate against a WebDAV server: the resource, host, realm,
 * message and NTLM flag, plus an optional username and password. The constructor used decides
 * loginProvided. With the five-argument form, requireDialog returns true and getCredentials reads
 * the credentials held for the realm in the resource's client state. With the seven-argument form,
 * getCredentials builds credentials from the given pair.
 */
package com.lorvoria.editlive.java2.webdav;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import com.lorvoria.apache.webdav.lib.WebdavResource;

/**
 * This class represents the information needed to create authentication
 * credentials to send to a webdav server.
 */
public class WebdavAuthInformation {
    private String realm;
    private boolean ntlm;
    private WebdavResource resource;
    private String repHost;

    private String authMessage;

    private String username;
    private String password;

    /**
     * Set only by the constructors, and true only when a username and password were passed in.
     */
    private boolean loginProvided;

    public WebdavAuthInformation(WebdavResource resource, String repHost,
                        String realm, String authMessage, boolean ntlm) {
        this.resource = resource;
        this.repHost = repHost;
        this.realm = realm;
        this.authMessage = authMessage;
        this.ntlm = ntlm;
        loginProvided = false;
    }

    public WebdavAuthInformation(WebdavResource resource, String repHost,
                String realm, String authMessage, boolean ntlm,
                        String username, String password) {
        this.resource = resource;
        this.repHost = repHost;
        this.realm = realm;
        this.authMessage = authMessage;
        this.ntlm = ntlm;
        this.username = username;
        this.password = password;

        loginProvided = true;
    }

    public WebdavResource getResource() {
        return resource;
    }

    public String getRepositoryHost() {
        return repHost;
    }

    public String getRealm() {
        return realm;
    }

    public String getAuthenticationMessage() {
        return authMessage;
    }

    public boolean isNTLM() {
        return ntlm;
    }

    public boolean requireDialog() {
        return !loginProvided;
    }

    public Credentials getCredentials() {
        if (!loginProvided) {
            // The result depends on what was stored for this realm in the client state before the
            // call.
            return resource.getClient().getState().getCredentials(realm);
        } else {
            // Each call builds a new credentials object from the stored username and password.
            UsernamePasswordCredentials credentials = new UsernamePasswordCredentials();
            credentials.setPassword(password);
            credentials.setUserName(username);
            return credentials;
        }
    }

}
