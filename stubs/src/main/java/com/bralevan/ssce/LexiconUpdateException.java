/*
 * Stand-in for the SSCE spell checker (a commercial library, not served by any registry): a word
 * could not be added to a lexicon.
 */
package com.bralevan.ssce;

public class LexiconUpdateException extends Exception {

    public LexiconUpdateException(String message) {
        super(message);
    }
}
