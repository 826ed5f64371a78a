package com.lorvoria.editlive.java2.editor.spelling;

/**
 * Walks the misspelled words of a document, exposing the current one as a <code>SpellingError</code>.
 */
public class DocumentSpellChecker extends SpellingError {
  private SpellingIteratorInterface _misspelledWordIterator;

  public DocumentSpellChecker(SpellingIteratorInterface misspelledWordIterator) {
    _misspelledWordIterator = misspelledWordIterator;
  } // constructor

  public SpellingError start() {
    return start(0);
  } // start

  /**
   * An offset of 0 leaves the iterator where it is rather than resetting it.
   */
  public SpellingError start(int startOffset) {
    if (startOffset != 0) {
      _misspelledWordIterator.setOffset(startOffset);
    } // if not the start of the document
    return nextSpellingError();
  } // start

  /**
   * This object is reused for every error, so a returned SpellingError is overwritten by the next
   * call; null means no more misspelled words.
   */
  private SpellingError nextSpellingError() {
    if (_misspelledWordIterator.next()) {
      _startOffset = _misspelledWordIterator.getOffset();
      // The end offset comes from getWord while the reported word comes from
      // getWordWithoutRemoves, so the two lengths may differ.
      _endOffset = _startOffset + _misspelledWordIterator.getWord().length();
      _incorrectWord = _misspelledWordIterator.getWordWithoutRemoves();
      _errorType = _misspelledWordIterator.getResult();
      _suggestedReplacement = _misspelledWordIterator.getAutoCorrectWord();
      return this;
    } // if there is another misspelled word

    return null;
  } // nextSpellingError

  public SpellingError ignore() {
    return nextSpellingError();
  } // ignore

  /**
   * The current word must be read before advancing, since nextSpellingError replaces it.
   */
  public SpellingError ignoreAll() {
    _misspelledWordIterator.ignoreAll(getIncorrectWord());
    return nextSpellingError();
  } // ignoreAll

} // class DocumentSpellChecker
