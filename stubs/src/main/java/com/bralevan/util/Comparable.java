/*
 * Stand-in for the spell checker vendor's utility package (not served by any registry): an
 * ordering between two objects of the same kind.
 */
package com.bralevan.util;

public interface Comparable {

    int compareTo(Comparable c);
}
