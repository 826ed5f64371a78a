package com.zalvorio.ClientServer.Data.SecurityAdmin.JAASAuthentication;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.TextOutputCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

/**
 * Answers a JAAS login module's name and password questions with the user id and password the
 * user gave; messages the module sends are ignored.
 */
public class BasicCallbackHandler implements CallbackHandler {

    private String userId;
    private String password;

    public BasicCallbackHandler(String userId, String password) {
        this.userId = userId;
        this.password = password;
    }

    public void handle(Callback[] callbacks) throws UnsupportedCallbackException {
        for (Callback callback : callbacks) {
            if (callback instanceof NameCallback) {
                ((NameCallback) callback).setName(userId);
            } else if (callback instanceof PasswordCallback) {
                ((PasswordCallback) callback).setPassword(password == null ? new char[0] : password.toCharArray());
            } else if (!(callback instanceof TextOutputCallback)) {
                throw new UnsupportedCallbackException(callback);
            }
        }
    }
}
