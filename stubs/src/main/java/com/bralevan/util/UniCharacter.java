/*
 * Stand-in for the spell checker vendor's utility package (not served by any registry): Unicode
 * character classes as the word parsers use them.
 */
package com.bralevan.util;

public final class UniCharacter {

    private UniCharacter() {
    }

    public static boolean isLetterOrDigit(char c) {
        return Character.isLetterOrDigit(c);
    }

    /** Also counts the no-break space, which Character.isWhitespace leaves out. */
    public static boolean isWhitespace(char c) {
        return Character.isWhitespace(c) || Character.isSpaceChar(c);
    }

    /** The ASCII apostrophe and the typographic right single quote. */
    public static boolean isApostrophe(char c) {
        return c == '\'' || c == '\u2019';
    }
}
