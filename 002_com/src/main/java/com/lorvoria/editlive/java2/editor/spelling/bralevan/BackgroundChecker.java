/*
 * Runs spell checking in the background for a Swing text component, underlining misspelt words
 * with a red zig-zag. Document edits, caret moves, focus loss and operation-manager events are
 * each turned into a dirty range. Each range is merged into a shared sorted set, and one reused
 * runnable is queued on the event dispatch thread with that set. Misspelt words are tracked as
 * MisspelledWord entries that hold a document Position and a length; their highlights are added
 * and removed later through invokeLater. Popup-menu actions replace a word with a suggestion,
 * ignore it everywhere through a temporary lexicon followed by a full recheck, or add it to the
 * custom dictionary; the _checking flag gates all listener-driven marking.
 */
package com.lorvoria.editlive.java2.editor.spelling.bralevan;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.java2.editor.operation.Operation;
import com.lorvoria.editlive.java2.editor.operation.OperationEvent;
import com.lorvoria.editlive.java2.editor.operation.OperationListener;
import com.lorvoria.editlive.java2.editor.operation.OperationManager;
import com.lorvoria.editlive.java2.editor.spelling.SentrySpellingDictionary;
import com.lorvoria.editlive.java2.editor.spelling.SpellingIterator;
import com.lorvoria.editlive.java2.editor.spelling.SpellingLoader;
import com.lorvoria.editlive.java2.editor.spelling.SpellingRangeIterator;
import com.bralevan.ssce.EditableLexicon;
import com.bralevan.ssce.FileTextLexicon;
import com.bralevan.ssce.PropSpellingSession;
import com.bralevan.ssce.SuggestionSet;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.plaf.TextUI;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Element;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;
import javax.swing.text.StyledDocument;
import javax.swing.text.View;

public class BackgroundChecker
        implements DocumentListener, CaretListener, FocusListener, OperationListener {

    private static final Log log = LogFactory.getLog(
            "com.lorvoria.editlive.java2.editor.spelling.bralevan.BackgroundChecker");

    // this boolean acts as a master switch
    private boolean _checking = false;
    /**
     * Pending dirty Range objects, kept sorted by the TreeSet, so Range must be Comparable. Access
     * is guarded by synchronizing on this set itself, and overlapping ranges are merged before
     * they are inserted.
     */
    private Set     _checkRegions = new TreeSet();
    /**
     * One runnable serves every scheduled recheck and holds this exact set instance, so
     * _checkRegions must never be reassigned.
     */
    private Runnable _recheckRegionsAction = new RecheckRegionsAction(this, _checkRegions);

    /**
     * Set by setSpellCheckComponent and also by focusGained, and cleared by
     * removeSpellCheckComponent. Many paths skip their work or return early while it is null.
     */
    protected JTextComponent     _component;
    /**
     * Last known caret offset. caretUpdate marks the two characters around the old value dirty
     * before storing the new one, so the word the caret just left gets checked.
     */
    protected int                        caretPos;
    /**
     * Holds MisspelledWord entries in document order of discovery; reads and writes go through
     * synchronized methods on this checker.
     */
    protected Vector               _misspelledWords = new Vector();
    protected Highlighter.HighlightPainter highlightPainter;
    protected PropSpellingSession        sentry;
    protected EditableLexicon  userDictionary;
    protected EditorCommandHandler       _edCommand;
    private   OperationManager _operationManager;
    /**
     * When false, newly created MisspelledWords get no highlight. Highlights that already exist
     * are left in place.
     */
    private   boolean                    _displayEnabled;

    /**
     * Registers with the operation manager at once, so operation events can arrive before any
     * component is set; operationChangeEvent returns early in that case. Only the first user
     * lexicon is kept, and a null lexicon array leaves userDictionary null.
     */
    public BackgroundChecker(PropSpellingSession sentry, EditorCommandHandler edCommand, OperationManager operationManager, boolean enabled) {
        _edCommand = edCommand;
        _operationManager = operationManager;
        _operationManager.addOperationChangeListener(this);

        this.sentry = sentry;
        highlightPainter = new ZigZagHighlightPainter(Color.red);
        FileTextLexicon [] userLex = sentry.getUserLexicons();
        if (userLex != null) {
            userDictionary = userLex[0];
        } else {
            userDictionary = null;
        }

        _displayEnabled = enabled;

        if (enabled) {
            log.debug("Starting spell checking.");
            // The enabled flag controls both whether highlights are displayed and whether
            // listener-driven checking starts.
            resume();
        }
    }

    /**
     * Entries hidden by hide() have length 0 and are skipped. Repeated misspellings collapse into
     * one entry in the returned HashSet.
     */
    public synchronized Set getMisspeltWords() {
        Set words = new HashSet();

        for (Iterator iter = _misspelledWords.iterator(); iter.hasNext();){
            BackgroundChecker.MisspelledWord word = (BackgroundChecker.MisspelledWord) iter.next();
            if (word.len > 0) {
                words.add(word.getWord());
            }
        }

        return words;
    }

    public void setSpellCheckComponent(JTextComponent comp) {
        _component = comp;
        // Attaches all three listeners to the new component. Any previously set component keeps
        // its listeners.
        comp.getDocument().addDocumentListener(this);
        comp.addCaretListener(this);
        comp.addFocusListener(this);
    }

    public void removeSpellCheckComponent(JTextComponent comp) {
        comp.getDocument().removeDocumentListener(this);
        comp.removeCaretListener(this);
        comp.removeFocusListener(this);
        _component = null;
    }

    /**
     * Each entry is removed from the list at once, but hide() defers the actual highlight removal
     * to the event dispatch thread.
     */
    public synchronized void removeHighlights() {
        for (Iterator i = _misspelledWords.iterator(); i.hasNext();) {
            BackgroundChecker.MisspelledWord word = (BackgroundChecker.MisspelledWord) i.next();
            word.hide();
            i.remove();
        }
    }

    public void focusGained(FocusEvent e) {
        // Retargets checking to whichever component gained focus, so a single checker can follow
        // focus between components that share it.
        _component = (JTextComponent)e.getComponent();
        caretPos = _component.getCaretPosition();
    }

    public void focusLost(FocusEvent e) {
        if (!_checking) {
            return;
        }
        if (_component != null) {
            // Marks two characters around the caret (caret 10 gives 9..11) with
            // ignoreCaretPosition true, so a word still being typed is flagged once focus leaves.
            markRangeAsDirty(caretPos - 1, 2, true);
        }
    }

    /**
     * Marks one character dirty at each non-overlapping occurrence of word, including occurrences
     * inside longer words. For example, "teh" in "teh tehteh" is found at 0, 4 and 7.
     */
    protected void recheckAll(String word) {
        String text = null;
        try {
            text = _component.getDocument().getText(0, _component.getDocument().getLength());
        } catch (BadLocationException e) {
            log.error(e);
            return;
        }
        for (int i = text.indexOf(word); i >= 0; i = text.indexOf(word, i + word.length())) {
            markRangeAsDirty(i, 1, false);
        }
    }

    /**
     * If offset falls inside an existing entry, that entry is moved and resized instead of being
     * duplicated. For example, an entry at 5 with length 4 (5..8) and a new word "cat" at 7 become
     * one entry at 7 with length 3.
     */
    public synchronized void addMisspelledWord(String word, int offset) throws BadLocationException {
        for (Enumeration e = _misspelledWords.elements(); e.hasMoreElements(); ) {
            BackgroundChecker.MisspelledWord mw = (BackgroundChecker.MisspelledWord)e.nextElement();
            if (offset >= mw.getOffset() && offset < mw.getOffset() + mw.getLen()) {
                // setOffset swaps the Position first so that setLen's highlight update uses the
                // new start.
                mw.setOffset(offset);
                mw.setLen(word.length());
                return;
            }

        }
        BackgroundChecker.MisspelledWord mw = new BackgroundChecker.MisspelledWord(word, offset);
        _misspelledWords.addElement(mw);
    }


    /**
     * Fills the popup menu with replacement suggestions for the word at the
     * given coordinates, inserting entries from position 0.  Returns false
     * without adding anything if there is no word at that location.
     */
    public boolean fillPopupMenu(JTextComponent component, JPopupMenu menu, int x, int y, int maxSuggestions, String ignoreAllLabel, String addLabel, String noSuggestionsLabel) {
        TextUI ui = component.getUI();
        Point pt = new Point(x, y);
        // Turns the click point into a document offset. getWordAt then returns the start of the
        // word there, or a negative value when there is no word.
        int offset = ui.viewToModel(component, pt);

        StringBuffer word = new StringBuffer();
        int wordStartPos = BackgroundSpellingUtils.getWordAt(component.getDocument(), offset, word);
        if (wordStartPos < 0) {
            return false;
        }

        // Asks the session for at most maxSuggestions suggestions, using its own minimum depth and
        // comparator.
        SuggestionSet suggestions = new SuggestionSet(maxSuggestions);
        sentry.suggest(word.toString(), sentry.getMinSuggestDepth(), sentry.getComparator(), suggestions);
        int pos = 0;
        if (suggestions.size() > 0) {
            for (int i = 0; i < suggestions.size(); i++) {
                // Each replace action captures the word start and length at the moment the menu is
                // built.
                Action action = new ReplaceWordAction(suggestions.wordAt(i), wordStartPos, word.length());
                JMenuItem menuItem = new JMenuItem(action);
                menuItem.putClientProperty("spellCheckEntry", "true");
                // Inserting at an increasing pos places the items above any existing menu content
                // in this order: suggestions, separator, ignore-all, add, separator. The client
                // property lets callers pick these entries out later.
                menu.add(menuItem, pos);
                pos++;
            }

            JPopupMenu.Separator sep = new JPopupMenu.Separator();
            sep.putClientProperty("spellCheckEntry", "true");
            menu.add(sep, pos);
            pos++;
        } else if (noSuggestionsLabel != null) {
            JMenuItem item = new JMenuItem(noSuggestionsLabel);
            item.setEnabled(false);
            menu.add(item, pos);
            pos++;
            JPopupMenu.Separator sep = new JPopupMenu.Separator();
            sep.putClientProperty("spellCheckEntry", "true");
            menu.add(sep, pos);
            pos++;
        }

        if (ignoreAllLabel != null) {
            // The ignore-all and add actions receive the clicked offset, not wordStartPos; the
            // word is resolved again from that offset.
            Action ignoreAllAction = createIgnoreAllAction(component, ignoreAllLabel, offset);
            JMenuItem item = new JMenuItem(ignoreAllAction);
            item.putClientProperty("spellCheckEntry", "true");
            menu.add(item, pos);
            pos++;
        }

        if (addLabel != null) {
            Action action = createAddWordAction(component, addLabel, offset);
            JMenuItem item = new JMenuItem(action);
            item.putClientProperty("spellCheckEntry", "true");
            menu.add(item, pos);
            pos++;

            JPopupMenu.Separator sep = new JPopupMenu.Separator();
            sep.putClientProperty("spellCheckEntry", "true");
            menu.add(sep, pos);
            pos++;
        }
        return true;
    }

    AddWordAction createAddWordAction(JTextComponent component, String addLabel, int offset) {
        return new AddWordAction(addLabel, getWordExcludingRemovedPortions(component, offset));
    }

    IgnoreAllAction createIgnoreAllAction(JTextComponent component, String ignoreAllLabel, int offset) {
        return new IgnoreAllAction(ignoreAllLabel, getWordExcludingRemovedPortions(component, offset));
    }

    /**
     * offset is replaced by the start of the word, and the operation manager then strips the
     * portions of the word that it records as removed.
     */
    private String getWordExcludingRemovedPortions(JTextComponent component, int offset) {
        StringBuffer word = new StringBuffer();
        offset = BackgroundSpellingUtils.getWordAt(component.getDocument(), offset, word);
        String wordToIgnore = _operationManager.excludeRemovedWords(offset, word.toString());
        return wordToIgnore;
    }

    public boolean isInMisspelledWord(JTextComponent component, Point pt) {
        if (component == null) {
            return false;
        }

        TextUI ui = component.getUI();
        // Converts the point to a model offset and tests it as a zero-width range.
        int offset = ui.viewToModel(component, pt);
        return (isInMisspelledWord(offset));
    }

    public void recheckAll() {
        int oldCaretPos = caretPos;
        caretPos = _component.getCaretPosition();
        String text = null;

        // Clears every entry before scanning the whole text from 0. It passes no existing errors
        // and a caret of -1, so every misspelling found is recorded.
        removeHighlights();

        try {
            text = _component.getDocument().getText(0, _component.getDocument().getLength());

            recheckFromParser(text, 0, Collections.EMPTY_LIST, -1);
        } catch (BadLocationException e) {
            log.error("Failed to recheck component text.", e);
        }

        caretPos = oldCaretPos;
    }

    /**
     * Iterator offsets are relative to text, so startFrom is added to get document offsets. A
     * newly found word that contains caretPos is skipped: with caret 12, "teh" at 10 (10..13) is
     * skipped unless it was already an error.
     */
    void recheckFromParser(String text, int startFrom, Collection existingErrors, int caretPos) throws BadLocationException {
        SpellingIterator iterator = getSpellingIterator(text, startFrom);

        while (thereAreMisspeltWords(iterator)) {
            int startWord = iterator.getOffset() + startFrom;
            String word = iterator.getWord();

            // A new error under the caret is not flagged yet; existing errors are kept.
            if (
                    isExistingError(startWord, existingErrors) ||
                            (caretPos < startWord || caretPos > startWord + word.length())
                    ) {
                // A failure to create the positions for one word is logged at debug level and
                // scanning continues.
                try {
                    addMisspelledWord(word, startWord);
                } catch (BadLocationException e) {
                    log.debug("An error occurred while adding a highlight.");
                }
            }
        }
    }

    private boolean thereAreMisspeltWords(SpellingIterator iterator) {
        // next() both advances the iterator and reports whether another misspelt word was found.
        return iterator.next();
    }

    public SpellingIterator getSpellingIterator(String text, int startFrom) {
        return new SpellingRangeIterator(startFrom, text, new SentrySpellingDictionary(sentry), _operationManager);
    }

    /**
     * The end is inclusive, so an error at 5 with length 3 matches offsets 5 through 8.
     */
    private boolean isExistingError(int offset, Collection existingErrors) {
        for (Iterator i = existingErrors.iterator(); i.hasNext();) {
            MisspelledWord mw = (MisspelledWord) i.next();
            if (mw.getOffset() <= offset && mw.getOffset() + mw.getLen() >= offset) {
                return true;
            }

        }

        return false;

    }

    boolean isInRemoveOperation(int start, int end) {
        return _operationManager.isRemoved(start, end);
    }

    /**
     * Uses a half-open range and removes only the first entry that contains offset.
     */
    public synchronized void removeMisspelledWord(int offset) {
        for (Enumeration e = _misspelledWords.elements(); e.hasMoreElements(); ) {
            BackgroundChecker.MisspelledWord mw = (BackgroundChecker.MisspelledWord)e.nextElement();
            int o = mw.getOffset();
            int len = mw.getLen();
            if (offset >= o && offset < o + len) {
                mw.hide();
                _misspelledWords.removeElement(mw);
                break;
            }
        }
    }

    public void removeUpdate(DocumentEvent ev) {
        scheduleRecheck(ev);
    }

    public void insertUpdate(DocumentEvent ev) {
        scheduleRecheck(ev);
    }

    public void changedUpdate(DocumentEvent ev) {
        scheduleRecheck(ev);
    }

    /**
     * Edits are ignored while checking is stopped. Otherwise the edit's offset and length become
     * the dirty range; for a removal, the length counts the characters that were removed.
     */
    private void scheduleRecheck(DocumentEvent ev) {
        if (!_checking) {
            return;
        }

        int start = ev.getOffset();
        int length = ev.getLength();
        markRangeAsDirty(start, length, false);
    }

    /**
     * Ranges that start at or past the document length are dropped. Each existing range that
     * combine() merges with the new one is removed, and the widened range is then compared against
     * the entries that follow. With no component set, a full recheck runs instead.
     */
    private void markRangeAsDirty(int start, int length, boolean ignoreCaretPosition) {
        try {
            if (_component != null) {
                if (start < _component.getDocument().getLength()) {
                    Range range = new Range(_component, start, start + length, ignoreCaretPosition);
                    // Locked because the same set is handed to the queued runnable.
                    synchronized(_checkRegions) {
                        for (Iterator i = _checkRegions.iterator(); i.hasNext();) {
                            Range other = (Range) i.next();
                            Range combined = other.combine(range);
                            if (combined != null) {
                                i.remove();
                                range = combined;
                            }
                        }

                        _checkRegions.add(range);
                    }
                }
            } else {
                recheckAll();
                log.debug("Failed to schedule check because a component hasn't been set");
            }
        } catch (BadLocationException e) {
            log.error("Failed to schedule range to be checked.  Rechecking all.", e);
            recheckAll();
        }

        // Queued on every call, even when no range was added, so several calls can queue several
        // runs of the same runnable.
        SwingUtilities.invokeLater(_recheckRegionsAction);
    }

    /**
     * Uses the old caret position before updating it. A move from 10 to 20 marks 9..11 dirty and
     * then stores 20, and events from other components are ignored.
     */
    public void caretUpdate(CaretEvent ev) {
        if (!_checking) {
            return;
        }

        if (ev.getSource() == _component) {
            markRangeAsDirty(caretPos - 1, 2, false);

            caretPos = ev.getDot();
        }
    }


    /**
     * Set the listener to do auto checking.
     */
    public void resume() {
        // Only turns listener-driven marking back on; it does not check the text by itself.
        _checking = true;
    }

    /**
     * Set the listener to NO LONGER do auto checking.
     */
    public void stop() {
        _checking = false;
    }


    /**
     * Finds the first entry that overlaps the inclusive range start..end. An entry at 5 with
     * length 3 (5..7) matches 7..7 but not 8..8.
     */
    protected synchronized MisspelledWord findMisspelledWord(int start, int end) {
        for (Enumeration e = _misspelledWords.elements(); e.hasMoreElements(); ) {
            BackgroundChecker.MisspelledWord word = (BackgroundChecker.MisspelledWord) e.nextElement();
            int o = word.getOffset();
            int len = word.getLen();
            if ((start >= o && start < o + len) ||
                    (end >= o && end < o + len) ||
                    (o >= start && o <= end) ||
                    (o + len - 1 >= start && o + len - 1 <= end)) {

                return word;
            }
        }
        return null;
    }

    protected boolean isInMisspelledWord(int start, int end) {
        return (findMisspelledWord(start, end) != null);
    }

    protected boolean isInMisspelledWord(int offset) {
        return isInMisspelledWord(offset, offset);
    }

    /**
     * For an HTMLPane with an operation, only the operation's affected span is marked dirty; in
     * every other case the whole text is rechecked.
     */
    public void operationChangeEvent(OperationEvent event) {
        Operation operation = event.getOperation();
        if (_component == null) {
            return;
        }
        if (operation != null && _component instanceof HTMLPane) {
            markRangeAsDirty(operation.getStartAffectedRange(), operation.getEndAffectedRange() - operation.getStartAffectedRange(), false);
        } else {
            recheckAll();
        }
    }

    /**
     * Removes and hides the misspelt words that start or end within the range,
     * as well as any that extend past the end of the document.
     */
    synchronized List removeMisspelledWordsInRange(int start, int end, int documentLength) {
        List removedWords = new LinkedList();
        for (Iterator i = _misspelledWords.iterator(); i.hasNext();) {
            MisspelledWord mw = (MisspelledWord) i.next();
            int mwEnd = mw.getOffset() + mw.getLen();
            if ((start <= mw.getOffset() && mw.getOffset() < end) || (start < mwEnd && mwEnd < end)) {
                mw.hide();
                removedWords.add(mw);
                i.remove();
                continue;
            }
            // Catches entries whose tracked span has outgrown the current document, for example
            // after text was removed.
            if (mw.getOffset() + mw.getLen() > documentLength) {
                log.debug("Detected spelling error past end of document.  Removing highlight.");
                mw.hide();
                removedWords.add(mw);
                i.remove();
            }
        }
        return removedWords;
    }

    /**
     * Paints a red zig-zag underline, 3 pixels tall, along the bottom of highlighted text instead
     * of a filled background.
     */
    public class ZigZagHighlightPainter extends DefaultHighlighter.DefaultHighlightPainter {
        private final static int zigZagHeight = 3;
        protected Color color;
        private final static boolean UP = true;
        private final static boolean DOWN = false;

        public ZigZagHighlightPainter(Color c) {
            super(c);
            color = c;
            return;
        }

        public ZigZagHighlightPainter() {
            this(Color.red);
            return;
        }
        
        public Color getColor() {
            return color;
        }


        /**
         * On a single line it underlines the union of the start and end rectangles. Across lines
         * it underlines the first line from the start x, each middle line across the full bounds
         * stepping by the first line's height, and the last line from the left bound to the end x.
         */
        public void paint(Graphics g, int start, int end,
                          Shape bounds, JTextComponent component) {

            TextUI ui = component.getUI();
            try {
                Rectangle rStart = ui.modelToView(component, start);
                Rectangle rEnd = ui.modelToView(component, end);
                Rectangle rBounds;
                if (bounds instanceof java.awt.Rectangle) {
                    rBounds = (Rectangle) bounds;
                } else {
                    rBounds = bounds.getBounds();
                }

                int xStart = rStart.x;
                int xEnd = rEnd.x;
                int yStart = rStart.y;
                int yEnd = rEnd.y;
                // The zig-zag baseline sits zigZagHeight pixels above the bottom of each character
                // rectangle, so the wave fits inside the line.
                int yStartBase = yStart + rStart.height - zigZagHeight;
                int yEndBase = yEnd + rEnd.height - zigZagHeight;

                g.setColor(color);
                if (yStart == yEnd) {
                    Rectangle rect = rStart.union(rEnd);
                    xStart = rect.x;
                    xEnd = rect.x + rect.width;
                    zigzag(g, xStart, xEnd, yStartBase);
                } else {
                    zigzag(g, xStart, rBounds.x + rBounds.width - xStart,
                           yStartBase);

                    // Draw the lines between yStart and yEnd.
                    for (int line = yStartBase + 1 + rStart.height; line < yEnd; line += rStart.height) {
                        zigzag(g, rBounds.x, rBounds.x + rBounds.width, line - 1);
                    }

                    // And on the last line.
                    zigzag(g, rBounds.x, xEnd, yEndBase);
                }
            } catch (javax.swing.text.BadLocationException e) {
                log.warn("Error drawing highlight.", e);
            }
        }

        // Colors the Highlighted shape..
        public Shape paintLayer(Graphics g, int offs0, int offs1,
                                Shape bounds, JTextComponent c, View view) {
            Color color = getColor();

            if(color == null)
                g.setColor(c.getSelectionColor());
            else
                g.setColor(color);

            if (offs0 == view.getStartOffset() &&
                offs1 == view.getEndOffset()) {
                // Contained in view, can just use bounds.
                Rectangle alloc;
                if (bounds instanceof Rectangle)
                    alloc = (Rectangle)bounds;
                else
                    alloc = bounds.getBounds();

                zigzag(g, alloc.x, alloc.x + alloc.width,
                      alloc.y + alloc.height - zigZagHeight);

                return alloc;
            } else {
                // Should only render part of View.
                try {
                    // --- determine locations ---
                    Shape shape = view.modelToView(offs0, Position.Bias.Forward, 
                                                   offs1,Position.Bias.Backward,
                                                   bounds);
                    Rectangle r = (shape instanceof Rectangle) ?
                                    (Rectangle)shape : shape.getBounds();

                    // Draws only the portion of the view between offs0 and offs1, aligned to the
                    // bottom of that sub-rectangle.
                    zigzag(g, r.x, r.x + r.width,
                           r.y+r.height-zigZagHeight);


                    return r;
                } catch (BadLocationException e) {
                    // can't render
                }
            }
            // Only if exception
            return null;
        }


        public void setColor(Color c) {
            color = c;
        }


        /**
         * Draws segments up to 2 pixels wide, stepping x by 2 and alternating down and up between
         * y and y+2. For xStart 0 and xEnd 7 it draws (0,y)-(2,y+2), (2,y+2)-(4,y), (4,y)-(6,y+2)
         * and stops at 6.
         */
        protected void zigzag(Graphics g, int xStart, int xEnd, int y) {
            boolean stroke = false;

            int yMax = y + zigZagHeight - 1;

            for (int x = xStart; x < xEnd - 1; ) {
                int x2 = Math.min(x + zigZagHeight - 1, xEnd - 1);
                int dx = x2 - x;
                if (!stroke) {
                    g.drawLine(x, y, x2, y + dx);
                }
                else {
                    g.drawLine(x, yMax, x2, yMax - dx);
                }
                x+=2;
                stroke = !stroke;
            }
        }
    }

    /**
     * Tracks one misspelling through a document Position, so its start follows edits, plus a fixed
     * length and the highlighter tag once one has been added.
     */
    class MisspelledWord {
        protected Position pos;
        protected int len;
        protected Object tag;

        public MisspelledWord(String word, int offset)
                throws BadLocationException {
            // Needs a component at construction. The end Position is captured so that the deferred
            // highlight uses offsets as they stand when it actually runs.
            pos = BackgroundChecker.this._component.getDocument().createPosition(offset);

            final Position endPos = BackgroundChecker.this._component.getDocument().createPosition(offset + word.length());

            // The highlight is added later on the event dispatch thread.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    try {
                        if (_component != null && _displayEnabled) {
                            tag = _component.getHighlighter().addHighlight(pos.getOffset(), endPos.getOffset(),
                                                                  highlightPainter);
                        }
                    } catch (BadLocationException e) {
                        log.debug("An error occurred while adding a highlight.", e);
                        if (tag != null)
                            _component.getHighlighter().removeHighlight(tag);
                    }
                }
            });

            // Set before the queued runnable can run, because invokeLater always runs it on a
            // later event.
            len = word.length();
        }

        public int getLen() {
            return len;
        }

        public int getOffset() {
            return pos.getOffset();
        }

        /**
         * Returns "" when no component is set, and also when the text can't be read; in that case
         * the entry is hidden as well.
         */
        public String getWord() {
            String w = "";
            try {
                if (_component != null) {
                    w = _component.getText(pos.getOffset(), len);
                }
            } catch (BadLocationException e) {
                log.debug("Failed to retrieve word content.  Hiding highlight.", e);
                hide();
            }
            return w;
        }

        /**
         * The length is zeroed at once so getMisspeltWords skips this entry, while removal of the
         * highlight is deferred to the event dispatch thread.
         */
        public void hide() {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    if (tag != null) {
                        if (_component != null) {
                            _component.getHighlighter().removeHighlight(tag);
                        } else {
                            log.debug("Not removing highlight as the component is no longer registered.");
                        }
                    } else  {
                        log.debug("Not removing highlight as no highlight was applied.");
                    }
                }
            });
            len = 0;
        }

        /**
         * Resizes the highlight immediately, but only if the deferred add has already produced a
         * tag.
         */
        public void setLen(int len) throws BadLocationException {
            this.len = len;
            int o = getOffset();
            if (tag != null && _component != null) {
                _component.getHighlighter().changeHighlight(tag, o, o + len);
            }
        }


        /**
         * Replaces the Position only and does not move the highlight; addMisspelledWord calls
         * setLen next so the highlight follows the new start.
         */
        public void setOffset(int offset) throws BadLocationException {
            if (_component != null) {
                pos = _component.getDocument().createPosition(offset);
            }
        }


        public String toString() {
            return "Misspelt word. Start: " + getOffset() + "  Length: " + getLen() + "   Word: " + getWord();
        }
    }

    /**
     * Replaces a word with the menu item's action command, which for a JMenuItem defaults to its
     * label, that is, the suggestion text.
     */
    class ReplaceWordAction extends AbstractAction {
        private int offset;
        private int len;

        public ReplaceWordAction(String word, int offset, int len) {
            super(word);
            this.offset = offset;
            this.len = len;
        }

        public void actionPerformed(ActionEvent e) {
            // The entry is dropped first, and the character attributes at the word start are
            // captured so the inserted text keeps the same formatting.
            removeMisspelledWord(offset);
            AttributeSet attrs = null;
            if (_component.getDocument() instanceof StyledDocument) {
                StyledDocument doc = (StyledDocument)_component.getDocument();
                Element el = doc.getCharacterElement(offset);
                attrs = el.getAttributes();
            }
            try {
                if (_component instanceof HTMLPane) {
                    DocumentModifier modifier = ((HTMLPane) _component).getDocumentModifier();
                    // DocumentModifier.remove takes a start and an end, unlike Document.remove
                    // below, which takes an offset and a length.
                    modifier.remove(offset, offset + len);
                    modifier.insertString(offset, attrs, e.getActionCommand());
                } else {
                    _component.getDocument().remove(offset, len);
                    _component.getDocument().insertString(offset, e.getActionCommand(), attrs);
                }
            } catch (BadLocationException ex) {
                // eat it
            }
        }

    }

    /**
     * Hands the word to the command handler, which owns the custom dictionary.
     */
    class AddWordAction extends AbstractAction {
        String word;

        public AddWordAction(String label, String word) {
            super(label);
            this.word = word;
        }

        public void actionPerformed(ActionEvent e) {
            _edCommand.addCustomDictionaryWord(word);
        }
    }

    class IgnoreAllAction extends AbstractAction {
        String word;

        public IgnoreAllAction(String label, String word) {
            super(label);
            this.word = word;
        }

        public void actionPerformed(ActionEvent e) {
            try {
                // The word goes into the session's temporary lexicon, and a full recheck then
                // clears every occurrence of it; any failure is only logged.
                SpellingLoader.getTempLex(sentry).addWord(word);
                recheckAll();
            } catch (Exception ex) {
                log.error("Can't add " + word + ": " + ex, ex);
            }
        }
    }

    /**
     * Affects only highlights created after this call; existing highlights stay until they are
     * hidden.
     */
    public void setDisplayEnabled(boolean displayEnabled)
    {
        _displayEnabled = displayEnabled;
    }

}
