/*
 * Stand-in for the SSCE spell checker (a commercial library, not served by any registry): splits
 * a string into words. The cursor always stands at the start of the next word (or at the end):
 * separators after a word are skipped when the word is read.
 */
package com.bralevan.ssce;

import com.bralevan.util.UniCharacter;

import java.util.NoSuchElementException;

public class StringWordParser {

    private final String _text;
    private final boolean _splitHyphenatedWords;
    private int _cursor;

    public StringWordParser(String text, boolean splitHyphenatedWords) {
        _text = text;
        _splitHyphenatedWords = splitHyphenatedWords;
        skipSeparators();
    }

    public boolean hasMoreElements() {
        return _cursor < _text.length();
    }

    public int getCursor() {
        return _cursor;
    }

    public void setCursor(int position) {
        _cursor = Math.max(0, Math.min(position, _text.length()));
        skipSeparators();
    }

    public String nextWord() throws NoSuchElementException {
        if (!hasMoreElements()) {
            throw new NoSuchElementException();
        }
        int start = _cursor;
        while (_cursor < _text.length() && isWordChar(_cursor)) {
            _cursor++;
        }
        String word = _text.substring(start, _cursor);
        skipSeparators();
        return word;
    }

    /** Letters and digits, and an apostrophe, a dot or (unless split) a hyphen between two of them. */
    private boolean isWordChar(int i) {
        char c = _text.charAt(i);
        if (UniCharacter.isLetterOrDigit(c)) {
            return true;
        }
        boolean joiner = UniCharacter.isApostrophe(c) || c == '.' || (c == '-' && !_splitHyphenatedWords);
        return joiner && i > 0 && i + 1 < _text.length()
                && UniCharacter.isLetterOrDigit(_text.charAt(i - 1)) && UniCharacter.isLetterOrDigit(_text.charAt(i + 1));
    }

    private void skipSeparators() {
        while (_cursor < _text.length() && !isWordChar(_cursor)) {
            _cursor++;
        }
    }
}
