/*
 * Stand-in for the SSCE spell checker (a commercial library, not served by any registry): a word
 * list that a spelling session looks words up in.
 */
package com.bralevan.ssce;

public interface Lexicon {

    /** Result of findWord: the word is not in this lexicon. */
    int NOT_FOUND = 0;
    /** Result of findWord: the word is in this lexicon and spelt right. */
    int FOUND = 1;
    /** Result of findWord: the word is to be replaced by the word put in otherWord. */
    int AUTO_CHANGE = 2;

    /** Looks the word up; for AUTO_CHANGE the replacement is put in otherWord. */
    int findWord(String word, boolean caseSensitive, StringBuffer otherWord);

    /** Every word this lexicon holds, for building suggestions. */
    String[] words();
}
