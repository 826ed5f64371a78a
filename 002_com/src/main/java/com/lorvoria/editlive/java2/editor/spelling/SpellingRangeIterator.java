/*
 * Builds a spelling iterator over a piece of text that begins at a known document offset, with
 * doubled-word detection turned off. A static helper gets a parser from the factory and gives it
 * that offset before the superclass constructor receives it.
 */
package com.lorvoria.editlive.java2.editor.spelling;

import com.lorvoria.editlive.java2.editor.operation.OperationManager;
import com.lorvoria.editlive.java2.editor.spelling.parser.StringParser;

/**
 * Used to iterate words between two document offsets.
 */

public class SpellingRangeIterator extends SpellingIterator {

  public SpellingRangeIterator(int startFrom, String stringToCheck, SpellingDictionary session,
          OperationManager operationManager) {
    super(stringToCheck, session, getStringParser(stringToCheck, startFrom, operationManager, session));
    // This is set after the superclass constructor has run, so range checks never flag doubled
    // words.
    _detectDoubledWords = false;
  }
  
  private static StringParser getStringParser(String stringToCheck,
                                              int startFrom,
                                              OperationManager operationManager,
                                              SpellingDictionary session) {
    StringParser sp = StringParserFactory.getStringParser(stringToCheck, operationManager,
    		session.isSplittingHyphonatedWords());
    sp.setOffsetOfWordInDocument(startFrom);
    return sp;
  }
}
