package com.lorvoria.editlive.java2.editor.operation;

import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.util.SaxUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

/**
 * One tracked change made of several property changes (for example a formatting change over many
 * character runs, or the changes collected in an element properties transaction). Its range
 * spans all of its sub-operations; it is done, undone, marked and stored as one.
 */
public class MultipleSetPropertiesOperation extends SetPropertiesOperation {

    protected SortedSet _subOperations = new TreeSet(OperationComparator.INSTANCE);

    /** True while the sub-operations stand applied in the document. */
    private boolean _subOperationsDone = false;

    public MultipleSetPropertiesOperation(XMLConfig config) {
        super(SimpleAttributeSet.EMPTY, Collections.EMPTY_LIST, config);
    }

    public MultipleSetPropertiesOperation(int startOffset, int endOffset, AttributeSet add, Collection remove, XMLConfig config) {
        super(add, remove, config);
        setStartAffectedRange(startOffset);
        setAffectedLength(endOffset - startOffset);
    }

    /** Combines operations that have already been performed on the document. */
    public MultipleSetPropertiesOperation(List performedOperations, XMLConfig config) {
        this(config);
        for (Iterator i = performedOperations.iterator(); i.hasNext();) {
            addSubOperation((Operation) i.next());
        }
        _subOperationsDone = true;
    }

    /** Adds a sub-operation and widens this operation's range to cover it. */
    public void addSubOperation(Operation operation) {
        boolean first = _subOperations.isEmpty();
        _subOperations.add(operation);
        int start = first ? operation.getStartAffectedRange() : Math.min(getStartAffectedRange(), operation.getStartAffectedRange());
        int end = first ? operation.getEndAffectedRange() : Math.max(getEndAffectedRange(), operation.getEndAffectedRange());
        setStartAffectedRange(start);
        setAffectedLength(end - start);
    }

    public SortedSet getSubOperations() {
        return _subOperations;
    }

    public void doOperation(LorvoriaHTMLDocument document) throws BadLocationException {
        if (!_subOperationsDone) {
            for (Iterator i = _subOperations.iterator(); i.hasNext();) {
                ((InternalOperation) i.next()).doOperation(document);
            }
            _subOperationsDone = true;
        }
    }

    /** Undoes the sub-operations, the last one first. */
    public void undoOperation(LorvoriaHTMLDocument document) throws BadLocationException {
        List reversed = new ArrayList(_subOperations);
        Collections.reverse(reversed);
        for (Iterator i = reversed.iterator(); i.hasNext();) {
            ((InternalOperation) i.next()).undoOperation(document);
        }
        _subOperationsDone = false;
    }

    /**
     * Splits at splitOffset: sub-operations before it stay, those after it go to a copy that
     * covers the rest of the range, and one that spans the offset is split itself.
     */
    public Collection split(LorvoriaHTMLDocument document, int splitOffset) {
        if (splitOffset <= getStartAffectedRange() || splitOffset >= getEndAffectedRange()) {
            return Collections.singleton(this);
        }
        MultipleSetPropertiesOperation tail = createCopyForRange(splitOffset, getEndAffectedRange());
        SortedSet head = new TreeSet(OperationComparator.INSTANCE);
        for (Iterator i = _subOperations.iterator(); i.hasNext();) {
            InternalOperation sub = (InternalOperation) i.next();
            Collection parts = sub.getStartAffectedRange() < splitOffset && sub.getEndAffectedRange() > splitOffset
                    ? sub.split(document, splitOffset) : Collections.singleton(sub);
            for (Iterator p = parts.iterator(); p.hasNext();) {
                Operation part = (Operation) p.next();
                if (part.getStartAffectedRange() < splitOffset) {
                    head.add(part);
                } else {
                    tail._subOperations.add(part);
                }
            }
        }
        _subOperations = head;
        tail._subOperationsDone = _subOperationsDone;
        setAffectedLength(splitOffset - getStartAffectedRange());
        return combineThisWithOperation(tail);
    }

    /** A copy with the same changes, author and date for another range, without sub-operations. */
    protected MultipleSetPropertiesOperation createCopyForRange(int startOffset, int endOffset) {
        MultipleSetPropertiesOperation op = new MultipleSetPropertiesOperation(startOffset, endOffset, _add, _remove, _config);
        op.setAuthor(getAuthor());
        op.setDate(getDate());
        return op;
    }

    /** Moves the sub-operations with this operation. */
    protected void adjustOffsetsBy(int lengthDelta) {
        super.adjustOffsetsBy(lengthDelta);
        for (Iterator i = _subOperations.iterator(); i.hasNext();) {
            Object sub = i.next();
            if (sub instanceof AbstractOperation) {
                ((AbstractOperation) sub).adjustOffsetsBy(lengthDelta);
            }
        }
    }

    public void storeMarkerPositions(LorvoriaHTMLDocument document) throws BadLocationException {
        for (Iterator i = _subOperations.iterator(); i.hasNext();) {
            ((SerializableOperation) i.next()).storeMarkerPositions(document);
        }
    }

    public void insertMarkers(LorvoriaHTMLDocument document) throws BadLocationException {
        for (Iterator i = _subOperations.iterator(); i.hasNext();) {
            ((SerializableOperation) i.next()).insertMarkers(document);
        }
    }

    public void serialize(ContentHandler ch) throws SAXException {
        SaxUtils.startElement(ch, "multiplepropertychange", getDefaultAttributes());
        for (Iterator i = _subOperations.iterator(); i.hasNext();) {
            ((SerializableOperation) i.next()).serialize(ch);
        }
        SaxUtils.endElement(ch, "multiplepropertychange");
    }

    public String toString() {
        return "Multiple set properties [" + getStartAffectedRange() + "," + getEndAffectedRange() + "] " + _subOperations;
    }
}
