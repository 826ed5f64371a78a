package com.lorvoria.editlive.java2.editor.spelling.bralevan;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;

/**
 * Representation of a range of text between two offsets in a JTextComponent.  This class acts as a handle to a range
 * of text that doesn't alter as the text is changed.
 */
class Range implements Comparable
{   
    /**
     * Positions from the document follow inserts and removals, so the stored bounds stay attached
     * to the same text as it is edited.
     */
    private JTextComponent _comp;
    private Position _start;
    private Position _end;
    private boolean _ignoreCaretPosition;

    /** Construct a Range that represents text between /start/ and /end/ offsets in /comp/. */
    public Range (JTextComponent comp, int start, int end, boolean ignoreCaretPosition) throws BadLocationException {
        _comp = comp;
        Document doc = comp.getDocument();
        _start = doc.createPosition(start);
        _end = doc.createPosition(end);
        _ignoreCaretPosition = ignoreCaretPosition;
    }
    
    public int getStart() {
        return _start.getOffset();
    }
    
    public int getEnd() {
        return _end.getOffset();
    }
    
    public JTextComponent getComponent() {
        return _comp;
    }
    
    /** Combine this range with /other/.  The result contains all of the text covered by both ranges.
     * @return The range of text covered by both ranges, or <code>null</code> if the ranges do not overlap. */
    public Range combine (Range other) throws BadLocationException {
        boolean overlap = false;
        if (getComponent() == other.getComponent()) {
            // Touching ranges count as overlapping, for example (2,5) and (5,8), so adjacent edits
            // merge into one range.
            if ((getStart() <= other.getStart()) && (getEnd() >= other.getStart()))
                overlap = true;
            else if ((getStart() <= other.getEnd()) && (getStart() >= other.getStart()))
                overlap = true;
        }
        // The merged range always has the caret flag false, so the caret is taken into account
        // when it is rechecked.
        if (overlap)
            return new Range(getComponent(), Math.min(getStart(), other.getStart()), Math.max(getEnd(), other.getEnd()), false);
        else
            return null;
    }
    
    /**
     * The hash uses only the start, which is consistent with equals because equal ranges share the
     * same start. Because the bounds move with edits, the hash of a Range stored in a hash
     * collection can change.
     */
    public int hashCode() {
        return getStart();
    }
    
    /** Two Ranges are equal if they represent the same bounds.  This matches the 
     * definition of "equality" needed by Collection.removeAll and similar methods. */
    public boolean equals (Object obj) {
        if (obj instanceof Range) {
            Range other = (Range)obj;
            return (getStart() == other.getStart()) && (getEnd() == other.getEnd());
        } else {
            return false;
        }
    }

    /** Ranges are sorted by start position, and then by end position in the event of a tie. */
    public int compareTo(Object obj) {
        Range other = (Range)obj;
        // Subtracting offsets is safe here because document offsets are non-negative ints.
        int startComp = getStart() - other.getStart();
        if (startComp == 0)
            return getEnd() - other.getEnd();
        else 
            return startComp;
    }
    
    public String toString() {
        return "Range(" + getStart() + ", " + getEnd() + ") ";
    }

    public boolean ignoreCaretPosition() 
    {
        return _ignoreCaretPosition;
    }
}
