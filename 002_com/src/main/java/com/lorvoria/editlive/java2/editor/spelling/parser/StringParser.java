/*
 * Declares a word cursor over a string that returns each word both as read and with removed text
 * excluded.
 */
package com.lorvoria.editlive.java2.editor.spelling.parser;

public interface StringParser {

    public int getCursor();

    public void setCursor(int position);

    public String nextWord();

    public String getWordWithoutRemoves();

    public String lastWordWithoutRemoves();

    public boolean hasMoreElements();

    public void ignoreAll(String word);

    public void setOffsetOfWordInDocument(int startFrom);

}
