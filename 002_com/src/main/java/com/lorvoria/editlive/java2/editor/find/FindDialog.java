/*
 * Swing dialog that finds and replaces text in a text component, driving one shared Find object
 * that keeps the search position between clicks. Find Next reloads the document text and loops
 * over matches, skipping those that overlap a tracked remove operation, cross a non-content HTML
 * element or fail the whole-word test. It selects and scrolls to the first match left; if none is
 * left, it moves to the next field or reports not found and resets. Replace swaps the selection
 * when it equals the find text and searches again, and Replace All repeats this until a search
 * leaves no selection.
 */
package com.lorvoria.editlive.java2.editor.find;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorEventBroadcaster;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.java2.editor.caret.ECaret;
import com.lorvoria.editlive.java2.editor.operation.Operation;
import com.lorvoria.editlive.java2.editor.operation.OperationManager;
import com.lorvoria.editlive.java2.editor.operation.RemoveOperation;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.guiutils.DialogLayoutUtils;
import com.lorvoria.editlive.util.guiutils.JComponentFactory;
import com.lorvoria.editlive.util.guiutils.UIUtils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

public class FindDialog extends JDialog {

    /**
     * Shared across every button press, so its last searched index is what lets repeated Find Next
     * clicks continue down the document.
     */
    Find _find = new Find();

    private static final Log log = LogFactory.getLog("com.lorvoria.editlive.java2.editor.find.FindDialog");

    private JLabel findLabel = new JLabel();

    private JLabel replaceLabel = new JLabel();

    JTextField findText = JComponentFactory.createTextField();

    private JTextField replaceText = JComponentFactory.createTextField();

    private JButton findNextBtn = new JButton();

    private JButton replaceBtn = new JButton();

    private JButton replaceAllBtn = new JButton();

    private JButton cancelBtn = new JButton();

    private JCheckBox matchCaseCheckBox = new JCheckBox();

    private JCheckBox wholeWordCheckBox = new JCheckBox();

    // The text component currently being searched
    public JTextComponent _currentField;

    Document _currentDoc;

    DocumentModifier _documentModifier;

    /**
     * Fields searched in turn; both constructors pass a one-element array.
     */
    private JTextComponent[] _fields;

    private int _currentFieldIndex = 0;

    private boolean wholeWord = false;

    private boolean matchCase = false;

    /**
     * Compared with the Find object's search string, which is lowercased when case is ignored, so
     * retyping the same text in another case does not restart the search.
     */
    private String _oldSearchString = "";

    private ActionListener cancelListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            cancelBtn_actionPerformed(e);
        }
    };

    /**
     * Replace All clears this so its final, failing search shows no not-found message; each
     * not-found resets it to true.
     */
    private boolean bShowNotFound = true;

    private OperationManager _operationManager;

    private EditorEventBroadcaster _edCommand;

    public FindDialog(EditorEventBroadcaster edCommand, Dialog parent, JTextComponent pane,
            OperationManager operationManager, DocumentModifier modifier) {
        super(parent);
        // Must run before jbInit, since it sets the current field and document that the search
        // methods read.
        initFindDialog(edCommand, new JTextComponent[] { pane }, operationManager, modifier);
        jbInit(parent);
    }

    public FindDialog(EditorEventBroadcaster edCommand, Frame parent, JTextComponent pane,
            OperationManager operationManager, DocumentModifier modifier) {
        super(parent);
        initFindDialog(edCommand, new JTextComponent[] { pane }, operationManager, modifier);
        jbInit(parent);
    }

    private void initFindDialog(EditorEventBroadcaster edCommand, JTextComponent[] fields,
            OperationManager operationManager, DocumentModifier modifier) {
        _operationManager = operationManager;

        UIUtils.registerEscape(this, cancelListener);

        this._edCommand = edCommand;
        this._fields = fields;
        // Sets _currentField and _currentDoc as a side effect, which initializeNewSearch needs
        // before any search runs.
        setCurrentFieldIndex(0);
        this._documentModifier = modifier;
    }

    private void jbInit(Component parent) {
        setTitle(Languages.getString(272));
        setResizable(false);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                cancelBtn_actionPerformed(null);
            }
        });

        //================= Create and Configure Buttons ===========================//

        findLabel.setText(Languages.getString(335));
        replaceLabel.setText(Languages.getString(334));

        findText.setNextFocusableComponent(replaceText);
        replaceText.setNextFocusableComponent(matchCaseCheckBox);

        findNextBtn.setNextFocusableComponent(cancelBtn);
        findNextBtn.setText(Languages.getString(69));
        findNextBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                findNextBtn_actionPerformed(e);
            }
        });

        cancelBtn.setNextFocusableComponent(findText);
        cancelBtn.setText(Languages.getString(29));
        cancelBtn.addActionListener(cancelListener);

        replaceBtn.setNextFocusableComponent(replaceAllBtn);
        replaceBtn.setText(Languages.getString(336));
        replaceBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                replaceBtn_actionPerformed(e);
            }
        });

        replaceAllBtn.setNextFocusableComponent(findNextBtn);
        replaceAllBtn.setText(Languages.getString(337));
        replaceAllBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                replaceAllBtn_actionPerformed(e);
            }
        });

        JComponent[] btnArray = new JComponent[] {replaceBtn, replaceAllBtn, findNextBtn, cancelBtn};
        UIUtils.setPrefSize(btnArray, UIUtils.BUTTON_SIZE, true, true);


        matchCaseCheckBox.setNextFocusableComponent(wholeWordCheckBox);
        matchCaseCheckBox.setText(Languages.getString(110));
        matchCaseCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                matchCaseCheckBox_actionPerformed(e);
            }
        });

        wholeWordCheckBox.setNextFocusableComponent(replaceBtn);
        wholeWordCheckBox.setText(Languages.getString(259));
        wholeWordCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                wholeWordCheckBox_actionPerformed(e);
            }
        });

        findText.addCaretListener(new CaretListener() {
            public void caretUpdate(CaretEvent e) {
                findText_caretUpdate(e);
            }
        });

        // Set up the defaults
        findNextBtn.setDefaultCapable(true);
        // The three action buttons start disabled; findText_caretUpdate enables them once the find
        // field has text.
        findNextBtn.setEnabled(false);
        replaceBtn.setEnabled(false);
        replaceAllBtn.setEnabled(false);
        getRootPane().setDefaultButton(findNextBtn);

        //================= Create Main Layout and Set Button Placement ===========================//

        Container contentPane = getContentPane();
        contentPane.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();

        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.insets.top = 12;
        gbc.insets.left = 20;
        gbc.insets.right = 6;
        contentPane.add(findLabel, gbc);
        DialogLayoutUtils.layoutX1WidthRemainderAnchorCenterFillHorizontalLeft0Right20(gbc, contentPane, findText);

        gbc.gridwidth = 1;
        gbc.weightx = 0;
        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets.left = 20;
        gbc.insets.right = 6;
        contentPane.add(replaceLabel, gbc);

        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weightx = 1;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets.left = 0;
        gbc.insets.right = 20;
        contentPane.add(replaceText, gbc);
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.insets.left = 20;
        contentPane.add(matchCaseCheckBox, gbc);
        gbc.insets.top = 6;
        contentPane.add(wholeWordCheckBox, gbc);

        gbc.gridwidth = 1;
        gbc.weightx = 0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.LINE_END;
        gbc.insets.top = 12;
        gbc.insets.bottom = 20;
        gbc.insets.right = 0;
        contentPane.add(replaceBtn, gbc);
        gbc.insets.left = 12;
        contentPane.add(replaceAllBtn, gbc);
        contentPane.add(findNextBtn, gbc);
        gbc.gridwidth = GridBagConstraints.RELATIVE;
        gbc.weightx = 1;
        gbc.insets.right = 20;
        contentPane.add(cancelBtn, gbc);

        pack();
        setLocationRelativeTo(parent);
        UIUtils.setComponentOrientation(this);

        setNames();
    }

    private void setNames() {
        findText.setName("findText");
        replaceText.setName("replaceText");
        findNextBtn.setName("findNextBtn");
        replaceBtn.setName("replaceBtn");
        replaceAllBtn.setName("replaceAllBtn");
        cancelBtn.setName("cancelBtn");
        matchCaseCheckBox.setName("matchCaseCheckBox");
        wholeWordCheckBox.setName("wholeWordCheckBox");
    }

    void findNextBtn_actionPerformed(ActionEvent e) {
        boolean doSearch = true;
        // Selecting the find text lets the user type a new term straight over it when focus
        // returns.
        findText.selectAll();

        _find.setMatchCase(matchCase);
        _find.setWholeWord(wholeWord);
        _find.setSearchString(findText.getText());
        _find.setLocation(0);

        // A changed search string restarts from the document start; an unchanged one continues
        // from the saved index.
        if (newSearch(_find.getSearchString())) {
            initializeNewSearch(_find.getSearchString());
        }

        // The text is reloaded on every click so edits made since the last search are seen. It is
        // read from offset 0, so string indices equal document offsets.
        _find.setSearchDocument(tryGetSearchDoc());

        while (doSearch) {
            _find.findNext();

            if (_find.found()) {
                // A match overlapping a tracked remove operation is skipped. The start moves
                // forward by the search-string length and the loop tries again.
                if (!hasNoRemoveOperationsWithinRange(_find.getLocation(), _find.getLocation()
                        + _find.getSearchStringLength())) {
                    _find.setLastIndexSearchedTo(_find.getLastIndexSearchedTo() + _find.getSearchStringLength());
                    continue;
                }

                // In an HTML document, every offset of the match must belong to a CONTENT element.
                // If any offset falls in another element, the index moves past the match and the
                // search continues.
                if (_currentDoc instanceof HTMLDocument) {
                    boolean includesBr = false;
                    for (int i = _find.getLocation(); i < _find.getLocation() + _find.getSearchStringLength()
                            && i < _find.getSearchDocumentLength(); i++) {

                        Element charEl = ((HTMLDocument) _currentDoc).getCharacterElement(i);

                        if (ElementUtils.getTag(charEl) != HTML.Tag.CONTENT) {
                            includesBr = true;
                            _find.updateSearchIndex();
                            break;
                        }
                    }
                    if (includesBr) {
                        continue;
                    }
                }
                // A match rejected as a whole word still moves the index forward, so the loop
                // reaches the next occurrence.
                if (_find.isWordFound()) {
                    selectRange(_find.getLocation(), _find.getSearchStringLength());
                    doSearch = false;
                }
            }
            else {
                // When no match is left, the next field is searched from its start. After the last
                // field, the search resets to field 0 and index 0, so the next click wraps around.
                if (thereIsMoreThanOneDocumentToSearchELX()) {
                    setCurrentFieldIndex(getCurrentFieldIndex() + 1);
                    _find.setSearchDocument(tryGetSearchDoc());
                    _find.setLastIndexSearchedTo(0);
                }
                else {
                    doSearch = false;
                    _find.setLastIndexSearchedTo(0);
                    setCurrentFieldIndex(0);
                    if (bShowNotFound) {
                        UIUtils.showMessage(this, Languages.getString(64), "EditLive!");
                    }
                    bShowNotFound = true;
                }
            }
        }
        focusFind();
    }

    private boolean thereIsMoreThanOneDocumentToSearchELX() {
        // With the single field the constructors supply, this is always false.
        return getCurrentFieldIndex() + 1 < _fields.length;
    }

    private boolean newSearch(String searchString) {
        return !searchString.equals(_oldSearchString);
    }

    /**
     * For an LorvoriaHTMLDocument the search starts at the body element, so text before the body is
     * not searched.
     */
    private void initializeNewSearch(String searchString) {
        // Recording the string here is what makes later clicks with the same text continue rather
        // than restart.
        _oldSearchString = searchString;

        int offset;
        if (_currentDoc instanceof LorvoriaHTMLDocument) {
            Element body = ElementUtils.getBodyElement((LorvoriaHTMLDocument) _currentDoc);
            offset = body.getStartOffset();
        }
        else {
            offset = _currentDoc.getStartPosition().getOffset();
        }

        _find.setLastIndexSearchedTo(offset);
        // Collapses any selection to the start offset so the first match found is the one that
        // gets selected.
        _currentField.setCaretPosition(offset);
        _currentField.setSelectionStart(offset);
        _currentField.setSelectionEnd(offset);
    }

    /**
     * Returns false as soon as any operation in the range is a RemoveOperation; an empty range
     * returns true.
     */
    boolean hasNoRemoveOperationsWithinRange(int startOffset, int endOffset) {
        Collection operationsInRange = _operationManager.getOperationsInRange(startOffset, endOffset);
        Iterator operationsIterator = operationsInRange.iterator();

        while (operationsIterator.hasNext()) {
            Operation operation = (Operation) operationsIterator.next();

            if (operation instanceof RemoveOperation)
                return false;
        }

        return true;
    }

    /**
     * Also refreshes _currentDoc from the current field. On any exception it shows the message and
     * returns an empty string, so the search then finds nothing.
     */
    private String tryGetSearchDoc() {
        String searchDoc = "";

        try {
            _currentDoc = _currentField.getDocument();

            searchDoc = _currentDoc.getText(0, _currentDoc.getLength());

        }
        catch (Exception exp) {
            JOptionPane.showMessageDialog(this, exp.toString());
        }

        return searchDoc;
    }

    public void setVisible(boolean visible) {
        if (visible)
            focusFind();
        super.setVisible(visible);
    }

    /**
     * Deferred with invokeLater so the focus request runs after the events already queued, such as
     * the dialog becoming visible.
     */
    private void focusFind() {
        // Request focus once pending events have been processed
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                findText.requestFocus();
            }
        });
    }

    /**
     * Scrolls both the field and its parent so the match is shown; the parent is cast to
     * JComponent. A failed modelToView is only logged, and the selection stays.
     */
    void selectRange(int startOffset, int length) {
        _currentField.setSelectionStart(startOffset);
        _currentField.setSelectionEnd(startOffset + length);
        try {
            Rectangle rect = _currentField.modelToView(startOffset);
            _currentField.scrollRectToVisible(rect);
            JComponent parent = (JComponent) _currentField.getParent();
            if (parent != null)
                parent.scrollRectToVisible(SwingUtilities.convertRectangle(_currentField, rect, parent));
        }
        catch (BadLocationException e) {
            log.warn("Failed to scroll to show found text.",e );
        }
        _currentField.repaint();
    }

    /**
     * Sends the field's whole current text as an undo snapshot, so one undo covers every
     * replacement that follows.
     */
    private void addUndo() {
        if (_edCommand != null) {
            _edCommand.broadcastEditorEvent(new TextEvent(_currentField, TextEvent.ADD_UNDO, _currentField
                    .getText(), 0));
        }
    }

    /**
     * Replaces only when the selection equals the find text ignoring case, whatever the match-case
     * setting. An undo snapshot is taken only when an event is passed. A new search always
     * follows, so the next match becomes the selection.
     */
    void replaceBtn_actionPerformed(ActionEvent e) {
        String selectedText = Find.convertNonBreakingSpacesToSpaces(_currentField.getSelectedText());
        String findTextString = Find.convertNonBreakingSpacesToSpaces(findText.getText());

        if (_currentField.getSelectedText() != null && selectedText.equalsIgnoreCase(findTextString)) {
            _find.setSearchDocument(tryGetSearchDoc());
            if (e != null) {
                addUndo();
            }
            replaceText();
        }
        // A non-null event keeps the not-found message shown, since that flag is only cleared by
        // Replace All.
        findNextBtn_actionPerformed(new ActionEvent(this, 0, ""));
    }

    /**
     * Takes one undo snapshot and selects the first match. It then replaces and re-searches until
     * a search leaves no selection. The comparison text is captured once before the loop.
     */
    void replaceAllBtn_actionPerformed(ActionEvent e) {
        addUndo();
        findNextBtn_actionPerformed(null);

        int searchIndex = _find.getLastIndexSearchedTo();
        int instancesReplaced = 0;

        String selectedText = Find.convertNonBreakingSpacesToSpaces(_currentField.getSelectedText());
        String findTextString = Find.convertNonBreakingSpacesToSpaces(findText.getText());

        while (_currentField.getSelectedText() != null && selectedText.equalsIgnoreCase(findTextString)) {
            searchIndex = findAndReplaceNextInstanceOfFind(searchIndex);

            // A replacement is counted only while the HTML document reports itself enabled; other
            // fields always count.
            if (isDocumentEnabled()) {
                instancesReplaced++;
            }
        }
        UIUtils.showMessage(this, Languages.getString(1586, Integer.toString(instancesReplaced)));
    }

    /**
     * Any HTMLPane's document is cast to LorvoriaHTMLDocument to read its enabled state.
     */
    boolean isDocumentEnabled() {
        boolean isEnabled = true;

        if (_currentField instanceof HTMLPane) {
            Document document = ((HTMLPane) _currentField).getDocument();
            isEnabled = ((LorvoriaHTMLDocument) document).isEnabled();
        }

        return isEnabled;
    }

    private int findAndReplaceNextInstanceOfFind(int originalSearchIndex) {
        // Clears the flag so the last, failing search of Replace All stays silent.
        bShowNotFound = false;
        replaceText();
        findNextBtn_actionPerformed(null);
        return _find.getLastIndexSearchedTo();
    }


    private void replaceText() {
        String selectedText = _currentField.getSelectedText();
        int startOffset = _currentField.getSelectionStart();

        String replacementText = Find.convertNonBreakingSpacesToSpaces(replaceText.getText());
        // Applies the casing of the matched original text, e.g. replacing 'Cat' with "dog" inserts
        // "Dog".
        replacementText = _find.getReplacementString(replacementText);

        // When the selection is exactly one character element carrying a link, it is rebuilt with
        // the same attributes so the text stays inside the hyperlink.
        AttributeSet originalAttributeSet = getAttributeSetWhenReplacedStringIsCompleteHyperlinkString();

        if (originalAttributeSet != null) {
            replaceWholeContentOfHyperlink(startOffset, replacementText, originalAttributeSet);
        }
        else {
            _currentField.replaceSelection(replacementText);
        }

        // Must follow the replacement, since the saved index still refers to offsets from before
        // the edit.
        updateSearchIndex(selectedText, replacementText);
    }

    private AttributeSet getAttributeSetWhenReplacedStringIsCompleteHyperlinkString() {
        AttributeSet originalAttributeSet = null;

        // Any JTextPane is cast to LorvoriaHTMLDocument here, so other document types would throw
        // ClassCastException.
        if (_currentField instanceof JTextPane) {
            LorvoriaHTMLDocument document = (LorvoriaHTMLDocument) ((JTextPane) _currentField).getDocument();
            // The selection counts as the whole link text only when this element starts and ends
            // exactly at the selection bounds.
            Element originally = document.getCharacterElement(_currentField.getSelectionStart());

            if (originally.getStartOffset() == _currentField.getSelectionStart()
                    && originally.getEndOffset() == _currentField.getSelectionEnd()) {
                AttributeSet attributes = originally.getAttributes();
                AttributeSet hrefAttributes = (AttributeSet) attributes.getAttribute(HTML.Tag.A);
                if (hrefAttributes != null) {
                    originalAttributeSet = attributes;
                }
            }
        }

        return originalAttributeSet;
    }

    private void replaceWholeContentOfHyperlink(int startOffset, String replacementText,
            AttributeSet originalAttributeSet) {
        try {
            // Removes and reinserts through the document modifier with the original attributes,
            // rather than through replaceSelection.
            _documentModifier.remove(startOffset, _currentField.getSelectionEnd());
            _documentModifier.insertString(startOffset, originalAttributeSet, replacementText);
        }
        catch (BadLocationException e) {
            e.printStackTrace();
        }
    }

    private void updateSearchIndex(String selectedText, String replacementText) {
        // Shifts the index by the change in length. For example, "cat" at 7 has an index of 10;
        // replaced by "horse", that becomes 10 - (3 - 5) = 12, the end of the inserted text.
        _find.setLastIndexSearchedTo(_find.getLastIndexSearchedTo() - (selectedText.length() - replacementText.length()));
        updateSearchIndexIfTrackChangeEnabled();
    }

    private void updateSearchIndexIfTrackChangeEnabled() {
        if (_operationManager.isTrackChangesEnabled()) {
            // With track changes on, the index moves a further find-text length forward; in the
            // example above, from 12 to 15.
            _find.setLastIndexSearchedTo(_find.getLastIndexSearchedTo() + findText.getText().length());
        }
    }

    void cancelBtn_actionPerformed(ActionEvent e) {
        // After disposal, the field's out-of-focus caret is hidden again and focus returns to it.
        dispose();
        if (_currentField != null) {
            setCaretVisibleWhenNotFocussed(false);
            _currentField.requestFocus();
        }
    }

    void wholeWordCheckBox_actionPerformed(ActionEvent e) {
        // The flag is toggled rather than read from the box; it stays in step because both start
        // unchecked.
        wholeWord = !wholeWord;
        resetSelection();
    }

    void matchCaseCheckBox_actionPerformed(ActionEvent e) {
        matchCase = !matchCase;
        resetSelection();
    }

    private void resetSelection() {
        // Setting the index to 0 makes the next search with the same text run again from the start
        // under the new option.
        _find.setLastIndexSearchedTo(0);
        _currentField.setCaretPosition(3);
        _currentField.setSelectionStart(3);
        _currentField.setSelectionEnd(3);
    }

    void findText_caretUpdate(CaretEvent e) {
        // The buttons are enabled exactly when the find field is not empty.
        boolean enable = !findText.getText().equalsIgnoreCase("");
        findNextBtn.setEnabled(enable);
        replaceBtn.setEnabled(enable);
        replaceAllBtn.setEnabled(enable);
    }

    private void setCurrentFieldIndex(int idx) {
        if (_currentField != null) {
            setCaretVisibleWhenNotFocussed(false);
        }
        _currentFieldIndex = idx;
        // Indexing past the array throws, so callers check thereIsMoreThanOneDocumentToSearchELX
        // before advancing.
        _currentField = _fields[_currentFieldIndex];
        _currentDoc = _currentField.getDocument();
        // The previous field's out-of-focus caret is hidden and the new field's is shown, so
        // matches stay visible while the dialog has focus.
        if (_currentField != null) {
            setCaretVisibleWhenNotFocussed(true);
        }
    }

    private int getCurrentFieldIndex() {
        return _currentFieldIndex;
    }

    private void setCaretVisibleWhenNotFocussed(boolean show) {
        // An ECaret gets its show-when-unfocused flag; any other caret has its selection
        // visibility set, with failures only logged.
        Caret caret = _currentField.getCaret();
        if (caret instanceof ECaret) {
            ((ECaret) caret).setShowWhenNotFocussed(show);
        }
        else {
            try {
                caret.setSelectionVisible(show);
            }
            catch (Exception e) {
                log.error("Failed to set caret visibility.", e);
            }
        }
    }
}
