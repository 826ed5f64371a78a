/*
 * Carries out each document edit by building an InternalOperation and handing it to the operation
 * manager while the text pane's tree lock is held; edits are skipped while the
 * LorvoriaHTMLDocument reports itself disabled. An edit transaction pauses tracking and collects
 * each operation in a list. Each operation still runs, but it is removed from the manager right
 * away. When the transaction ends, the list is performed again as one
 * MultipleSetPropertiesOperation. The class also remembers the paragraph added by
 * insertTemporaryParagraph, and every edit routed through performOperation forgets it. setTextPane
 * must be called before any edit, since most methods read the pane's document.
 */
package com.lorvoria.editlive.java2.editor;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.DocumentInfo;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.operation.AdjustCharacterPropertiesOperation;
import com.lorvoria.editlive.java2.editor.operation.AppendHtmlOperation;
import com.lorvoria.editlive.java2.editor.operation.ChangeListItemIndentOperation;
import com.lorvoria.editlive.java2.editor.operation.InsertHtmlOperation;
import com.lorvoria.editlive.java2.editor.operation.InsertStringOperation;
import com.lorvoria.editlive.java2.editor.operation.InternalOperation;
import com.lorvoria.editlive.java2.editor.operation.InternalOperationManager;
import com.lorvoria.editlive.java2.editor.operation.MultipleSetPropertiesOperation;
import com.lorvoria.editlive.java2.editor.operation.Operation;
import com.lorvoria.editlive.java2.editor.operation.OperationManager;
import com.lorvoria.editlive.java2.editor.operation.RemoveElementOperation;
import com.lorvoria.editlive.java2.editor.operation.RemoveOperation;
import com.lorvoria.editlive.java2.editor.operation.SetElementPropertiesOperation;
import com.lorvoria.editlive.java2.editor.operation.SetListTypeOperation;
import com.lorvoria.editlive.java2.editor.spelling.LorvoriaBackgroundChecker;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;

/**
 * A component that performs document modifications and records them as Operations.
 * Once a modification by this class has been commited to the document, all listeners
 * will be notified of the modification. For more information see OperationManagerImpl,
 * AbstractDocumentListener and EUndoableEditListener.
 */
public class DocumentModifierImpl extends DocumentModifier {

    private static final Log log = LogFactory.getLog(DocumentModifierImpl.class);

    /**
     * Must be an InternalOperationManager, because operations are run through a cast to that type.
     */
    private OperationManager _operationManager;

    private JTextPane _textPane;

    private DocumentInfo _docInfo;

    private XMLConfig _config;

    private LorvoriaBackgroundChecker _backgroundChecker;

    /**
     * Non-null only between startElementPropertiesTransaction and endElementPropertiesTransaction;
     * each operation performed in between is appended after it runs.
     */
    private List _transactionList;

    /**
     * While true, each operation is removed from the manager straight after it changes the
     * document, so it is applied but not kept.
     */
    private boolean _trackingPaused;
    /**
     * Cleared by every edit that goes through performOperation, so it only survives until the next
     * edit.
     */
    Element _lastTemporaryParagraph;

    /**
     * While true, getLastTemporaryParagraph returns null even when a valid paragraph is recorded.
     */
    private boolean _ingoreRequestForLastTemporaryParagraph;

    /**
     * The text pane and background checker are not supplied here; they are set through the
     * package-private setters after construction.
     */
    DocumentModifierImpl(OperationManager operationManager, DocumentInfo docInfo, XMLConfig config) {
        _operationManager = operationManager;
        _docInfo = docInfo;
        _config = config;
    }

    void setTextPane(JTextPane textPane) {
        _textPane = textPane;
    }

    void setBackgroundChecker(LorvoriaBackgroundChecker backgroundChecker) {
        _backgroundChecker = backgroundChecker;
    }

    public void insertHtml(int offset, String rawHtml) throws BadLocationException {
        final InternalOperation op;
        // An offset at or before the end inserts in place; a larger offset appends and ignores the
        // offset. Example: with length 10, offset 10 inserts, offset 11 appends.
        if (_textPane.getDocument().getLength() >= offset) {
            op = new InsertHtmlOperation(_textPane, offset, rawHtml, _docInfo, _config);
        } else {
            op = new AppendHtmlOperation(_backgroundChecker, rawHtml, _config);
        }
        performOperation(op);
    }

    public void insertHtml(int offset, String rawHtml, HTML.Tag firstTagToInsert, Element insertIntoElement) throws BadLocationException {
        final InternalOperation op = new InsertHtmlOperation(offset, rawHtml, firstTagToInsert, insertIntoElement, _docInfo, _config);
        performOperation(op);
    }

    public void insertTemporaryParagraph(int offset, Element insertIntoElement) throws BadLocationException {
        insertHtml(offset, "<p>&#160;</p>", HTML.Tag.P, insertIntoElement);
        // Recorded only after the insert, because the insert's performOperation clears this field
        // first.
        _lastTemporaryParagraph = ElementUtils.getChildAtOffset(insertIntoElement, offset);
    }

    public Element getLastTemporaryParagraph() {
        if (!_ingoreRequestForLastTemporaryParagraph && validLastTemporaryParagraph()) {
            return _lastTemporaryParagraph;
        } else {
            return null;
        }
    }

    private boolean validLastTemporaryParagraph() {
        // Valid only while the element spans exactly one character. Example: start 40, end 41 is
        // returned; once text is typed into it, so it spans 40 to 43, null is returned.
        return _lastTemporaryParagraph != null && _lastTemporaryParagraph.getStartOffset() + 1== _lastTemporaryParagraph.getEndOffset();
    }

    public void ignoreRequestForLastTemporaryParagraph(boolean doingNavigation) {
        _ingoreRequestForLastTemporaryParagraph = doingNavigation;
    }

    public void insertString(int rawContentOffset, AttributeSet style, String content) throws BadLocationException {
        final InternalOperation op =
            new InsertStringOperation(rawContentOffset, style, content, _config);
        performOperation(op);
    }

    public boolean remove(int from, int to) throws BadLocationException {
        // On a disabled document nothing is removed and false is returned.
        if (isDocumentEnabled()) {
            Document d = _textPane.getDocument();
            int originalDocumentLength = d.getLength();

            InternalOperation rop = new RemoveOperation(from, to, _docInfo.getCustomTagController().getCustomTags(), _config);
            performOperation(rop);

            int newDocumentLength = d.getLength();
            // Change is judged by length alone, so a remove that leaves the length the same
            // reports false.
            return originalDocumentLength != newDocumentLength;
        }
        return false;
    }

    private boolean isDocumentEnabled() {
        LorvoriaHTMLDocument document = getDocument();
        // A missing document counts as enabled, so operations still go ahead.
        return document == null || document.isEnabled();
    }

    public void remove(Element el) throws BadLocationException {
        InternalOperation op = new RemoveElementOperation(el, _docInfo.getCustomTagController().getCustomTags(), _config);
        performOperation(op);
    }

    public void startElementPropertiesTransaction() {
        // Setting the pause means each operation in the transaction runs but is dropped from the
        // manager; the list is then the only record of it.
        _trackingPaused = true;
        // Calling start again discards any operations collected so far.
        _transactionList = new LinkedList();
    }

    public void endElementPropertiesTransaction() {
        _trackingPaused = false;
        // Tracking resumes even when nothing was collected.
        if (_transactionList != null && _transactionList.size() > 0) {
            try {
                MultipleSetPropertiesOperation op = new MultipleSetPropertiesOperation(_transactionList, _config);
                // Cleared before performing, so the combined operation is not added to a list of
                // its own; tracking is already resumed, so the manager keeps it.
                _transactionList = null;
                performOperation(op);
            }
            catch (BadLocationException e) {
                // The list has already been cleared, so the collected operations are not recorded
                // again after this failure.
                log.error("Failed to set element attributes. Perhaps the element is from a different document?");
            }
        }
    }

    public void setElementAttributes(Element el, AttributeSet newAttrs, Collection newHtmlAttrs) {
        // Nothing is done when both attribute sets are empty, which avoids recording an operation
        // that changes nothing.
        if (newAttrs.getAttributeCount() > 0 || newHtmlAttrs.size() > 0) {
            try {
                SetElementPropertiesOperation op = new SetElementPropertiesOperation(el, newAttrs, newHtmlAttrs, _config);
                performOperation(op);
            }
            catch (BadLocationException e) {
                log.error("Failed to set element attributes. Perhaps the element is from a different document?");
            }
        }
    }

    public void adjustCharacterAttributes(int from, int to, AttributeSet newAttrs, Collection newHtmlAttrs) throws BadLocationException {
        InternalOperation op = new AdjustCharacterPropertiesOperation(from, to, newAttrs, newHtmlAttrs, _config);
        performOperation(op);
    }

    public void adjustCharacterAttributesForElementSelection(Collection elementSelection, AttributeSet newAttrs, Collection newHtmlAttrs) throws BadLocationException {
        Iterator i = elementSelection.iterator();
        while (i.hasNext()) {
            Element td = (Element) i.next();
            // Each element gets its own operation over its full start-to-end range; they are
            // grouped only if a transaction is open.
            adjustCharacterAttributes(td.getStartOffset(), td.getEndOffset(), newAttrs, newHtmlAttrs);
        }
    }

    public void setListType(final int offset, final int length, final int listIndentLevel, final HTML.Tag tag, final String newType, final String start) throws BadLocationException {
        InternalOperation op = new SetListTypeOperation(offset, length, listIndentLevel, tag, newType, start, _config);
        performOperation(op);
    }

    public void changeListItemIndent(final int offset, final int length, final int listIndentLevel, final int delta, final HTML.Tag tag) throws BadLocationException {
        InternalOperation op = new ChangeListItemIndentOperation(offset, length, listIndentLevel, delta, tag, _config);
        performOperation(op);
    }

    public void removeElementAndForgetLastTemporaryParagraphRemovingIt(Element element) throws BadLocationException {
        InternalOperation op = new RemoveElementOperation(element, _docInfo.getCustomTagController().getCustomTags(), _config);
        // Bypasses performOperation so the temporary paragraph reference survives long enough to
        // be compared; it is cleared only when this exact element was removed.
        performOperationWithoutUpdatingTempParagraph(op);
        if (_lastTemporaryParagraph == element) {
            _lastTemporaryParagraph = null;
        }
    }

    private void performOperation(final InternalOperation internalOperation) throws BadLocationException {
        forgetLastTemporaryParagraph();
        performOperationWithoutUpdatingTempParagraph(internalOperation);
    }

    private void performOperationWithoutUpdatingTempParagraph(final InternalOperation internalOperation) throws BadLocationException {
        if (isDocumentEnabled()) {
            LorvoriaHTMLDocument document = getDocument();
            // Serialises the document change against other code that synchronises on the AWT tree
            // lock, such as layout and painting.
            synchronized (_textPane.getTreeLock()) {
                ((InternalOperationManager) _operationManager).performOperation(document, internalOperation);
            }
            // The operation is added only after it has run, so the list holds only operations that
            // were applied.
            if (_transactionList != null) {
                _transactionList.add(internalOperation);
            }

            if (_trackingPaused) {
                //if we have paused tracking we simply remove the operation now.
                removeOperation(internalOperation);
            }
        }
    }

    public void forgetLastTemporaryParagraph() {
        _lastTemporaryParagraph = null;
    }

    private void removeOperation(Operation operation) throws BadLocationException {
        _operationManager.removeOperation(operation);
    }

    private LorvoriaHTMLDocument getDocument() {
        return (LorvoriaHTMLDocument) _textPane.getDocument();
    }

    public void pauseTracking() {
        _trackingPaused = true;
    }

    public void resumeTracking() {
        _trackingPaused = false;
    }

    public OperationManager getOperationManager() {
        return _operationManager;
    }

    public void setOverrideContentEditable(boolean doOverride) {
        // True forces the document enabled; false makes editability follow the current selection
        // range.
        if (doOverride) {
            getDocument().setEnabled(doOverride);
        } else {
            LorvoriaHTMLDocument doc = getDocument();
            int caretOffset = _textPane.getSelectionStart();
            int markOffset = _textPane.getSelectionEnd();
            boolean isContentEditable = doc.isContentEditable(caretOffset, markOffset);
            getDocument().setEnabled(isContentEditable);
        }
    }

    public String excludeRemovedWords(int insertPostion, String insertString) {
        return _operationManager.excludeRemovedWords(insertPostion, insertString);
    }
}
