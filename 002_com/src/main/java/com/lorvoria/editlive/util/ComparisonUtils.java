package com.lorvoria.editlive.util;

/** Comparisons that allow null. */
public final class ComparisonUtils {

    private ComparisonUtils() {
    }

    /** True when both are null or they are equal. */
    public static boolean areEqual(Object o1, Object o2) {
        return o1 == null ? o2 == null : o1.equals(o2);
    }
}
