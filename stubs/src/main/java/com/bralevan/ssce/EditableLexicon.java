/*
 * Stand-in for the SSCE spell checker (a commercial library, not served by any registry): a
 * lexicon that words can be added to.
 */
package com.bralevan.ssce;

public interface EditableLexicon extends Lexicon {

    void addWord(String word) throws LexiconUpdateException;
}
