/*
 * Stand-in for the spell checker vendor's utility package (not served by any registry): binary
 * search over an array sorted by com.bralevan.util.Comparable.
 */
package com.bralevan.util;

public final class Search {

    private Search() {
    }

    /** The index of key in the sorted array, or -(insertion point) - 1 when it is absent. */
    public static int binary(Comparable[] sorted, Comparable key) {
        int low = 0;
        int high = sorted.length - 1;
        while (low <= high) {
            int mid = (low + high) >>> 1;
            int cmp = sorted[mid].compareTo(key);
            if (cmp < 0) {
                low = mid + 1;
            } else if (cmp > 0) {
                high = mid - 1;
            } else {
                return mid;
            }
        }
        return -(low + 1);
    }
}
