package com.lorvoria.editlive.java2.editor.spelling;

/** Saves state of a spelling error.
  */
abstract class SpellingError {

    /**
     * Offsets are caret positions in the checked text.
     */
    protected int _startOffset;
    protected int _endOffset;

    protected String _incorrectWord;

	protected int _errorType;

    protected String _suggestedReplacement;

    /** @return The caret offset where the <code>SpellingError</code> starts. */
    public int getStartOffset() {
        return _startOffset;
    }

    /** @return The caret offset where the <code>SpellingError</code> ends.*/
    public int getEndOffset() {
        return _endOffset;
    }

    /** @return The word that was detected as a speling error. */
    public String getIncorrectWord() {
        return _incorrectWord;
    }

    /** @return That code that state the type of spelling error that was detected.
      */
    public int getErrorType() {
        return _errorType;
    }

	/**
	 * Returns the error that should be shown next, after this one is skipped.
	 */
	public abstract SpellingError ignore();
	/**
	 * Like ignore(), but the word is skipped from here on.
	 */
	public abstract SpellingError ignoreAll();
	public String getSuggestedReplacement() {
		return _suggestedReplacement;
	}
}
