/*
 * Stand-in for the SSCE spell checker (a commercial library, not served by any registry): holds
 * the licence key the application gives the library. This stand-in checks no key and grants
 * nothing by it.
 */
package com.bralevan.ssce;

public final class LicenseKey {

    private static int _key;

    private LicenseKey() {
    }

    public static void setKey(int key) {
        _key = key;
    }
}
