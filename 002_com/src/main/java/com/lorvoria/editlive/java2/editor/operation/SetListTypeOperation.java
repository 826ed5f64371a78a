package com.lorvoria.editlive.java2.editor.operation;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.lists.model.ListItem;
import com.lorvoria.editlive.java2.editor.lists.model.ListModel;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.SaxUtils;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.text.BadLocationException;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

import org.xml.sax.helpers.AttributesImpl;

public class SetListTypeOperation extends ListOperation {
    private static final Log log = LogFactory.getLog(SetListTypeOperation.class);

    /**
     * The list style type that the selection will be turned into.
     */
    private String _targetListType;

    /**
     * The start number of the list that the selection will become.
     */
    private String _targetListStart;

    public SetListTypeOperation(int startItemRange, int endItemRange, int depthFromContent, HTML.Tag targetListTag, String targetListType, String targetListStart, XMLConfig config) {
        super(config);
        setStartAffectedRange(startItemRange);
        _endOffset = endItemRange;
        setDepthFromContent(depthFromContent);
        _targetListTag = targetListTag;
        _targetListType = targetListType;
        _targetListStart = targetListStart;
    }

    public void doOperation(LorvoriaHTMLDocument htmlDocument) throws BadLocationException {
        try {
            ListModel listModel = buildListModel(htmlDocument);
            // Errors while building the model are only logged, so a failed change leaves the
            // document as it was and no exception is raised.
            performChangesOnModel(htmlDocument, listModel, _targetListTag, _targetListType, _targetListStart);
            listModel.updateDocument();
        } catch (IOException e) {
            log.error("Failed to change list type.", e);
        }
    }

    public void undoOperation(LorvoriaHTMLDocument htmlDocument) throws BadLocationException {
        try {
            ListModel listModel = buildListModel(htmlDocument);
            // Undo performs the same change with the recorded original tag, type and start in
            // place of the target values.
            performChangesOnModel(htmlDocument, listModel, _originalListTag, _originalListType, _originalListStart);
            listModel.updateDocument();
        } catch (IOException e) {
            log.error("Failed to change list type.", e);
        }
    }

    void performChangesOnModel(LorvoriaHTMLDocument htmlDocument, ListModel listModel, HTML.Tag targetListTag, String targetListType, String targetListStart) {
        // Only items at the indent level of the first selected item change; nested lists of other
        // levels inside the selection are left alone.
        int changeItemsAtIndentLevel = -1;
        Collection changeListTypeItems = getSelectedItemsFromModel(htmlDocument, listModel);
        for (Iterator iterator = changeListTypeItems.iterator(); iterator.hasNext();) {
            ListItem listItem = (ListItem)iterator.next();
            if (changeItemsAtIndentLevel == -1)
            	changeItemsAtIndentLevel = listItem.getIndentLevel();
            
            if(changeItemsAtIndentLevel == listItem.getIndentLevel()) {
                // The originals are overwritten for every matching item, so after the loop they
                // hold the values of the last one changed; undo applies them to all items.
                setOriginalListTag(listItem.getListType());
                if (listItem.getListAttributes() != null) {
                    setOriginalListType((String)listItem.getListAttributes().getAttribute(CSS.Attribute.LIST_STYLE_TYPE));
                    setOriginalListStart((String)listItem.getListAttributes().getAttribute(HTML.Attribute.START));
                }
                listItem.setListType(targetListTag, targetListType, targetListStart);
            }
        }
    }

    /**
     * @param document the document.
     * @param refOperation the incoming operation.
     * @param operations extra operations that have been generated - usually as a result of an operation being split.
     * @return the result of the transform.
     */
    public Collection transformInclude(LorvoriaHTMLDocument document, InternalOperation refOperation, boolean refOpIsPriorOp, Collection operations) throws BadLocationException {

        // Only overlapping set-list-type operations that do not just touch this one at an edge are
        // handled here; all others take the general path.
        if (refOperation instanceof SetListTypeOperation && isInMergableRange(refOperation)
            && !isImmediatelyAfter(refOperation) && !isImmediatelyBefore(refOperation)) {
            //ok incoming op is within my range
            return transformIncludeSetListType(refOperation);
        }
        return super.transformInclude(document, refOperation, refOpIsPriorOp, operations);
    }

    /**
     * Adjusts the ranges of this and the incoming set list type operation so they don't overlap.
     */
    private Collection transformIncludeSetListType(Operation operation) {
        // The incoming operation covers all of this one, so this operation grows to its range. For
        // example this 5..10 and incoming 3..12 gives start 3, length 9.
        if (operation.getStartAffectedRange() <= this.getStartAffectedRange()
            && operation.getEndAffectedRange() >= this.getEndAffectedRange()) {
            setStartAffectedRange(operation.getStartAffectedRange());
            setAffectedLength(operation.getEndAffectedRange() - operation.getStartAffectedRange());
            return Collections.singleton(this);
        }

        Collection resultOperations = combineThisWithOperation(operation);

        // On partial overlap the incoming operation is trimmed so that the two ranges no longer
        // share any items.
        if (isOverlappingStart(operation)) {
            ((SetListTypeOperation)operation).setAffectedLength(getStartAffectedRange() - operation.getStartAffectedRange());
        } else if (isOverlappingEnd(operation)) {
            ((SetListTypeOperation)operation).setAffectedLength(operation.getEndAffectedRange() - getEndAffectedRange());
            ((SetListTypeOperation)operation).setStartAffectedRange(getEndAffectedRange());
        } else if (operation.getEndAffectedRange() == getEndAffectedRange()) {
            // Same end, later start: this keeps only the part before the incoming start.
            setAffectedLength(operation.getStartAffectedRange() - getStartAffectedRange());
        } else if (operation.getStartAffectedRange() != this.getStartAffectedRange()){
            // The incoming operation lies strictly inside this one, so the part before it becomes
            // a separate copy and this keeps the part after it.
            final ListOperation leadingSection = createCopyForRange(getStartAffectedRange(), operation.getStartAffectedRange());
            resultOperations.add(leadingSection);
            // Shorthand for this part: moving the start without changing the length shifts the end
            // forward by the same amount.
            setStartAffectedRange(operation.getEndAffectedRange());
        } else {
            //operations start on the same spot.
            setStartAffectedRange(operation.getEndAffectedRange());
        }

        return resultOperations;
    }

    /**
     * Combine the incoming operation into this operation. Same as incoming operation execept for the following:
     * <br>
     * 1. The _originalTag will contain the original tag of the
     * incoming operation, which is the original tag (and original attributes) would have been if this operation had been
     * run on the document instead of the incoming operation.
     * <br>
     * 2. If the two operations are identical, this operation is removed.
     *
     * @param document the document being operated on.
     * @param operation the incoming operation
     * @param extraOperations the collection of other extra operations.
     * @return a collection of other operations that have been created, usually as a result of splitting another operation.
     */
    protected Collection mergeOperation(LorvoriaHTMLDocument document, InternalOperation operation, Collection extraOperations) throws BadLocationException {
        Collection rtn;
        if (isImmediatelyBefore(operation) || isImmediatelyAfter(operation)) {
            rtn = super.mergeOperation(document, operation, extraOperations);
        } else if (operation instanceof ListOperation) {
            rtn = combineThisWithOperation(operation);

            //need to set the original tag and attribute for this operation so undo will work
            ListOperation listOperation = (ListOperation)operation;
            // The incoming operation inherits this one's originals, so undoing it restores the
            // state from before either operation ran.
            listOperation.setOriginalListTag(getOriginalListTag());
            listOperation.setOriginalListType(getOriginalListType());
            listOperation.setOriginalListStart(getOriginalListStart());
            if (isSameRange(listOperation)) {
                // With identical ranges the incoming operation replaces this one fully.
                rtn.remove(this);
            } else if (isAtStart(listOperation)) {
                adjustOffsetsForOperationAtStart(listOperation);
            } else if (isUpToEnd(listOperation)) {
                adjustOffsetsForOperationAtEnd(listOperation);
            } else if (isInMiddle(listOperation)) {
                // This operation is split around the incoming one; the right part is a new copy
                // and this keeps the left part.
                ListOperation rightHalf = createCopyForRange(listOperation.getEndAffectedRange(), getEndAffectedRange());
                rtn.add(rightHalf);
                adjustOffsetsForOperationAtEnd(listOperation);
            } else if (isAcrossEntireOperation(listOperation)) {
                // The incoming operation covers this one and more, so it is cut into three; only
                // the middle part lines up with this range.
                ListOperation leftHalf = listOperation.createCopyForRange(listOperation.getStartAffectedRange(), getStartAffectedRange());
                ListOperation rightHalf = listOperation.createCopyForRange(getEndAffectedRange(), listOperation.getEndAffectedRange());
                listOperation.setStartAffectedRange(getStartAffectedRange());
                listOperation.setAffectedLength(getEndAffectedRange() - getStartAffectedRange());
                rtn = new LinkedList();
                rtn.add(leftHalf);
                rtn.add(listOperation);
                rtn.add(rightHalf);
            } else if (isOverlappingStart(listOperation)) {
                ListOperation leftHalf = listOperation.createCopyForRange(listOperation.getStartAffectedRange(), getStartAffectedRange());
                // The length is set before the start moves, since the length is taken from the old
                // end.
                listOperation.setAffectedLength(listOperation.getEndAffectedRange() - getStartAffectedRange());
                listOperation.setStartAffectedRange(getStartAffectedRange());
                adjustOffsetsForOperationAtStart(listOperation);
                rtn.add(leftHalf);
            } else if (isOverlappingEnd(listOperation)) {
                ListOperation rightHalf = listOperation.createCopyForRange(getEndAffectedRange(), listOperation.getEndAffectedRange());
                // The end is pulled back to this one's end; the start stays where it is.
                listOperation.setAffectedLength(getEndAffectedRange() - listOperation.getStartAffectedRange());
                adjustOffsetsForOperationAtEnd(listOperation);
                rtn.add(rightHalf);
            }

        } else {
            rtn = super.mergeOperation(document, operation, extraOperations);
        }
        return rtn;
    }

    /**
     * Shrinks this operation so it ends where the given operation starts.
     */
    private void adjustOffsetsForOperationAtEnd(ListOperation operation) {
        // Assumes the other operation starts at or after this start, or the length would be
        // negative.
        setAffectedLength(operation.getStartAffectedRange() - getStartAffectedRange());
    }

    /**
     * Moves the start of this operation to where the given operation ends.
     */
    private void adjustOffsetsForOperationAtStart(ListOperation operation) {
        // The length stays the same, so the end moves by the same amount as the start.
        setStartAffectedRange(operation.getEndAffectedRange());
    }

    /**
     * @param startOffset
     * @param endOffset
     * @return a copy of this for the range requested.
     */
    protected ListOperation createCopyForRange(int startOffset, int endOffset) {

        SetListTypeOperation listOperation = new SetListTypeOperation(startOffset, endOffset, getDepthFromContent(),
                                                                      _targetListTag, _targetListType, _targetListStart, _config);
        // Only the original start is copied here; the other shared state is copied by
        // copyCommonAttributesTo.
        listOperation.setOriginalListStart(getOriginalListStart());
        copyCommonAttributesTo(listOperation);
        return listOperation;
    }

    AttributesImpl getDefaultAttributes() {
        AttributesImpl attributesImpl = super.getDefaultAttributes();
        if (getOriginalListStart() != null)
        	SaxUtils.addAttribute(attributesImpl, "originalStartValue", getOriginalListStart());
        return attributesImpl;
    }

    public String getDescription() {
        return Languages.getString(1521);
    }

    public String getElementName() {
        return "setListType";
    }

    public String toString() {
        return "Set List Type (" + getStartAffectedRange() + "," + getEndAffectedRange() + ")";
    }
}
