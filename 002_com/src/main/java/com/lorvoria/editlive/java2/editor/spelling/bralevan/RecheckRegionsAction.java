package com.lorvoria.editlive.java2.editor.spelling.bralevan;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/** Re-checks the spelling of regions in a Document. */
class RecheckRegionsAction implements Runnable
{
    private static final Log log = LogFactory.getLog(RecheckRegionsAction.class);
    private final BackgroundChecker _backgroundChecker;
    private Collection _checkRegions;

    public RecheckRegionsAction (BackgroundChecker checker, Collection checkRegions) {
        _backgroundChecker = checker; _checkRegions = checkRegions;
    }
    
    public void run() {
        // The collection is locked for the whole pass and cleared even on failure, so ranges added
        // concurrently wait and are not lost mid-iteration.
        synchronized(_checkRegions) {
            try {
                Iterator i = _checkRegions.iterator();
                while (i.hasNext()) {
                    try {
                        Range range = (Range)i.next();
                        recheckRange(range);
                    } catch (BadLocationException e) {
                        // Something's weird! Recheck the entire document.
                        log.error("Bad location exception when retrieving text for spell checking.", e);
                        // A full recheck is requested for every bad range, and iteration over the
                        // remaining ranges continues afterwards.
                        _backgroundChecker.recheckAll();
                    }
                }
            } finally {
                _checkRegions.clear();
            }
        }
    }
    
    /**
     * Perform spelling checking on the text existing in the given range of the given text component.
     */
    void recheckRange(Range range) 
        throws BadLocationException 
    {
        // get the range information - note that we 
        // bump the end offset to the right in order to
        // catch trailing whitespace on normal inserts
        // (otherwise you can be left with a misspelt
        //  word when you do a double click)
        JTextComponent comp = range.getComponent();
        int start           = range.getStart();
        int end             = range.getEnd();

        // adjust the start and end to the start/end
        // of the words that intersect them, respectively
        start = getStartOfFirstWordToCheck(comp.getDocument(), start);
        end = getEndOfLastWordToCheck(comp.getDocument(), end);
                
        // now remove the existing errors in this range
        List existingErrors = _backgroundChecker.removeMisspelledWordsInRange(start, end, comp.getDocument().getLength());
                
        // read up the text in this range
        int length = end - start;
        // Positions can sit at the document length, so the text length is clamped to what remains
        // after the start.
        if (end >= comp.getDocument().getLength()) {
            length = comp.getDocument().getLength() - start;
        }

        if (length > 0) {
            String text = comp.getDocument().getText(start,length);
                    
            // recheck the specific text
            int caretPosition = comp.getCaretPosition();
            // A caret position of -1 is passed when the range ignores the caret, so a word under
            // the caret is not treated specially.
            if (range.ignoreCaretPosition()) {
                caretPosition = -1;
            }
            _backgroundChecker.recheckFromParser(text, start, existingErrors, caretPosition);
        } else {
            // If there's no text, we've inadvertantly changed the size of the document.  A full recheck
            // will sort this out.
            log.debug("Spell checker dected a change past the end of the document.  Rechecking entire document.");
            _backgroundChecker.recheckAll();
        }
    }

    /** Get the index directly after the end of the final recheck word. */
    int getEndOfLastWordToCheck (Document document, int end) {
        
        // bump the end offset to the right if we can, in order 
        // to catch trailing whitespace on normal text inserts
        if (end < document.getLength())
            end++;
        
        // now get the final word that we'd
        // recheck, and bump the end accordingly
        StringBuffer lastWord = new StringBuffer();
        // Because the end was bumped by one, the word lookup can land on the whitespace just past
        // the word, and getWordAt steps back onto the word.
        int startLastWord = BackgroundSpellingUtils.getWordAt(document, end, lastWord);
        if (startLastWord != -1) {
            int endOfLastWord = startLastWord + lastWord.length();

            // cleanup code for sloppy input of periods in unnecessary places.
            if (endOfLastWord <= document.getLength()) {
                // While the character after the word lies in a pending removal, the word bounds
                // move right past it. This lets a deleted stray period join the two words being
                // rechecked.
                while (endOfLastWord + 1 < document.getLength() && _backgroundChecker.isInRemoveOperation(endOfLastWord, endOfLastWord + 1)) {
                    // a period has been added get rid of it from the staring point.
                    int tmp = BackgroundSpellingUtils.getWordAt(document, endOfLastWord + 1, lastWord);
                    if (tmp < 0 || tmp == startLastWord) {
                        startLastWord++;
                        endOfLastWord++;
                        // When the lookup returned the original start, the character was skipped
                        // in place, so any further consecutive removed characters are stepped over
                        // too.
                        if (tmp == startLastWord - 1) {
                            // need to increment endOfLastWord to move past next removal.
                            while (_backgroundChecker.isInRemoveOperation(endOfLastWord, endOfLastWord + 1)) {
                                endOfLastWord++;
                                startLastWord++;
                            }
                        }
                    } else {
                        startLastWord = tmp;
                        endOfLastWord = startLastWord + lastWord.length();
                    }
                }
                // The end is recomputed from the last word found, so it points directly after that
                // word.
                end = startLastWord + lastWord.length();
            }
        }
        
        return end;
    }

    /** Get the index directly before the start of the first recheck word.*/
    int getStartOfFirstWordToCheck (Document document, int start) {
        
        // bump the start offset to the left if we can, in order 
        // to catch final text in word trims
        if (start > 0)
            start--;
        
        // now get the first word that we'd
        // recheck, and bump the start accordingly
        StringBuffer firstWord = new StringBuffer();
        // The start was moved back one, so an edit at the first character of a word still finds
        // the word it trims.
        int startFirstWord = BackgroundSpellingUtils.getWordAt(document, start, firstWord);
        if (startFirstWord >= 0) {
            // remove characters up to the period if a period was removed
            while (startFirstWord - 1 > 0 && _backgroundChecker.isInRemoveOperation(startFirstWord - 1, startFirstWord)) {
                // a period has been removed, tidy the resulting space up.
                int tmp = BackgroundSpellingUtils.getWordAt(document, startFirstWord - 1, firstWord);
                // If no earlier word starts before this one, move back one character so the loop
                // still advances and ends.
                if (tmp < 0 || tmp >= startFirstWord)
                    startFirstWord--;
                else
                    startFirstWord = tmp;
            }
            start = startFirstWord;
        }
        
        return start;
    }
}
