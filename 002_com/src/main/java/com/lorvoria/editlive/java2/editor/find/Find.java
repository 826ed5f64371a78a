/*
 * Holds the state of one text search: where the next match is, whether it stands as a whole word,
 * and how a replacement should be cased. Callers set match-case first, because the search string
 * and document are lowercased when they are set if case is ignored. findNext then searches from
 * the last searched index and found reports a hit. isWordFound both judges the hit and moves the
 * index to its end. getReplacementString reads the matched span from the unlowered copy of the
 * document.
 */
package com.lorvoria.editlive.java2.editor.find;

public class Find {

    String _searchString;

    String _searchDocument = "";

    /**
     * Keeps the document in its original case so a replacement can copy the casing of the matched
     * text.
     */
    String _originalSearchDocument;

    boolean _matchCase;

    /**
     * Offset the next findNext starts from; isWordFound moves it to the end of each examined match
     * so the same match is not returned twice.
     */
    int _lastIndexSearchedTo;

    /**
     * Offset of the current match, or -1 after a findNext that found nothing.
     */
    int _location;

    boolean _wholeWord;

    void setMatchCase(boolean matchCase) {
        _matchCase = matchCase;
    }

    void setWholeWord(boolean wholeWord) {
        _wholeWord = wholeWord;
    }

    /**
     * Judges the current match and always moves the search index past it, whether or not it is
     * accepted. With whole word on, the characters just before and after must not be letters or
     * digits. For example, "cat" in "scat cat" fails at 1 because of the 's', and passes at 5
     * because 5+3 reaches the end.
     */
    boolean isWordFound() {
        boolean doSearch = false;
        if (_wholeWord) {
            if (getLocation() == 0 || !Character.isLetterOrDigit(searchDocumentCharacterAt(getLocation() - 1))) {
                if (getLocation() + getSearchStringLength() < getSearchDocumentLength()) {
                    if (!Character.isLetterOrDigit(searchDocumentCharacterAt(getLocation() + getSearchStringLength())))
                        doSearch = true;
                }
                else {
                    doSearch = true;
                }
            }
        }
        else {
            doSearch = true;
        }
        updateSearchIndex();
        return doSearch;
    }

    void setSearchString(String search) {
        _searchString = convertNonBreakingSpacesToSpaces(search);

        // Lowercased only when case is ignored, matching what setSearchDocument does to the
        // document.
        if (!_matchCase) {
            _searchString = _searchString.toLowerCase();
        }
    }

    String getSearchString() {
        return _searchString;
    }

    void setSearchDocument(String document) {
        _searchDocument = convertNonBreakingSpacesToSpaces(document);

        if (!_matchCase) {
            _originalSearchDocument = _searchDocument;
            _searchDocument = _searchDocument.toLowerCase();
        }
        else {
            _originalSearchDocument = _searchDocument;
        }
    }

    void setLocation(int location) {
        _location = location;
    }

    int getLocation() {
        return _location;
    }

    void setLastIndexSearchedTo(int index) {
        _lastIndexSearchedTo = index;
    }

    int getLastIndexSearchedTo() {
        return _lastIndexSearchedTo;
    }

    int getSearchStringLength() {
        return _searchString.length();
    }

    int getSearchDocumentLength() {
        return _searchDocument.length();
    }

    /**
     * Non-breaking spaces count as plain spaces in both search text and document; null passes
     * through unchanged.
     */
    static String convertNonBreakingSpacesToSpaces(String text) {
        if (text != null)
            text = text.replace('\u00A0', ' ');
        return text;
    }

    boolean found() {
        return _location != -1;
    }

    void findNext() {
        _location = indexOf(_lastIndexSearchedTo);
    }

    int indexOf(int searchIndex) {
        return _searchDocument.indexOf(_searchString, searchIndex);
    }

    char searchDocumentCharacterAt(int index) {
        return _searchDocument.charAt(index);
    }

    /**
     * Makes the end of the current match the place the next search begins.
     */
    void updateSearchIndex() {
        setLastIndexSearchedTo(_location + _searchString.length());
    }

    /**
     * When case is ignored, copies the casing of the matched original text onto the replacement.
     * 'CAT' turns "dog" into "DOG", 'Cat' turns it into "Dog", and 'cat' leaves it unchanged. The
     * span runs from the match to the last searched index, so this must follow isWordFound.
     */
    public String getReplacementString(String replacement) {
        String originalStr = _originalSearchDocument.substring(_location, _lastIndexSearchedTo);

        if (!originalStr.equals("")) {
            if (!_matchCase) {
                if (isAllUpperCase(originalStr)) {
                    replacement = replacement.toUpperCase();
                }
                else if (isAllUpperCase(originalStr.substring(0,1))) {
                    if (replacement.length() != 0)
                        replacement = new StringBuffer().append(replacement.substring(0,1).toUpperCase()).append(replacement.substring(1)).toString();
                }
            }
        }

        return replacement;
    }

    /**
     * True only if every character is an uppercase letter: a digit or space makes it false, so
     * 'CAT1' gets no uppercasing. An empty string yields true, which the caller guards against.
     */
    private boolean isAllUpperCase(String text) {
        char[] textArray = text.toCharArray();
        for (int i = 0; i < textArray.length; i++) {
            if (Character.isLetter(textArray[i]) && !Character.isUpperCase(textArray[i])) {
                return false;
            }
            else if (!Character.isLetter(textArray[i])) {
                return false;
            }
        }
        return true;
    }
}
