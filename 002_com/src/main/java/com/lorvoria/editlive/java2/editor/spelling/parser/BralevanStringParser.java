/*
 * Walks a string word by word through a Bralevan parser, joining a word with the words after it
 * when the operation manager reports the text between them as removed. Each call to nextWord
 * returns the joined span taken from the original string. It also stores that span with removed
 * text excluded, and keeps the previous call's excluded form. Positions sent to the operation
 * manager are string positions plus the document offset, so setOffsetOfWordInDocument must be
 * called before reading words.
 */
package com.lorvoria.editlive.java2.editor.spelling.parser;

import com.lorvoria.editlive.java2.editor.operation.OperationManager;
import com.bralevan.ssce.StringWordParser;

import java.util.NoSuchElementException;

/**
 * Wraps a Bralevan word parser, merging words whose separating text is marked removed so they
 * are checked as one word.
 */
public class BralevanStringParser implements StringParser {

    private StringWordParser _delegate;
    private String _currentWord;
    private String _lastWord;
    private String _wordWithoutRemoves;
    private final String _stringToCheck;
    private final OperationManager _operationManager;
    /**
     * Added to string positions to get document positions; it is zero until
     * setOffsetOfWordInDocument is called.
     */
    private int _offsetOfWordInDocument;

    public BralevanStringParser(String stringToCheck, OperationManager operationManager, boolean splitHyphonatedWords) {
        _delegate = new StringWordParser(stringToCheck, splitHyphonatedWords);
        _stringToCheck = stringToCheck;
        _operationManager = operationManager;
    }

    public int getCursor() {
        return _delegate.getCursor();
    }

    public String nextWord() throws NoSuchElementException {
        // only move pointer forward!
        _lastWord = _wordWithoutRemoves;
        // The cursor is read before advancing and is used as the word's start in the string.
        int offset = _delegate.getCursor();
        _currentWord = _delegate.nextWord();
        _currentWord = includeRemovedWords(offset, _currentWord, _delegate, _operationManager, _stringToCheck);

        _wordWithoutRemoves = _operationManager.excludeRemovedWords(_offsetOfWordInDocument + offset, _currentWord);

        return _currentWord;
    }

    private String includeRemovedWords(int offset, String currentWord, StringWordParser stringLexer, OperationManager operationManager,
                                       String stringToCheck) {

        // A pass runs only while the gap from the end of the joined text to the cursor is removed.
        // Each pass slices again from offset, so the gap stays inside the result. For example,
        // with "ab" at 0, the cursor at 3, range 2..3 removed and next word "cd", substring(0, 5)
        // is returned.
        while (stringLexer.hasMoreElements() && operationManager.isRemoved(_offsetOfWordInDocument + offset + currentWord.length(),
            _offsetOfWordInDocument + stringLexer.getCursor())) {

            int startOfSecondWord = stringLexer.getCursor();
            String nextWord = stringLexer.nextWord();
            currentWord = stringToCheck.substring(offset, startOfSecondWord + nextWord.length());
        }

        return currentWord;
    }

    /**
     * Returns the previous word as built by nextWord, with removed text excluded.
     */
    public String lastWordWithoutRemoves() {
        return _lastWord;
    }

    public String getWordWithoutRemoves() {
        return _wordWithoutRemoves;
    }

    public void ignoreAll(String wordToIgnore) {
        //do nothing
    }

    public boolean hasMoreElements() {
        return _delegate.hasMoreElements();
    }

    public void setCursor(int position) {
        _delegate.setCursor(position);
    }

    public void setOffsetOfWordInDocument(int startFrom) {
        _offsetOfWordInDocument = startFrom;
    }
}
