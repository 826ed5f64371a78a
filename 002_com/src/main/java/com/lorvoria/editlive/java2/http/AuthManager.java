/*
 * Supplies HTTP credentials for a realm, first from the HttpClient's stored state and otherwise by
 * prompting the user through an AuthDialog. One shared instance is handed out. The prompt result
 * and the realms the user declined live in static fields, so both synchronized getCredentials
 * methods share them. The client-aware overload falls back to the prompting overload only when the
 * stored credentials are the very object already offered. It also leaves the stored value in a
 * field that the dialog is built from.
 */
package com.lorvoria.editlive.java2.http;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.NTCredentials;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.util.guiutils.UIUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.HashSet;
import java.util.Set;

public class AuthManager {

    private static final Log log = LogFactory.getLog("com.lorvoria.editlive.java2.http");
    private static AuthManager authManager = new AuthManager();

    /**
     * Holds the last prompt's result; it is written inside the Runnable and read after that call
     * completes, so it has to be a field rather than a local variable.
     */
    private static NTCredentials cred2;
    private static UsernamePasswordCredentials cred;
    /**
     * Realms whose dialog was cancelled; nothing here removes entries, so one cancel suppresses
     * every later prompt for that realm.
     */
    private static Set cancelledRealms = new HashSet();

    protected AuthManager() {
    }

    public static AuthManager getAuthManager() {
        return authManager;
    }

    public synchronized Credentials getCredentials(final String realm,
                                                   Credentials current,
                                                   final boolean isNTLM,
                                                   boolean proxy,
                                                   final String message,
                                                   HttpClient client) {
        log.debug("Realm: " + realm);
        cred = (UsernamePasswordCredentials)client.getState().getCredentials(realm);
        // For proxy challenges the proxy credentials replace the host credentials just read.
        if (proxy) {
            cred = (UsernamePasswordCredentials)client.getState().getProxyCredentials(realm);
        }

        // Identity comparison: any different object is returned as is, so when nothing is stored
        // but something was offered, null is returned.
        if (current != cred) {
            return cred;
        } else {
            // The stored credentials are the ones already supplied and more were
            // requested, so prompt the user for new credentials.
            return getCredentials(realm, message, isNTLM);
        }
    }

    public synchronized Credentials getCredentials(final String realm,
                                                   final String message,
                                                   final boolean isNTLM) {

        // A realm cancelled earlier returns null without showing a dialog.
        if (cancelledRealms.contains(realm)) {
            return null;
        }

        try {
            Runnable runner = new Runnable() {
                public void run() {
                    AuthDialog authDialog = HttpUtils.createAuthDialog(cred, message, realm);
                    authDialog.showDialog(isNTLM);
                    if (authDialog.okay()) {
                        cred2 = new NTCredentials(authDialog.getUsername(),
                                                  authDialog.getPassword(),
                                                  realm,
                                                  authDialog.getDomain());
                    } else {
                        cancelledRealms.add(realm);
                        cred2 = null;
                    }
                }
            };

            // The dialog's outcome is read from cred2 only after this call returns.
            UIUtils.runOrInvokeAndWait(runner);
        } catch (InterruptedException ie) {
            log.debug("Interrupted while waiting for user input.  Multiple auth dialogs may be shown.");
        } catch (InvocationTargetException ite) {
            log.error("Exception thrown when prompting user for authentication.", ite);
        }

        return cred2;

    }
}
