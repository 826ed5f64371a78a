package com.lorvoria.editlive.util;

import java.util.HashMap;

/** A map whose String keys match whatever their case (they are stored in lower case). */
public class CaseInsensitiveMap extends HashMap {

    private static Object key(Object key) {
        return key instanceof String ? ((String) key).toLowerCase() : key;
    }

    public Object put(Object key, Object value) {
        return super.put(key(key), value);
    }

    public Object get(Object key) {
        return super.get(key(key));
    }

    public boolean containsKey(Object key) {
        return super.containsKey(key(key));
    }

    public Object remove(Object key) {
        return super.remove(key(key));
    }
}
