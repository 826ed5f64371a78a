/*
 * Auto-corrects the word just before the caret when a space, closing parenthesis or line break is
 * typed. The key handler only queues a runner on the event dispatch thread. The runner finds the
 * preceding word, drops content marked as removed, and asks the background checker's spelling
 * iterator for a verdict. When that verdict is 1 or 2, it swaps the word for the iterator's
 * correction. The background checker is fetched on first use and then cached.
 */
package com.lorvoria.editlive.java2.editor.spelling.autocorrect;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorEventBroadcaster;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.java2.editor.spelling.LorvoriaBackgroundChecker;
import com.lorvoria.editlive.java2.editor.spelling.SpellingIterator;
import com.lorvoria.editlive.java2.editor.spelling.bralevan.BackgroundChecker;
import com.lorvoria.editlive.java2.editor.spelling.bralevan.BackgroundSpellingUtils;
import com.lorvoria.editlive.util.guiutils.UIUtils;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.SwingUtilities;
import javax.swing.text.Element;
import javax.swing.text.html.HTMLDocument;

public class AutoCorrectKeyListener extends KeyAdapter {
  private static final Log log = LogFactory.getLog(AutoCorrectKeyListener.class);


  HTMLPane _htmlPane;
  LorvoriaBackgroundChecker _lorvoriaBackgroundChecker;
  BackgroundChecker _backgroundChecker;
  EditorEventBroadcaster _eventBroadcaster;

  public AutoCorrectKeyListener(HTMLPane htmlPane,
                                LorvoriaBackgroundChecker backgroundChecker,
                                EditorEventBroadcaster broadcaster) {
    _htmlPane = htmlPane;
    _lorvoriaBackgroundChecker = backgroundChecker;
    _eventBroadcaster = broadcaster;
  }

  public void keyTyped(KeyEvent e) {
    try {
      if(isTriggerCharacter(e)) {
        // The work is deferred to a later event, so the typed character is already in the document
        // when the runner reads the caret.
        SwingUtilities.invokeLater(_autoCorrectRunner);
      }
    } catch (Exception exception) {
      log.debug("Auto Correction failed:", exception);
    }
  }

  boolean isTriggerCharacter(KeyEvent e) {
    char keyChar = e.getKeyChar();
    // This also returns false while no background checker is available, so no runner is queued.
    return (keyChar == ' ' || keyChar == ')' || keyChar == '\n' || keyChar == '\r')
        && getBackgroundChecker() != null;
  }

  private Runnable _autoCorrectRunner = new Runnable() {
    public void run() {
      try {
        // The position steps back over the trigger character. For example, after typing "teh " at
        // offsets 0 to 3 the caret is 4, so the search starts at 3 and moves left from there.
        int caretPos = _htmlPane.getCaretPosition() - 1;
        StringBuffer wordBuffer = new StringBuffer();
        int startOfWord = getWordFromPosition(caretPos, wordBuffer);
        // A negative start means no word was found back to the paragraph start, so nothing
        // changes.
        if (startOfWord >= 0) {
          String previousText = wordBuffer.toString();
          // Only the filtered word is checked, but the replacement uses the unfiltered text's
          // length, so the whole original span is replaced.
          String previousWord = _htmlPane.getDocumentModifier().excludeRemovedWords(startOfWord, previousText);
          SpellingIterator spellingIterator = getSpellingIterator(previousWord);
          if (shouldAutoCorrect(spellingIterator)) {
            replaceWord(startOfWord, previousText, spellingIterator);
          }
        }
      } catch (Exception exception) {
        log.debug("Auto Correction failed:", exception);
      }
    }
  };

  int getWordFromPosition(int caretPos, StringBuffer previousWord) {
    HTMLDocument document = _htmlPane.getLorvoriaDocument();
    Element paragraph = document.getParagraphElement(caretPos);

    // At the first offset of a paragraph, for example just after Enter, the word lies in the
    // previous paragraph, so that paragraph bounds the search.
    if(paragraph.getStartOffset() == caretPos) {
      paragraph = document.getParagraphElement(caretPos - 1);
    }

    // The loop scans left one offset at a time until an offset falls inside a word; the buffer
    // then holds that word's text.
    for (int relOffset = caretPos ; relOffset >= paragraph.getStartOffset() ; relOffset--) {
      int wordOffset = BackgroundSpellingUtils.getWordAt(_htmlPane.getDocument(), relOffset, previousWord);
      if (wordOffset >= 0) {
        return wordOffset;
      }
    }
    return -1;
  }

  boolean shouldAutoCorrect(SpellingIterator spellingIterator) {
    if(spellingIterator == null) {
      return false;
    }
    // The iterator moves to the word; results 1 and 2 are the only ones that lead to a
    // replacement.
    spellingIterator.next();
    int result = spellingIterator.getResult();
    return result == 1 || result == 2;
  }

  void replaceWord(int offset, String existingWord, SpellingIterator spellingIterator) throws Exception {
    // An undo point is recorded before the change, and undo stays disabled until the caret runner
    // enables it again.
    _eventBroadcaster.genericTextAction(TextEvent.ADD_UNDO);
    _eventBroadcaster.genericTextAction(TextEvent.DISABLE_UNDO);

    _htmlPane.setSelectionStart(offset);
    _htmlPane.setSelectionEnd(offset + existingWord.length());

    _htmlPane.replaceSelection(spellingIterator.getAutoCorrectWord());

    Runnable setCaretRunner = new Runnable() {
      public void run() {
        // The caret moves one place past the inserted correction, over the trigger character.
        _htmlPane.setCaretPosition(_htmlPane.getCaretPosition() + 1);
		_eventBroadcaster.genericTextAction(TextEvent.ENABLE_UNDO);

      }
    };
    // In testing mode the caret is moved immediately rather than later on the event dispatch thread.
    if (!UIUtils._testingMode) {
      SwingUtilities.invokeLater(setCaretRunner);
    } else {
      setCaretRunner.run();
    }
  }

  SpellingIterator getSpellingIterator(String wordToCheck) {
    BackgroundChecker backgroundChecker = getBackgroundChecker();
    if(backgroundChecker == null) {
      return null;
    }
    return backgroundChecker.getSpellingIterator(wordToCheck, 0);
  }

  private BackgroundChecker getBackgroundChecker() {
    if(_backgroundChecker == null) {
      // The checker is fetched on first use and kept for later calls.
      _backgroundChecker = _lorvoriaBackgroundChecker.getBraleVanComponent();
    }
    return _backgroundChecker;
  }

  public AutoCorrectKeyListener() {

  }
}
