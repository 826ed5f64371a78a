package com.lorvoria.editlive.util;

import java.util.HashSet;

/** A set whose Strings match whatever their case (they are stored in lower case). */
public class CaseInsensitiveSet extends HashSet {

    private static Object key(Object o) {
        return o instanceof String ? ((String) o).toLowerCase() : o;
    }

    public boolean add(Object o) {
        return super.add(key(o));
    }

    public boolean contains(Object o) {
        return super.contains(key(o));
    }

    public boolean remove(Object o) {
        return super.remove(key(o));
    }
}
