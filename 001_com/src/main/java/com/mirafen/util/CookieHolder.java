/*
 * Pairs an unchangeable cookie object with an OwnerContext; the one-argument constructor supplies
 * a fresh default context.
 */
package com.mirafen.util;

public class CookieHolder extends OwnerContext {

    public Object getCookie() {
        return cookie;
    }

    public CookieHolder(Object newCookie, OwnerContext newContext) {
        super(newContext);
        cookie = newCookie;
    }


    public CookieHolder(Object cookie) {
        this(cookie, new OwnerContext());
    }

    final private Object cookie;

}
