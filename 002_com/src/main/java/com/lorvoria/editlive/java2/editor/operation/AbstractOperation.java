/*
 * Base class for tracked-change operations that own a document range: the start offset is stored
 * here, while the end is reported by each subclass and resized through setAffectedLength.
 * transformInclude places another operation against that range (before it, at its start, inside
 * it, overlapping it or covering it). It then shifts this range, splits or merges this operation,
 * or returns both operations as a pair; transformExclude reverses the offset shift. Change markers
 * need storeMarkerPositions before insertMarkers, because insertMarkers reads the saved positions
 * and then clears them. Each instance takes a local id from a shared counter, and that id
 * reappears in marker attributes, serialized attributes and element changeid values.
 */
package com.lorvoria.editlive.java2.editor.operation;

import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.parser.ETag;
import com.lorvoria.editlive.util.SaxUtils;
import com.lorvoria.editlive.util.TrackChangesUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.TreeSet;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.Position;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.HTML;

import org.xml.sax.helpers.AttributesImpl;

public abstract class AbstractOperation implements SerializableOperation {
    /**
     * Shared by all instances and never reset, so ids rise in construction order starting from 0.
     */
    static long _nextLocalId = 0;

    private String _author;
    // The date on which the change was made (applied to the model)
    protected Date _opDate = new Date();

    /**
     * Only the start is kept here; the end comes from getEndAffectedRange and changes through
     * setAffectedLength, both left to subclasses.
     */
    private int _startAffectedRange;
    private boolean _applied = false;
    private final long _localId;
    /** This is an array of markers - the start of the affected range and the end of the affected range.
     *  They are filled in temporarily so that we can regenerate the change markers after the document's attributes have changed.  */
    protected Position[] _markerPositions;
    // The operation that this one has been merged into, or null if not merged yet.
    private InternalOperation _consumingOperation;

    public AbstractOperation() {
        _localId = _nextLocalId;
        _nextLocalId++;
    }

    public Date getDate() {
        return _opDate;
    }

    public void setDate(Date newDate)
    {
        _opDate = newDate;
    }

    public int getStartAffectedRange() {
        return _startAffectedRange;
    }

    /**
     * The base versions of applyChanges and unapplyChanges do nothing and report false.
     */
    public boolean applyChanges(LorvoriaHTMLDocument document) throws BadLocationException {
        return false;
    }

    public boolean unapplyChanges(LorvoriaHTMLDocument document) throws BadLocationException {
        return false;
    }

    /**
     * Returns the operations that replace this one and internalOperation once they are combined,
     * with the cases tried in order. An operation wholly before this range is only shifted, even
     * when merging is allowed. When merging is allowed and the type can merge, none of the later
     * cases are tried, so an operation outside the mergeable range falls through to the unchanged
     * pair at the end.
     */
    public Collection transformInclude(LorvoriaHTMLDocument document, InternalOperation internalOperation, boolean allowMerging, Collection extraOperations) throws BadLocationException
    {
        if (isBefore(internalOperation)) {
            return transformIncludeOperationBefore(internalOperation);
        }
        else if (allowMerging && !isUnmergableOperationType(internalOperation))  {
            if (isInMergableRange(internalOperation)) {
                if (internalOperation instanceof SetPropertiesOperation) return mergeWithSetPropertiesOperation(document, internalOperation, extraOperations);
                return mergeOperation(document, internalOperation, extraOperations);
            }
        }
        else if (isImmediatelyBefore(internalOperation)) {
            // The shifted result is discarded; control reaches the final pairing below, which
            // returns the same pair.
            transformIncludeOperationBefore(internalOperation);
        }
        else if (isAtStart(internalOperation)) {
            return transformIncludeOperationAtStartWithoutMerging(internalOperation);
        }
        else if (isInMiddle(internalOperation) || isOverlappingEnd(internalOperation)) {
            return transformIncludeInMiddleWithoutMerging(document, internalOperation, extraOperations);
        }
        else if (entireAffectedRangeWasRemoved(internalOperation)) {
            return Collections.singleton(internalOperation);
        }
        else if (isOverlappingStart(internalOperation)) {
            transformIncludeOverlappingStartWithoutMerging(internalOperation);
        }

        // Reached by the cases above that only adjust offsets in place, and when no case matched.
        Collection mergedOperations = combineThisWithOperation(internalOperation);
        return mergedOperations;
    }

    /**
     * List operations never merge, so they always go through the positional cases instead.
     */
    protected boolean isUnmergableOperationType(Operation operation) {
        return operation instanceof ListOperation;
    }

    /**
     * True when the other operation's start or pre-application end lies inside this inclusive
     * range, or when its span covers this one. With this at 10..20, an operation at 5..12
     * qualifies through its end, and one at 5..25 qualifies by covering.
     */
    protected boolean isInMergableRange(Operation operation) {
        return isInAffectedRange(operation.getStartAffectedRange())
            || isInAffectedRange(getEndOfAffectedRangeBeforeOperationWasApplied(operation))
            || (operation.getStartAffectedRange()            <= getStartAffectedRange()
                 && getEndOfAffectedRangeBeforeOperationWasApplied(operation) >= getEndAffectedRange());
    }

    protected boolean isInAffectedRange(int offset) {
        return offset >= getStartAffectedRange() && offset <= getEndAffectedRange();
    }

    /**
     * Uses the pre-application end, so an applied removal that ended exactly where this range
     * begins counts as adjacent.
     */
    protected boolean isImmediatelyBefore(Operation operation) {
        return getEndOfAffectedRangeBeforeOperationWasApplied(operation) == getStartAffectedRange();
    }

    /**
     * All bounds are strict: the other operation starts inside this range and ends past it.
     */
    protected boolean isOverlappingEnd(Operation operation) {
        return getStartAffectedRange() < operation.getStartAffectedRange()
                && operation.getStartAffectedRange() < getEndAffectedRange()
                && operation.getEndAffectedRange() > getEndAffectedRange();
    }

    /**
     * Only removals change anything here. The range is cut to the part after the removal's
     * pre-application end and restarts at the removal's current end. With this at 10..20 and a
     * removal over 5..12, the length becomes 20 - 12 = 8.
     */
    protected void transformIncludeOverlappingStartWithoutMerging(Operation operation) {
        if (operation instanceof RemoveOperation) {
            setAffectedLength(getEndAffectedRange() - getEndOfAffectedRangeBeforeOperationWasApplied(operation));
            setStartAffectedRange(operation.getEndAffectedRange());
        }
    }

    protected boolean isOverlappingStart(Operation operation) {
        int endAffectedRange = getEndOfAffectedRangeBeforeOperationWasApplied(operation);
        return operation.getStartAffectedRange() < getStartAffectedRange()
                && endAffectedRange > getStartAffectedRange();
    }

    /**
     * An applied operation has already changed the text, so its original extent is rebuilt as its
     * start plus the size of its length change; an applied removal at 4 with delta -3 gives 7.
     * Unapplied operations report their end directly.
     */
    protected int getEndOfAffectedRangeBeforeOperationWasApplied(Operation operation) {
        int endAffectedRange;
        if (operation.isApplied()) {
            endAffectedRange = operation.getStartAffectedRange() + Math.abs(operation.getLengthDelta());
        }
        else {
            endAffectedRange = operation.getEndAffectedRange();
        }
        return endAffectedRange;
    }

    /**
     * Both the first and the last covered offsets must lie strictly inside this range; the end is
     * exclusive, hence the minus one.
     */
    protected boolean isInMiddle(Operation operation) {
        return isOffsetInMiddle(operation.getStartAffectedRange())
            && isOffsetInMiddle(operation.getEndAffectedRange() - 1);
    }

    private boolean isOffsetInMiddle(int offset) {
        return getStartAffectedRange() < offset
            && offset < getEndAffectedRange();
    }

    protected boolean isAtStart(Operation operation) {
        return operation.getStartAffectedRange() == getStartAffectedRange();
    }

    /**
     * Compares against this start shifted by the other operation's length change. With this
     * starting at 10 and an operation ending at 5 with delta 2, 5 < 12, so the operation counts as
     * before.
     */
    protected boolean isBefore(Operation operation) {
        return operation.getEndAffectedRange() < getStartAffectedRange() + operation.getLengthDelta();
    }

    /**
     * A removal starting where this range starts takes its length off this range, which then
     * begins at the removal's end; other operations simply shift the range.
     */
    protected Collection transformIncludeOperationAtStartWithoutMerging(Operation operation) {
        if (operation instanceof RemoveOperation) {
            int operationAffectedLength;
            if (operation.isApplied()) {
                // An applied removal's delta is used as it is; for an unapplied one, start minus
                // end gives the negated span, e.g. 10 - 13 = -3.
                operationAffectedLength = operation.getLengthDelta();
            }
            else {
                operationAffectedLength = operation.getStartAffectedRange() - operation.getEndAffectedRange();
            }

            int currentLength = getEndAffectedRange() - getStartAffectedRange();

            // With this at 10..20 and an unapplied removal over 10..13, the start becomes 13 and
            // the length 10 + -3 = 7.
            setStartAffectedRange(operation.getEndAffectedRange());
            setAffectedLength(currentLength + operationAffectedLength);

            // A removal at least as long as this range leaves it inverted, so only the removal is
            // returned and this operation is dropped.
            if (getEndAffectedRange() < getStartAffectedRange()) {
                return Collections.singleton(operation);
            }
        }
        else {
            adjustOffsetsBy(operation.getLengthDelta());
        }

        return combineThisWithOperation(operation);
    }

    protected Collection transformIncludeOperationBefore(Operation operation) {
        adjustOffsetsBy(operation.getLengthDelta());
        return combineThisWithOperation(operation);
    }

    /**
     * Set-properties and list operations move no text, so they are paired without splitting. Any
     * other operation splits this one at its start offset, and TrackChangesUtils combines the
     * pieces with it into a set ordered by OperationComparator.
     */
    protected Collection transformIncludeInMiddleWithoutMerging(LorvoriaHTMLDocument document, InternalOperation internalOperation, Collection extraOperations) throws BadLocationException {
        if (internalOperation instanceof SetPropertiesOperation || internalOperation instanceof ListOperation)
            return combineThisWithOperation(internalOperation);

        Collection splitOperations = split(document, internalOperation.getStartAffectedRange());
        Collection mergedOperations = new TreeSet(OperationComparator.INSTANCE);

        TrackChangesUtils.transformInclude(document,internalOperation, false, splitOperations, mergedOperations, extraOperations);
        return mergedOperations;
    }

    /**
     * Only the start moves and the length is kept, so the whole range shifts.
     */
    protected void adjustOffsetsBy(int lengthDelta) {
        setStartAffectedRange(getStartAffectedRange() + lengthDelta);
    }

    /**
     * Builds a fresh list in this-then-other order; neither operation is modified.
     */
    protected Collection combineThisWithOperation(Operation operation) {
        Collection mergedOperations = new LinkedList();
        mergedOperations.add(this);
        mergedOperations.add(operation);
        return mergedOperations;
    }

    /**
     * Undoes an offset shift. An operation ending at or before this start moves the start back by
     * its delta. One lying inside this range, and not merely starting at its end, shrinks the
     * length by its delta. Anything else is left alone, and the result is always true.
     */
    public boolean transformExclude(LorvoriaHTMLDocument document, Operation operation) {
        int operationLength = operation.getLengthDelta();
        int operationEnd = operation.getEndAffectedRange();

        if (operationEnd <= getStartAffectedRange()) {
            setStartAffectedRange(getStartAffectedRange() - operationLength);
        }
        else if (getStartAffectedRange() <= operation.getStartAffectedRange()
                && getEndAffectedRange() >= operation.getEndAffectedRange()
                && getEndAffectedRange() != operation.getStartAffectedRange()) {
            setAffectedLength(getEndAffectedRange() - getStartAffectedRange() - operationLength);
        }
        return true;
    }

    protected abstract Collection mergeOperation(LorvoriaHTMLDocument document, InternalOperation internalOperation, Collection extraOperations) throws BadLocationException;

    protected void setStartAffectedRange(int startAffectedRange) {
        _startAffectedRange = startAffectedRange;
    }
    protected abstract void setAffectedLength(int affectedLength);

    /**
     * Both ends count as inside, except that a non-empty range only touching an edge does not. For
     * a change at 10..20, the range 20..25 gives false, while the empty range 20..20 gives true.
     */
    public boolean affectsRange(int startOffset, int endOffset) {
        if (rangeTouchesEdge(startOffset, endOffset)) return false;
        return offsetWithinChange(startOffset)
               || offsetWithinChange(endOffset)
               || changeIsWithinOffsets(startOffset, endOffset);
    }

    protected boolean rangeTouchesEdge(int startOffset, int endOffset) {
        if (startOffset != endOffset && (startOffset == getEndAffectedRange() || endOffset == getStartAffectedRange()))
        {
            return true;
        }
        return false;
    }

    private boolean changeIsWithinOffsets(int startOffset, int endOffset) {
        return startOffset <= getStartAffectedRange() && endOffset >= getEndAffectedRange();
    }

    protected boolean offsetWithinChange(int offset) {
        return offset >= getStartAffectedRange() && offset <= getEndAffectedRange();
    }

    public boolean isStrikeThrough() {
        return false;
    }

    public boolean isUnderline() {
        return false;
    }

    public boolean isBackgroundColorPainted() {
        return false;
    }

    public String getAuthor() {
        return _author;
    }

    public void setAuthor(String author) {
        _author = author;
    }

    public long getLocalId() {
        return _localId;
    }

    /**
     * Saved as document Positions so the offsets follow later edits, including the marker
     * insertions themselves.
     */
    public void storeMarkerPositions(LorvoriaHTMLDocument document) throws BadLocationException {
        _markerPositions = new Position[] {
                document.createPosition(getStartAffectedRange()),
                document.createPosition(getEndAffectedRange()) };
    }

    /**
     * Must follow storeMarkerPositions, and the positions are cleared at the end, so each call
     * needs a fresh store. Inserting the start marker pushes the later end Position forward one
     * character, which keeps the end marker after the range.
     */
    public void insertMarkers(LorvoriaHTMLDocument document) throws BadLocationException {
        if (_markerPositions[0].getOffset() == _markerPositions[1].getOffset())
        {
            insertMarker(document, _markerPositions[0].getOffset(), "both");
        }
        else
        {
            insertMarker(document, _markerPositions[0].getOffset(), "start");
            insertMarker(document, _markerPositions[1].getOffset(), "end");
        }
        _markerPositions = null;
    }

    /**
     * Inserts one space carrying the marker attributes; the offset is clamped to the document
     * length, so a position past the end still inserts at the end.
     */
    protected void insertMarker(DefaultStyledDocument document, int offset, String type) throws BadLocationException {
        SimpleAttributeSet attrs = getChangeMarkerAttributes(type);
        document.insertString(Math.min(document.getLength(), offset), " ", attrs);
    }

    /**
     * The marker's id is this operation's local id, which ties the marker back to its operation;
     * type is start, end or both.
     */
    protected SimpleAttributeSet getChangeMarkerAttributes(String type) {
        SimpleAttributeSet attrs = new SimpleAttributeSet();
        attrs.addAttribute(AttributeSet.NameAttribute, ETag.TRACK_CHANGES_MARKER);
        attrs.addAttribute(HTML.Attribute.ID, String.valueOf(getLocalId()));
        attrs.addAttribute(HTML.Attribute.TYPE, type);
        return attrs;
    }

    /** Create a new attributes instance with some generic attributes (id, xml:space, author, date). */
    AttributesImpl getDefaultAttributes() {
        AttributesImpl defaultAttributes = new AttributesImpl();
        SaxUtils.addAttribute(defaultAttributes, "id", String.valueOf(getLocalId()));
        defaultAttributes.addAttribute("", "xml:space", "xml:space", "", "preserve");
        String author = getAuthor();
        // A null author is written as an empty value rather than being left out.
        if (author == null) author = "";
        SaxUtils.addAttribute(defaultAttributes, "author", author);
        SaxUtils.addAttribute(defaultAttributes, "time", _opDate);
        return defaultAttributes;
    }

	public boolean isApplied()
	{
		return _applied;
	}
	public void setApplied(boolean applied)
	{
		this._applied = applied;
	}
    public abstract String toString();

    /**
     * A set-properties change lying wholly within this range is absorbed, so only this operation
     * survives; one reaching outside the range is kept alongside it.
     */
    protected Collection mergeWithSetPropertiesOperation(LorvoriaHTMLDocument document, InternalOperation internalOperation, Collection extraOperations) throws BadLocationException {
            if (internalOperation.getStartAffectedRange() >= getStartAffectedRange()
             && internalOperation.getEndAffectedRange() <= getEndAffectedRange())
            {
                return Collections.singleton(this);

            }
            else
            {
                return combineThisWithOperation(internalOperation);
            }
    }

    /**
     * Uses the other operation's pre-application end, so an applied removal is judged by the text
     * it took out.
     */
    protected boolean isAcrossEntireOperation(Operation operation) {
        return operation.getStartAffectedRange() <= getStartAffectedRange()
                && getEndOfAffectedRangeBeforeOperationWasApplied(operation) >= getEndAffectedRange();
    }

    protected boolean entireAffectedRangeWasRemoved(Operation operation) {
        return operation instanceof RemoveOperation
                && isAcrossEntireOperation(operation);
    }

    /**
     * changeid holds a comma-separated list of local ids, so an element touched by several changes
     * keeps them all; an existing "3" with id 7 becomes "3,7".
     */
    protected void addMarkerToElement(Element element) {
        String newValue = String.valueOf(getLocalId());
        if (element.getAttributes().isDefined("changeid")) {
            newValue = new StringBuffer().append(element.getAttributes().getAttribute("changeid")).append(",").append(newValue).toString();
        }

        MutableAttributeSet add = new SimpleAttributeSet();
        add.addAttribute("changeid", newValue);
        Collection remove = Collections.EMPTY_SET;
        ((LorvoriaHTMLDocument) element.getDocument()).setElementAttributes(element, add, remove);
    }

    /**
     * The local id is not copied; the target keeps the id it was given at construction.
     */
    protected void copyCommonAttributesTo(AbstractOperation op) {
        op.setAuthor(getAuthor());
        op.setDate(getDate());
        op.setApplied(isApplied());
    }

    protected boolean isImmediatelyAfter(Operation operation) {
        return getEndAffectedRange() == operation.getStartAffectedRange();
    }

    protected boolean isUpToEnd(Operation operation) {
        return operation.getEndAffectedRange() == getEndAffectedRange();
    }

    protected boolean isSameRange(Operation operation) {
        return getStartAffectedRange() == operation.getStartAffectedRange()
            && getEndAffectedRange() == operation.getEndAffectedRange();
    }

    public InternalOperation getConsumingOperation() {
        return _consumingOperation;
    }

    public void setConsumingOperation(InternalOperation consumingOperation) {
        _consumingOperation = consumingOperation;
    }
}
