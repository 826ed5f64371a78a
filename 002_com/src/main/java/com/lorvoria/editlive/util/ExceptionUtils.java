package com.lorvoria.editlive.util;

/** Helpers for code that catches Throwable. */
public final class ExceptionUtils {

    private ExceptionUtils() {
    }

    /** A ThreadDeath must reach the top of its thread, so it is thrown on. */
    public static void rethrowIfThreadDeath(Throwable t) {
        if (t instanceof ThreadDeath) {
            throw (ThreadDeath) t;
        }
    }
}
