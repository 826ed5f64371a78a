/*
 * Stand-in for the spell checker vendor's utility package (not served by any registry): a set of
 * strings kept in ascending order without duplicates.
 */
package com.bralevan.util;

import java.util.Collections;
import java.util.Enumeration;
import java.util.TreeSet;

public class SortedSet {

    private final TreeSet _elements = new TreeSet();

    public void addElement(String element) {
        _elements.add(element);
    }

    public Enumeration elements() {
        return Collections.enumeration(_elements);
    }
}
