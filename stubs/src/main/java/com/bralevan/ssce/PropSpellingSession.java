/*
 * Stand-in for the SSCE spell checker (a commercial library, not served by any registry): a
 * spelling session set up from the editor's Spelling.properties. This stand-in reads no keys from
 * them; the session's options are set through setOption.
 */
package com.bralevan.ssce;

import java.util.Properties;

public class PropSpellingSession extends SpellingSession {

    private final Properties _properties;

    public PropSpellingSession(Properties properties) {
        _properties = properties;
    }
}
