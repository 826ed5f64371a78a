/*
 * Records a change to the attributes of one element in a Swing HTML document and keeps what it
 * needs to reverse it. The element is found again on each use from a start offset and a depth
 * below its nearest content element. doOperation snapshots the element's old values into the
 * replaced and removed sets before applying the change, and undoOperation reapplies those
 * snapshots and strips the added names. Changes into or out of pre are made by rewriting the
 * element's HTML rather than setting attributes. The transform and merge methods shift offsets and
 * depth, or split and combine operations, when other edits touch the same range. serialize writes
 * the change as SAX elements.
 */
package com.lorvoria.editlive.java2.editor.operation;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLWriter;
import com.lorvoria.editlive.java2.editor.formatting.EmphaticStyleUtils;
import com.lorvoria.editlive.util.SaxUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * The added set, the remove collection and the two snapshot sets together describe one change. The
 * snapshots stay null until doOperation or createCopyForRange fills them, so undo, merge and
 * serialization expect one of those to have run first.
 */
public class SetElementPropertiesOperation extends SetPropertiesOperation {
    private static final Log log = LogFactory.getLog(SetElementPropertiesOperation.class);

    /**
     * This is the depth of the affected element from its nearest Content tag ancestor.
     */
    int _depthFromContent;

    /**
     * Element attributes removed by the operation, which are restored as part of the operation undo.
     */
    MutableAttributeSet _removedAttributes;

    /**
     * Element attributes which need to be replaced as part of the operation undo.
     */
    MutableAttributeSet _replacedAttributes;

    /**
     * Tag of the element the public constructor was given. split only cuts operations whose tag is
     * CONTENT, and serialization skips top-level CSS attributes only for those operations.
     */
    private HTML.Tag _mainElementName;

    private static final Map REMOVE_VECTORS = new HashMap();
    static {
        REMOVE_VECTORS.put(HTML.Tag.B, EmphaticStyleUtils.bold().getRemoveVector());
        REMOVE_VECTORS.put(HTML.Tag.STRONG, EmphaticStyleUtils.bold().getRemoveVector());
        REMOVE_VECTORS.put(HTML.Tag.I, EmphaticStyleUtils.italic().getRemoveVector());
        REMOVE_VECTORS.put(HTML.Tag.EM, EmphaticStyleUtils.italic().getRemoveVector());
    }

    /**
     * Used only by createCopyForRange, which fills the range, depth and snapshot sets itself.
     */
    private SetElementPropertiesOperation(AttributeSet add, Collection remove, XMLConfig config) {
        super(add, remove, config);
    }

    /**
     * Takes the range from the element's bounds: an element spanning 10..25 gives start 10 and
     * length 15. The added set is copied into a new SimpleAttributeSet so later merges can edit it
     * without touching the caller's set. The remove collection is kept by reference.
     */
    public SetElementPropertiesOperation(Element element, AttributeSet add, Collection remove, XMLConfig config) {
        super(add, remove, config);
        _mainElementName = ElementUtils.getTag(element);
        setStartAffectedRange(element.getStartOffset());
        _affectedLength = element.getEndOffset() - element.getStartOffset();
        _add = new SimpleAttributeSet(add);
        _remove = remove;
        // An element not attached to a document leaves the depth at 0.
        if (element.getDocument() != null) {
            _depthFromContent = ElementUtils.getDepthFromContent(element);
        }
    }


    /**
     * The element is looked up again from offset and depth. The snapshot must be taken before the
     * change is applied, since storeOriginalState reads the element's current attributes; in the
     * reverse order the new values would be recorded as the originals.
     */
    public void doOperation(LorvoriaHTMLDocument document) {
        Element element = getAffectedElement(document);
        storeOriginalState(element);
        applyElementChanges(document, element, getAddedAttributes(), _remove);
        setApplied(true);
    }

    /**
     * Builds the values to restore from the removed snapshot plus the replaced snapshot. Replaced
     * values are added second, so they win when both hold a name. Every name this operation added
     * is then removed.
     */
    public void undoOperation(LorvoriaHTMLDocument document) throws BadLocationException {
        ensureOperationHasSingleElement(document);

        final Element affectedElement = getAffectedElement(document);
        MutableAttributeSet add = new SimpleAttributeSet(getRemovedAttributes());
        add.addAttributes(getReplacedAttributes());

        // When the element's current tag is not the one this operation set and the element has
        // children, the tag change is undone on its first child instead. The restore set is
        // emptied, and the name is dropped from the added set so it is left out of the removal
        // list built below.
        if (_replacedAttributes.isDefined(StyleConstants.NameAttribute)) {
            if (ElementUtils.getTag(affectedElement) != ElementUtils.getTag(_add) && ! affectedElement.isLeaf()) {
                applyElementChanges(document, affectedElement.getElement(0), add, Collections.singleton(StyleConstants.NameAttribute));
                add = new SimpleAttributeSet();
                _add.removeAttribute(StyleConstants.NameAttribute);
            } else if (ElementUtils.getTag(_replacedAttributes) == HTML.Tag.P &&
                    _replacedAttributes.getAttributeCount() == 1 &&
                    _removedAttributes.getAttributeCount() == 0 &&
                    ElementUtils.getTag(affectedElement.getParentElement()) == HTML.Tag.LI) {
                // A lone replaced P tag, with nothing removed, inside a list item is restored as
                // IMPLIED. storeAddedAndReplacedValues records an implied element as P, so this
                // reverses that mapping for list-item content.
                add.addAttribute(StyleConstants.NameAttribute, HTML.Tag.IMPLIED);
            }
        }

        Collection remove = getAddedAttributeNamesAsCollection();
        // Skipped when there is nothing to restore and nothing to remove, so no empty change
        // reaches the document.
        if (add.getAttributeCount() > 0 || remove.size() > 0) {
            applyElementChanges(document, affectedElement, add, remove);
        }
    }

    /**
     * Does some last ditch attempts to make sure that the operation has been applied to a single element.
     */
    void ensureOperationHasSingleElement(LorvoriaHTMLDocument document) {
        // Merges the following element at the same depth into the affected one and checks again,
        // until the affected element ends exactly at the recorded range end. Example: range
        // 10..30, element 10..20, next element 20..30; they merge to 10..30 and the recursive call
        // returns.
        final Element affectedElement = getAffectedElement(document);
        int endAffectedRange = getEndAffectedRange();
        if (affectedElement.getEndOffset() == endAffectedRange) {
            //everything is ok.
            return;
        }
        Element next = getAffectedElementAtPoint(document, affectedElement.getEndOffset());
        // If the next element reaches past the range end, merging would cover more than this
        // operation changed. It logs at debug level and leaves the elements as they are.
        if (next.getEndOffset() > endAffectedRange) {
            if (log.isDebugEnabled()) {
                log.debug("Element Properties Operation has been corrupted, Tracked Change will not reject correctly: "+this);
            }
            return;
        }
        document.mergeCharacterElements(affectedElement, next);
        ensureOperationHasSingleElement(document);
    }

    /**
     * Chooses one of three paths. If the added tag is PRE, the whole element is rewritten as pre.
     * If the element is already pre, or an implied element with white-space pre, it is rewritten
     * out of pre using the added set. Otherwise the attributes are set directly. Only the direct
     * path uses the remove collection.
     */
    private void applyElementChanges(LorvoriaHTMLDocument document, Element affectedElement, MutableAttributeSet add,
            Collection remove) {
        if (ElementUtils.getTag(add) == HTML.Tag.PRE) {
            changeToPre(document);
        } else if (isPre(affectedElement) || ElementUtils.getTag(affectedElement) == HTML.Tag.PRE) {
            changeFromPre(document, add);
        } else {
            document.setElementAttributes(affectedElement, add, remove);
        }
    }

    /**
     * Collects the added attribute names, sized to their count; undoOperation uses this set as its
     * removal list.
     */
    Collection getAddedAttributeNamesAsCollection() {
        Collection c = new HashSet(getAddedAttributes().getAttributeCount());
        for (Enumeration e= getAddedAttributes().getAttributeNames(); e.hasMoreElements();) {
            c.add(e.nextElement());
        }
        return c;
    }

    /**
     * Only operations on a CONTENT element are split. This operation keeps start..splitOffset and
     * a copy takes splitOffset..end. Example: start 5, length 20, split at 12 leaves this with
     * length 7 and the copy with start 12, length 13. Other operations are returned unchanged as a
     * single element.
     */
    public Collection split(LorvoriaHTMLDocument document, int splitOffset) {
        if (_mainElementName == HTML.Tag.CONTENT) {
            int endAffectedRange = getEndAffectedRange();
            SetElementPropertiesOperation op = createCopyForRange(splitOffset, endAffectedRange);
            _affectedLength = splitOffset - getStartAffectedRange();
            return combineThisWithOperation(op);
        } else  {
            return Collections.singleton(this);
        }
    }

    /**
     * The replaced and removed snapshots are copied into new sets so each part can be edited on
     * its own later. This relies on the snapshots having been filled already.
     */
    private SetElementPropertiesOperation createCopyForRange(int splitOffset, int endAffectedRange) {
        SetElementPropertiesOperation op = new SetElementPropertiesOperation(getAddedAttributes(), _remove, _config);
        op._replacedAttributes = new SimpleAttributeSet(_replacedAttributes);
        op._removedAttributes = new SimpleAttributeSet(_removedAttributes);
        op.setStartAffectedRange(splitOffset);
        op._affectedLength = endAffectedRange - splitOffset;
        op._depthFromContent = _depthFromContent;
        copyCommonAttributesTo(op);
        return op;
    }

    /**
     * Another element-property operation is merged only when both currently resolve to the same
     * element. Character-adjustment operations go through the split-then-transform path, and
     * everything else is left to the superclass.
     */
    protected Collection mergeOperation(LorvoriaHTMLDocument document, InternalOperation internalOperation,
            Collection extraOperations) throws BadLocationException {
        if (internalOperation instanceof SetElementPropertiesOperation) {
            SetElementPropertiesOperation otherOp = (SetElementPropertiesOperation) internalOperation;
            if (getAffectedElement(document) == otherOp.getAffectedElement(document)) {
                return mergeWith(otherOp);
            }
        } else if (internalOperation instanceof AdjustCharacterPropertiesOperation) {
             return mergeWithAdjustCharacterAttributesOperation(document, internalOperation, extraOperations);
        }
        return super.mergeOperation(document, internalOperation, extraOperations);

    }

    /**
     * A list indent change within range alters how deep this operation's element sits, so the
     * stored depth is moved back before the superclass adjusts offsets.
     */
    public boolean transformExclude(LorvoriaHTMLDocument document, Operation operation) {
        if (operation instanceof ChangeListItemIndentOperation && isInMergableRange(operation)) {
            adjustDepthFromContentToAccountForOperation(document, (ChangeListItemIndentOperation) operation,
                    false);
        }
        return super.transformExclude(document, operation);
    }

    /**
     * Depth is adjusted only when it is positive; the two operations are then combined.
     */
    private Collection includeChangeListItemIndentOperation(LorvoriaHTMLDocument document, ChangeListItemIndentOperation operation) {
        if (_depthFromContent > 0) {
            adjustDepthFromContentToAccountForOperation(document, operation,true);
        }
        return combineThisWithOperation(operation);
    }

    /**
     * Finds the element the list operation targets, preferring its enclosing LI, and recomputes
     * that element's depth. A depth of 0 is treated as 1, and when excluding with no LI it is
     * treated as 2. The chosen amount is then added to or subtracted from this depth, following
     * isListIndentIncreased.
     */
    private void adjustDepthFromContentToAccountForOperation(LorvoriaHTMLDocument document, ChangeListItemIndentOperation operation, boolean include) {
        int listOperationDepthFromContent = operation.getDepthFromContent();
        final Element listTarget = ElementUtils.getElementAtDepth(document, operation.getStartAffectedRange(),
                listOperationDepthFromContent);
        final Element li = ElementUtils.getAncestorWithTag(HTML.Tag.LI, listTarget);
        Element target = listTarget;
        if (li != null) {
            target = li;
        }
        listOperationDepthFromContent = ElementUtils.getDepthFromContent(target);
        if (listOperationDepthFromContent == 0) {
            listOperationDepthFromContent = 1;
        }
        if (!include && li == null) {
            listOperationDepthFromContent = 2;
        }
        int adjustBy = 0;
        // When excluding, with the list depth at most 2 and this depth 2, one level is taken off.
        // Example: undoing a +1 indent gives depth 2 - 1 = 1.
        if (! include && listOperationDepthFromContent <= 2 && _depthFromContent == 2) {
            adjustBy = 1;
        } else if (listOperationDepthFromContent == 2 && _depthFromContent == 1) {
            Element currentTarget = getAffectedElement(document);
            if (ElementUtils.getTag(currentTarget) == HTML.Tag.IMPLIED ||
                    (ElementUtils.getTag(currentTarget) == HTML.Tag.P && ! include)) {
                adjustBy  = 1;
            }
        } else if (isListIndentIncreased(operation, include) && listOperationDepthFromContent == _depthFromContent) {
            adjustBy  = 2;
        } else if (listOperationDepthFromContent < _depthFromContent) {
            // This element lies below the list target, so it moves two levels per indent step. An
            // indent of -2 gives adjustBy 4.
            adjustBy = 2 * Math.abs(operation.getIndentAmount());
        }

        if (isListIndentIncreased(operation, include)) {
            _depthFromContent += adjustBy;
        } else {
            _depthFromContent -= adjustBy;
        }
    }

    private boolean isListIndentIncreased(ChangeListItemIndentOperation operation, boolean include) {
        // True when including a positive indent or excluding a negative one. Including -1 gives
        // false == false, which is true? No: include is true and the indent test is false, so it
        // returns false and the depth is reduced.
        return include == (operation.getIndentAmount() > 0);
    }

    /**
     * Compares the element at the range start with the element at the last offset. If they differ,
     * the list-type change has left this range spread over more than one element, and the
     * operation is split or moved to match.
     */
    private Collection mergeWithSetListtypeOperation(LorvoriaHTMLDocument document, Operation operation) {
        final Element affectedElementAtStart = getAffectedElement(document);
        final Element affectedElementAtEnd = getAffectedElementAtPoint(document, getEndAffectedRange() - 1);
        if (affectedElementAtStart != affectedElementAtEnd) {
            //we are affecting two elements - we need to generate two (or more) operations...
            Object nameSetByThisOperation = _add.getAttribute(StyleConstants.NameAttribute);
            // Both elements already carry the tag this operation set. This operation keeps the
            // first element, and a full copy covers the trailing one.
            if (ElementUtils.getTag(affectedElementAtEnd) == nameSetByThisOperation &&
                    ElementUtils.getTag(affectedElementAtStart) == nameSetByThisOperation) {
                return splitOperationToHandleChangeInMiddle(document, operation, affectedElementAtEnd);
            }
            if (ElementUtils.getTag(affectedElementAtEnd) == nameSetByThisOperation) {
                // A pure tag change with nothing removed moves onto the trailing element that
                // carries the tag. Otherwise a copy keeps the full change for the trailing
                // element, and this operation drops the name from its added and replaced sets.
                if (_add.getAttributeCount() == 1 && _removedAttributes.getAttributeCount() == 0) {
                    setStartAffectedRange(affectedElementAtEnd.getStartOffset());
                    adjustOffsetsToMatchAffectedElement(document);
                    return combineThisWithOperation(operation);
                } else {
                    Operation trailingHalf = createCopyForRange(affectedElementAtEnd.getStartOffset(),
                            affectedElementAtEnd.getEndOffset());
                    _add.removeAttribute(StyleConstants.NameAttribute);
                    _replacedAttributes.removeAttribute(StyleConstants.NameAttribute);
                    adjustOffsetsToMatchAffectedElement(document);
                    Collection result = combineThisWithOperation(operation);
                    result.add(trailingHalf);
                    return result;
                }
            } else if (ElementUtils.getTag(affectedElementAtStart) == nameSetByThisOperation) {
                // Mirror of the case above: here the first element carries the tag, so the
                // trailing copy is the one that drops the name.
                if (_add.getAttributeCount() == 1 && _removedAttributes.getAttributeCount() == 0) {
                    adjustOffsetsToMatchAffectedElement(document);
                    return combineThisWithOperation(operation);
                } else {
                    SetElementPropertiesOperation trailingHalf = createCopyForRange(affectedElementAtEnd.getStartOffset(),
                            affectedElementAtEnd.getEndOffset());
                    trailingHalf._add.removeAttribute(StyleConstants.NameAttribute);
                    trailingHalf._replacedAttributes.removeAttribute(StyleConstants.NameAttribute);
                    adjustOffsetsToMatchAffectedElement(document);
                    Collection result = combineThisWithOperation(operation);
                    result.add(trailingHalf);
                    return result;
                }
            } else {
                // Neither element carries the tag. The operation follows the trailing element when
                // the list change is at the start, and keeps the first element when both ranges
                // end together. Otherwise it is split.
                if (isAtStart(operation)) {
                    setStartAffectedRange(affectedElementAtEnd.getStartOffset());
                    adjustOffsetsToMatchAffectedElement(document);
                    return combineThisWithOperation(operation);
                } else if (operation.getEndAffectedRange() == getEndAffectedRange()) {
                    adjustOffsetsToMatchAffectedElement(document);
                    return combineThisWithOperation(operation);
                } else {
                    return splitOperationToHandleChangeInMiddle(document, operation, affectedElementAtEnd);
                }
            }
        } else {
            // When isImmediatelyBefore reports true, only the list operation is returned and this
            // one is dropped. Otherwise the range is realigned to the element.
            if (isImmediatelyBefore(operation)) {
                return Collections.singleton(operation);
            } else {
                adjustOffsetsToMatchAffectedElement(document);
                return combineThisWithOperation(operation);
            }
        }
    }

    /**
     * Realigns this operation to the element at its start, then appends a full copy covering the
     * given trailing element.
     */
    private Collection splitOperationToHandleChangeInMiddle(LorvoriaHTMLDocument document, Operation operation, Element affectedElementAtEnd) {
        adjustOffsetsToMatchAffectedElement(document);
        Collection result = combineThisWithOperation(operation);
        result.add( createCopyForRange(affectedElementAtEnd.getStartOffset(),
                affectedElementAtEnd.getEndOffset()));
        return result;
    }

    /**
     * Narrows this operation to one element first, splitting off a copy for the other one if there
     * are two. It then takes the author of the character operation and lets that operation
     * transform against this one. The TreeSet orders the results with OperationComparator, and
     * entries that comparator treats as equal collapse into one.
     */
    private Collection mergeWithAdjustCharacterAttributesOperation(LorvoriaHTMLDocument document, Operation operation, Collection extraOperations)
            throws BadLocationException {
        SetElementPropertiesOperation trailingPart = createOperationForUnchangedHalfOfAffectedElement(document,
                operation);

        AdjustCharacterPropertiesOperation adjustOp = (AdjustCharacterPropertiesOperation) operation;
        setAuthor(adjustOp.getAuthor());
        Collection mergedOperations = adjustOp.transformInclude(document, this, true, extraOperations);
        Collection result = new TreeSet(OperationComparator.INSTANCE);
        result.addAll(mergedOperations);
        if (trailingPart != null) {
            result.add(trailingPart);
        }
        return result;
    }

    /**
     * Returns null when the range fits inside one element. If the other operation starts before
     * this range, this operation keeps the first element and the copy covers the trailing one.
     * Otherwise the copy covers the first element and this operation moves to the trailing one.
     */
    private SetElementPropertiesOperation createOperationForUnchangedHalfOfAffectedElement(LorvoriaHTMLDocument document, Operation operation) {
        Element affectedElement = getAffectedElement(document);
        SetElementPropertiesOperation trailingPart = null;
        if (affectedElement.getEndOffset() < getEndAffectedRange()) {
            Element trailingElementHalf = getAffectedElementAtPoint(document, affectedElement.getEndOffset());
            if (operation.getStartAffectedRange() < getStartAffectedRange()) {
                Element includedElement = affectedElement;
                Element excludedElement = trailingElementHalf;
                trailingPart = createCopyForRange(excludedElement.getStartOffset(), excludedElement.getEndOffset());
                setStartAffectedRange(includedElement.getStartOffset());
                adjustOffsetsToMatchAffectedElement(document);
            } else {
                Element excludedElement = affectedElement;
                Element includedElement = trailingElementHalf;
                trailingPart = createCopyForRange(excludedElement.getStartOffset(), excludedElement.getEndOffset());
                setStartAffectedRange(includedElement.getStartOffset());
                adjustOffsetsToMatchAffectedElement(document);
            }
        }
        return trailingPart;
    }

    public Collection transformInclude(LorvoriaHTMLDocument document, InternalOperation internalOperation,
            boolean allowMerging, Collection extraOperations) throws BadLocationException {
        if (internalOperation instanceof InsertOperation || internalOperation instanceof RemoveOperation) {
            return transformIncludeInsertAndRemove(document, internalOperation);
        } else if (internalOperation instanceof SetListTypeOperation && isInMergableRange(internalOperation)) {
            return mergeWithSetListtypeOperation(document, internalOperation);
        } else if (internalOperation instanceof ChangeListItemIndentOperation && isInMergableRange(internalOperation)) {
            return includeChangeListItemIndentOperation(document, (ChangeListItemIndentOperation) internalOperation);
        } else {
            // Any property operation forces merging on, whatever flag the caller passed.
            if (internalOperation instanceof SetPropertiesOperation) {
                allowMerging = true;
            }
            return super.transformInclude(document, internalOperation, allowMerging, extraOperations);
        }
    }

    private Collection transformIncludeInsertAndRemove(LorvoriaHTMLDocument document, Operation operation)
            throws BadLocationException {
        // If the removal is of an element shallower than this one, this operation is kept and
        // realigned. Otherwise this change is undone when the other operation is not yet applied,
        // and only the other operation is returned.
        if (entireAffectedRangeWasRemoved(operation)) {
            if (operation instanceof RemoveElementOperation) {
                RemoveElementOperation removeElementOp = (RemoveElementOperation) operation;
                int removeDepthFromContent = removeElementOp.getDepthFromContent();
                if (removeDepthFromContent < _depthFromContent) {
                    adjustOffsetsToMatchAffectedElement(document);
                    return combineThisWithOperation(operation);
                }
            }
            if (! operation.isApplied()) {
                undoOperation(document);
            }
            return Collections.singleton(operation);
        } else if (operation.getStartAffectedRange() >= getStartAffectedRange() &&
                (operation.getLengthDelta() <= 0 || operation.getStartAffectedRange() != getStartAffectedRange())) {
            // Handles an insertion inside a range that does not match its element's bounds. If the
            // element at the grown end (end + delta - 1) is a different one, the operation is
            // split. Example: range 10..20 with 5 characters inserted at 15 checks offset 24.
            if (operation.getLengthDelta() > 0 && operation.getStartAffectedRange() < getEndAffectedRange()) {
                Element affectedElement = getAffectedElement(document);
                if (getStartAffectedRange() != affectedElement.getStartOffset() ||
                        getEndAffectedRange() != affectedElement.getEndOffset()) {
                    Element trailingElement = getAffectedElementAtPoint(document,
                            getEndAffectedRange() + operation.getLengthDelta() - 1);
                    if (trailingElement != getAffectedElement(document)) {
                        return splitOperationToHandleChangeInMiddle(document, operation, trailingElement);
                    }
                }
            }
        } else {
            // The edit lies before the start, or is an insertion at the start, so the start moves
            // by its length change. Inserting 3 at start 10 gives 13.
            setStartAffectedRange(getStartAffectedRange() + operation.getLengthDelta());
        }
        // Every path that keeps this operation snaps it back to the current bounds of its element.
        adjustOffsetsToMatchAffectedElement(document);
        return combineThisWithOperation(operation);
    }

    /**
     * Resets start and length to the current bounds of the element found at the stored offset and
     * depth.
     */
    private void adjustOffsetsToMatchAffectedElement(LorvoriaHTMLDocument document) {
        Element element = getAffectedElement(document);
        setStartAffectedRange(element.getStartOffset());
        _affectedLength = element.getEndOffset() - element.getStartOffset();
    }

    /**
     * The operation with the lower local id is the base, and the later one's values are merged
     * into its sets. Example: the first sets color red over blue and the second sets blue over
     * red. The merged add is blue and the replaced value is blue, so both are dropped and, with
     * nothing else left, EMPTY_LIST is returned.
     */
    private Collection mergeWith(SetElementPropertiesOperation otherOp) {
        SetElementPropertiesOperation firstOperation;
        SetElementPropertiesOperation secondOperation;
        if (getLocalId() < otherOp.getLocalId()) {
            firstOperation = this;
            secondOperation = otherOp;
        } else {
            firstOperation = otherOp;
            secondOperation = this;
        }

        MutableAttributeSet secondOpAddedAttributes = secondOperation.getAddedAttributes();
        MutableAttributeSet secondOpRemovedAttributes = secondOperation.getRemovedAttributes();
        MutableAttributeSet secondOpReplacedAttributes = secondOperation.getReplacedAttributes();
        MutableAttributeSet firstOpAddedAttributes = firstOperation.getAddedAttributes();
        MutableAttributeSet firstOpRemovedAttributes = firstOperation.getRemovedAttributes();
        MutableAttributeSet firstOpReplacedAttributes = firstOperation.getReplacedAttributes();
        // Snapshot of the base's own additions, so the check below ignores names just merged in
        // from the later operation.
        AttributeSet firstOpOriginalAddedAttributes = new SimpleAttributeSet(firstOpAddedAttributes);

        Enumeration otherAddedNames = secondOpAddedAttributes.getAttributeNames();
        while (otherAddedNames.hasMoreElements()) {
            Object otherName = otherAddedNames.nextElement();
            // A tag name carries a nested set, such as the attributes of an inline tag. Its
            // entries are merged one by one, with the later values winning, instead of the whole
            // set being replaced. The value under a tag name is expected to be an AttributeSet.
            if (otherName instanceof HTML.Tag) {
                SimpleAttributeSet mine = new SimpleAttributeSet();
                final AttributeSet original = (AttributeSet) firstOpAddedAttributes.getAttribute(otherName);
                if (original != null) {
                    mine.addAttributes(original);
                }
                final AttributeSet other = (AttributeSet) secondOpAddedAttributes.getAttribute(otherName);
                for (Enumeration otherReplacedNames = other.getAttributeNames(); otherReplacedNames.hasMoreElements();) {
                    Object subOtherName = otherReplacedNames.nextElement();
                    mine.addAttribute(subOtherName, other.getAttribute(subOtherName));
                }
                firstOpAddedAttributes.addAttribute(otherName, mine);
            } else {
                firstOpAddedAttributes.addAttribute(otherName, secondOpAddedAttributes.getAttribute(otherName));
            }
        }
        Enumeration otherReplacedNames = secondOpReplacedAttributes.getAttributeNames();
        while (otherReplacedNames.hasMoreElements()) {
            Object otherName = otherReplacedNames.nextElement();
            // A later replaced value is kept only if the base neither recorded nor added that
            // name. The base's snapshot is older, so it holds the true original.
            if (!(firstOpReplacedAttributes.isDefined(otherName) ||
                firstOpOriginalAddedAttributes.isDefined(otherName))) {
                firstOpReplacedAttributes.addAttribute(otherName, secondOpReplacedAttributes.getAttribute(otherName));
            }
        }

        Enumeration otherRemovedNames = secondOpRemovedAttributes.getAttributeNames();
        while (otherRemovedNames.hasMoreElements()) {
            Object otherName = otherRemovedNames.nextElement();
            // If the later operation removes something the base added, the addition is dropped and
            // the net change for that name is nothing.
            if (! firstOpAddedAttributes.isDefined(otherName)) {
                firstOpRemovedAttributes.addAttribute(otherName, secondOpRemovedAttributes.getAttribute(otherName));
            } else {
                firstOpAddedAttributes.removeAttribute(otherName);
                firstOpAddedAttributes.removeAttribute(otherName);
            }

        }

        _add = firstOpAddedAttributes;
        _replacedAttributes = firstOpReplacedAttributes;
        _removedAttributes = firstOpRemovedAttributes;

        //drop attributes whose added value is the same as the replaced value.
        Enumeration replacedNames = _replacedAttributes.getAttributeNames();
        while (replacedNames.hasMoreElements()) {
            Object name = replacedNames.nextElement();
            if (addEqualsReplaced(name)) {
                _replacedAttributes.removeAttribute(name);
                _add.removeAttribute(name);
            }
        }

        if (_add.getAttributeCount() == 0 && _replacedAttributes.getAttributeCount() == 0 &&
                _removedAttributes.getAttributeCount() == 0) {
            return Collections.EMPTY_LIST;
        } else {
            return Collections.singleton(this);
        }
    }

    /**
     * Values are compared by toString, so an Integer 12 and a String "12" count as equal. Two
     * nulls are equal because of the identity check, and null against any value is unequal.
     */
    private boolean addEqualsReplaced(Object name) {
        Object addedValue = _add.getAttribute(name);
        Object replacedValue = _replacedAttributes.getAttribute(name);
        // Nested sets count as equal when their sizes match and each nested name compares equal.
        // The nested names are looked up in the nested sets themselves.
        if ((addedValue instanceof AttributeSet && replacedValue instanceof AttributeSet)) {
            if (((AttributeSet) addedValue).getAttributeCount() == ((AttributeSet) replacedValue).getAttributeCount()) {
                for (Enumeration replacedNames = ((AttributeSet) replacedValue).getAttributeNames(); replacedNames.hasMoreElements();) {
                    Object replacedName = replacedNames.nextElement();
                    Object nestedAdded = ((AttributeSet) addedValue).getAttribute(replacedName);
                    Object nestedReplaced = ((AttributeSet) replacedValue).getAttribute(replacedName);
                    if (nestedAdded != nestedReplaced && (nestedAdded == null || nestedReplaced == null ||
                            ! nestedAdded.toString().equals(nestedReplaced.toString()))) {
                        return false;
                    }
                }
                return true;
            } else {
                return false;
            }
        } else {
            if (replacedValue == addedValue) {
                return true;
            }
            if (replacedValue == null || addedValue == null) {
                return false;
            }
            return replacedValue.toString().equals(addedValue.toString());
        }
    }

    protected MutableAttributeSet getReplacedAttributes() {
        return _replacedAttributes;
    }

    protected MutableAttributeSet getRemovedAttributes() {
        return _removedAttributes;
    }

    protected MutableAttributeSet getAddedAttributes() {
        return _add;
    }

    /**
     * Once markers are inserted, the first marker position follows edits to the document, so it is
     * used instead of the stored start.
     */
    protected Element getAffectedElement(LorvoriaHTMLDocument document) {
        int searchOffset = getStartAffectedRange();
        if (_markerPositions != null) {
            searchOffset = _markerPositions[0].getOffset();
        }
        return getAffectedElementAtPoint(document, searchOffset);
    }

    /**
     * Uses the stored depth, so a depth that is out of date resolves to the wrong element.
     */
    protected Element getAffectedElementAtPoint(LorvoriaHTMLDocument document, int searchOffset) {
        int depthFromContent = _depthFromContent;
        return ElementUtils.getElementAtDepth(document, searchOffset, depthFromContent);
    }

    /**
     * A CONTENT element with a non-empty marker span gets the superclass markers. Otherwise a
     * marker is put on the element and the positions are cleared, so getAffectedElement goes back
     * to using the stored start. This expects the marker positions to be set when called.
     */
    public void insertMarkers(LorvoriaHTMLDocument document) throws BadLocationException {
        Element affectedElement = getAffectedElement(document);
        if (ElementUtils.getTag(affectedElement) == HTML.Tag.CONTENT  && _markerPositions[0].getOffset() != _markerPositions[1].getOffset()) {
            super.insertMarkers(document);
        } else {
            addMarkerToElement(affectedElement);
            _markerPositions = null;
        }
    }

    /**
     * Replaced values are stored first, then removed ones.
     */
    private void storeOriginalState(Element element) {
        storeAddedAndReplacedValues(element);
        storeRemoveAttributeValues(element);
    }

    /**
     * A name counts as removed only if the element defines it and the operation does not also add
     * it. Added names are already held in the replaced snapshot.
     */
    private void storeRemoveAttributeValues(Element element) {
        _removedAttributes = new SimpleAttributeSet();
        AttributeSet addedAttributes = getAddedAttributes();
        for (Iterator i = _remove.iterator(); i.hasNext();) {
            Object key = i.next();
            if (element.getAttributes().isDefined(key) && !addedAttributes.isDefined(key)) {
                Object value = element.getAttributes().getAttribute(key);
                getRemovedAttributes().addAttribute(key, value);
            }
        }
    }

    /**
     * For the tag, an implied white-space pre element is recorded as PRE, a plain implied element
     * as P, and anything else as its own tag. Other names are recorded only if the element defines
     * them, so a new name has no replaced entry and undo just removes it.
     */
    private void storeAddedAndReplacedValues(Element element) {
        _replacedAttributes = new SimpleAttributeSet();
        MutableAttributeSet replacedAttributes = getReplacedAttributes();
        AttributeSet elAttributes = element.getAttributes();
        for (Enumeration names = getAddedAttributes().getAttributeNames(); names.hasMoreElements();) {
            Object name = names.nextElement();
            if (name == StyleConstants.NameAttribute) {
                if (isPre(element)) {
                    replacedAttributes.addAttribute(StyleConstants.NameAttribute, HTML.Tag.PRE);
                } else if (ElementUtils.getTag(element) == HTML.Tag.IMPLIED) {
                    replacedAttributes.addAttribute(StyleConstants.NameAttribute, HTML.Tag.P);
                } else {
                    replacedAttributes.addAttribute(StyleConstants.NameAttribute, ElementUtils.getTag(elAttributes));
                }
            } else {
                if (elAttributes.isDefined(name)) {
                    replacedAttributes.addAttribute(name, elAttributes.getAttribute(name));
                }
            }
        }
    }

    /**
     * Added changes are written with the replaced values as originals. Removed changes follow,
     * skipping names that were also added.
     */
    protected void serializeChanges(ContentHandler saxListener) throws SAXException {
        addAddedChanges(saxListener, null, getAddedAttributes(), getReplacedAttributes());
        addRemovedChanges(saxListener, getRemovedAttributes(), null, getAddedAttributes());
    }

    /**
     * Called with a null tag for the top level and with a tag for an inline tag's nested set.
     * Values equal to the original are skipped, as are top-level CSS attributes of a CONTENT
     * operation.
     */
    private void addAddedChanges(ContentHandler saxListener, HTML.Tag tag, AttributeSet addedAttributes,
                                 AttributeSet originalAttributes) throws SAXException {
        for (Enumeration addedNames = addedAttributes.getAttributeNames(); addedNames.hasMoreElements();) {
            Object addedName = addedNames.nextElement();
            Object addedValue = addedAttributes.getAttribute(addedName);

            Object originalValue = originalAttributes.getAttribute(addedName);

            if ((addedName instanceof CSS.Attribute && tag == null && _mainElementName == HTML.Tag.CONTENT) ||
                    addedValue.equals(originalValue)) {
                continue;
            } else {
                addChangeElement(saxListener, addedName, tag, addedValue, originalValue);
            }
        }
    }

    private void addChangeElement(ContentHandler saxListener, Object addedName,
                                  HTML.Tag tag, Object addedValue, Object originalValue) throws SAXException {
        // A nested inline tag set is written recursively. An inline tag that is new and empty
        // still gets a propertychange element with an empty new value, so its addition is not
        // lost. Removed entries of the nested set are written too, unless the whole tag is in the
        // removed snapshot.
        if (addedName instanceof HTML.Tag && addedValue instanceof AttributeSet) {
            AttributeSet addedAttributes = (AttributeSet) addedValue;
            AttributeSet originalAttributes;
            if (originalValue instanceof AttributeSet) {
                originalAttributes = (AttributeSet) originalValue;
            } else {
                originalAttributes = SimpleAttributeSet.EMPTY;
                if (addedAttributes.getAttributeCount() == 0) {
                    //the tag has nothing in it - we need to produce some kind of element here!
                    AttributesImpl attrs = new AttributesImpl();
                    SaxUtils.addAttribute(attrs, "tag", addedName.toString());
                    SaxUtils.addAttribute(attrs, "new", "");
                    SaxUtils.addElement(saxListener, "propertychange", attrs);
                }
            }
            originalAttributes = ElementUtils.collapseCombiningAttributeSets(originalAttributes);
            addAddedChanges(saxListener, (HTML.Tag) addedName, addedAttributes, originalAttributes);
            if (getRemovedAttributes().getAttribute(addedName) == null) {
                addRemovedChanges(saxListener, originalAttributes, (HTML.Tag) addedName, addedAttributes);
            }

        } else {
            // StyleConstants keys are not written, except the element name, which becomes an
            // elementchange element.
            if (! (addedName instanceof StyleConstants) || addedName == StyleConstants.NameAttribute) {
                AttributesImpl changeAttrs = getChangeAttributes(addedValue, originalValue, tag);

                String elementName;
                if (addedName == StyleConstants.NameAttribute) {
                    elementName = "elementchange";
                } else {
                    addAttributeType(addedName, changeAttrs);
                    elementName = "propertychange";
                }

                SaxUtils.addElement(saxListener, elementName, changeAttrs);
            }
        }
    }

    /**
     * CSS keys are written under a css attribute and every other key under a name attribute.
     */
    private void addAttributeType(Object addedName, AttributesImpl changeAttrs) {
        String attributeType;
        if (addedName instanceof CSS.Attribute) {
            attributeType = "css";
        } else {
            attributeType = "name";
        }
        SaxUtils.addAttribute(changeAttrs, attributeType, addedName.toString());
    }

    /**
     * The original value is left out when there is none, and so is the tag at the top level.
     */
    private AttributesImpl getChangeAttributes(Object addedValue, Object originalValue, Object tag) {
        AttributesImpl changeAttrs = new AttributesImpl();
        if (originalValue != null) {
            SaxUtils.addAttribute(changeAttrs, "original", originalValue.toString());
        }
        if (tag != null) {
            SaxUtils.addAttribute(changeAttrs, "tag", tag.toString());
        }
        SaxUtils.addAttribute(changeAttrs, "new", addedValue.toString());
        return changeAttrs;
    }

    private void addRemovedChanges(ContentHandler saxListener, AttributeSet removedAttributes, HTML.Tag tag, AttributeSet addedNames) throws SAXException {
        for (Enumeration removedNames = removedAttributes.getAttributeNames(); removedNames.hasMoreElements() ;) {
            Object removedName = removedNames.nextElement();
            // Top-level CSS removals are skipped. So are names that were also added, unless the
            // name is a tag, whose nested set still needs a recursive pass.
            if ((removedName instanceof CSS.Attribute && tag == null) ||
                    (addedNames.isDefined(removedName) && ! (removedName instanceof HTML.Tag))) {
                continue;
            } else {
                addRemoveElement(saxListener, tag, removedName, removedAttributes.getAttribute(removedName));
            }
        }
    }

    private void addRemoveElement(ContentHandler saxListener, HTML.Tag tag, Object removedName,
                                  Object removedValue) throws SAXException {
        // Nested sets are written recursively, skipping names the same tag re-adds. When both sets
        // are empty, a propertychange element with an empty original marks the tag as removed.
        if (removedName instanceof HTML.Tag && removedValue instanceof AttributeSet) {
            AttributeSet addedValues = getAttributesAddedForInlineTag(removedName);
            AttributeSet removedAttributes = (AttributeSet) removedValue;
            if ((addedValues != null && addedValues.getAttributeCount() != 0) || removedAttributes.getAttributeCount() != 0) {
                addRemovedChanges(saxListener, removedAttributes, (HTML.Tag) removedName, addedValues);
            } else {
                //add an empty change as a marker that this inline tag was removed.
                AttributesImpl attrs = new AttributesImpl();
                SaxUtils.addAttribute(attrs, "tag", removedName.toString());
                SaxUtils.addAttribute(attrs, "original", "");
                SaxUtils.addElement(saxListener, "propertychange", attrs);

            }

        } else {
            AttributesImpl changeAttrs = new AttributesImpl();
            if (tag != null) {
                SaxUtils.addAttribute(changeAttrs, "tag", tag.toString());
            }
            if (removedName instanceof CSS.Attribute) {
                SaxUtils.addAttribute(changeAttrs, "css", removedName.toString());
            } else {
                SaxUtils.addAttribute(changeAttrs, "name", removedName.toString());
            }
            SaxUtils.addAttribute(changeAttrs, "original", removedValue.toString());

            SaxUtils.addElement(saxListener, "propertychange", changeAttrs);
        }
    }

    /**
     * Falls back to an empty set so callers can call isDefined on the result without a null check.
     */
    private AttributeSet getAttributesAddedForInlineTag(Object removedInlineTag) {
        AttributeSet addedValues;
        Object addedValue = getAddedAttributes().getAttribute(removedInlineTag);
        if (addedValue instanceof AttributeSet) {
            addedValues = (AttributeSet) addedValue;
        } else {
            addedValues = SimpleAttributeSet.EMPTY;
        }
        return addedValues;
    }

    /**
     * Wraps every change of this operation in a single setproperties element.
     */
    public void serialize(ContentHandler saxListener) throws SAXException {
        AttributesImpl atts = getDefaultAttributes();
        SaxUtils.startElement(saxListener, "setproperties", atts);
        serializeChanges(saxListener);
        SaxUtils.endElement(saxListener, "setproperties");
    }

    /**
     * For elements below the content level the end offset is exclusive, so an offset equal to the
     * range end does not count as within the change.
     */
    protected boolean offsetWithinChange(int offset) {
        boolean within = super.offsetWithinChange(offset);
        if (_depthFromContent != 0) {
            within = within && offset < getEndAffectedRange();
        }
        return within;
    }

    /**
     * Rewrites the element as pre around its inner HTML, then raises the stored depth by one. If
     * the rewrite throws, the error is logged and the depth stays as it was.
     */
    private void changeToPre(LorvoriaHTMLDocument htmlDoc) {
        try {
            Element el = getAffectedElement(htmlDoc);
            String content = LorvoriaHTMLWriter.getInnerHTML(htmlDoc, el, _config);
            htmlDoc.setOuterHTML(el, "<pre>"+content+"</pre>");
            _depthFromContent++;
        } catch (Exception e) {
            log.error("Failed to change to pre.", e);
        }
    }

    /**
     * True only for an implied element whose CSS white-space value is the string pre.
     */
    private boolean isPre(Element el) {
        if (el.getAttributes().getAttribute(StyleConstants.NameAttribute) == HTML.Tag.IMPLIED &&
                "pre".equals(el.getAttributes().getAttribute(CSS.Attribute.WHITE_SPACE))) {
            //A pre element which has just been de-preed.
            el = el.getParentElement();
            return true;
        }
        return false;
    }

    /**
     * Rewrites from the nearest ancestor that is not implied, passing the added attributes into
     * the conversion. Exceptions are logged, not thrown.
     */
    private void changeFromPre(LorvoriaHTMLDocument document, AttributeSet add) {
        try {
            Element el = getAffectedElement(document);
            el = ElementUtils.getAncestorNotImplied(el);
            String content = ElementUtils.convertPreToContent(document, add, el, _config);
            document.setOuterHTML(el, content);
        } catch (Exception e) {
            log.error("Failed to change to pre.", e);
        }
    }

    public int getDepthFromContent() {
        return _depthFromContent;
    }

    /**
     * Adds the depth and both snapshot sets to the superclass description, for debug logging.
     */
    public String toString() {
        return super.toString() + " Depth: " + getDepthFromContent() + " removed: "+
            getAttributesString(_removedAttributes) + " replaced: "+ getAttributesString(_replacedAttributes);
    }

    /**
     * B returns the bold removal collection. A tag not in the map, such as U, returns a singleton
     * containing just that tag.
     */
    public static Collection getRemovedVector(HTML.Tag tag) {
        Object value = REMOVE_VECTORS.get(tag);
        if (value == null) {
            return Collections.singleton(tag);
        } else {
            return (Collection) value;
        }
    }

    /**
     * Joins two adjacent operations whose elements have equal attributes and whose three sets are
     * equal. Example: this covers 10..15 and the other 15..22, giving start 10 and length 12.
     * Distinct elements are merged in the document first.
     */
    public boolean mergeWithAdjacentIdenticalOperation(LorvoriaHTMLDocument document, SetElementPropertiesOperation otherOp) {
        Element affectedElement = getAffectedElement(document);
        Element otherAffectedElement = otherOp.getAffectedElement(document);
        if (isAdjacentOperation(otherOp) && affectedElement.getAttributes().equals(otherAffectedElement.getAttributes()) &&
            attributesAreEqual(otherOp)) {
            if (affectedElement != otherAffectedElement) {
                document.mergeCharacterElements(affectedElement, otherAffectedElement);
            }
            setStartAffectedRange(Math.min(getStartAffectedRange(), otherOp.getStartAffectedRange()));
            _affectedLength += otherOp._affectedLength;
            return true;
        } else {
            return false;
        }

    }

    /**
     * All three sets must match: added, removed and replaced.
     */
    private boolean attributesAreEqual(SetElementPropertiesOperation otherOp) {
        return getAddedAttributes().equals(otherOp.getAddedAttributes()) &&
            getRemovedAttributes().equals(otherOp.getRemovedAttributes()) &&
            getReplacedAttributes().equals(otherOp.getReplacedAttributes());
    }

    private boolean isAdjacentOperation(SetElementPropertiesOperation otherOp) {
        // Adjacent in either order: this range ends where the other starts, or starts where the
        // other ends.
        return getEndAffectedRange() == otherOp.getStartAffectedRange() || getStartAffectedRange() == otherOp.getEndAffectedRange();
    }

}
