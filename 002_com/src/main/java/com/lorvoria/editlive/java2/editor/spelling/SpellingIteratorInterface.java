package com.lorvoria.editlive.java2.editor.spelling;

/** This interface is here to allow stub implementations of SpellingIterator
  * to be created for unit testing.
  */
public interface SpellingIteratorInterface {
    /**
     * Returns false once no misspelt word remains.
     */
    public boolean next();
    public int getOffset();
    public String getWord();
	public String getWordWithoutRemoves();
    public int getResult();
    public void ignoreAll(String wordToIgnore);
    public void setOffset(int offset);

    /** Return the suggested word to use for auto correct.
      * Will return null if there is no suggestion or the result
      * returned from the spell checker if there is one.
      */
    public String getAutoCorrectWord();
}
