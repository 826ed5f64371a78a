package com.lorvoria.editlive.java2.editor.spelling;

/**
 * Dictionary that words are spell checked against.
 *
 */

public interface SpellingDictionary {

    boolean check(String word);

    /**
     * Tells whether hyphenated words are checked part by part.
     */
    boolean isSplittingHyphonatedWords();

    int getResult();

    String getAutoCorrectWord();


    void ignoreAll(String wordToIgnore);
}
