/*
 * Adapts a PropSpellingSession to SpellingDictionary: check stores the session's result flags and
 * auto-correction in fields that getResult and getAutoCorrectWord read back, so those getters
 * reflect only the latest check. ignoreAll adds the word to SpellingLoader's temporary lexicon and
 * logs any update failure instead of throwing.
 */
package com.lorvoria.editlive.java2.editor.spelling;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.bralevan.ssce.LexiconUpdateException;
import com.bralevan.ssce.PropSpellingSession;

public class SentrySpellingDictionary implements SpellingDictionary {

  private static final Log log = LogFactory.getLog(SentrySpellingDictionary.class);

  private int _result;
  private PropSpellingSession _sentrySession;
  private StringBuffer _autoCorrectWord;

  public SentrySpellingDictionary(PropSpellingSession sentrySession) {
    _sentrySession = sentrySession;
    _autoCorrectWord = new StringBuffer();
  } // constructor

  public boolean check(String wordToCheck) {
    // Clearing the shared buffer first keeps an earlier word's correction out of this result.
    _autoCorrectWord.setLength(0);
    _result = _sentrySession.check(wordToCheck, _autoCorrectWord);

    // The word passes only when none of these result flags is set
    return !checkIfKeyIsTrue(_result, 1)
            && !checkIfKeyIsTrue(_result, 2)
            && !checkIfKeyIsTrue(_result, 16);
  } // check

  /**
   * True when any bit of key is set; for example, result 18 with key 2 gives 18 & 2 = 2.
   */
  private boolean checkIfKeyIsTrue(int result, int key) {
    return (result & key) != 0;
  } // checkIfKeyIsTrue

  public boolean isSplittingHyphonatedWords() {
    return _sentrySession.getOption(4096);
  } // isSplittingHypenatedWords

  public int getResult() {
    return _result;
  } // getResult

  public String getAutoCorrectWord() {
    return _autoCorrectWord.toString();
  } // getAutoCorrectWord

  public void ignoreAll(String word) {
    try {
      SpellingLoader.getTempLex(_sentrySession).addWord(word);
    }
    catch (LexiconUpdateException e) {
      log.error("Failed to ignore word: " + word, e);
    }
  } // ignoreAll

} // class SentrySpellingDictionary
