/*
 * A Swing attribute set that enumerates its attribute names in the order they were first added,
 * not in the parent's internal order. Every add and remove updates both the inherited store and
 * the orderedNames vector, and getAttributeNames reads only the vector, so the two must stay in
 * step.
 */
package com.lorvoria.editlive.util;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;

public class SortedAttributeSet extends SimpleAttributeSet {

    /**
     * Insertion-ordered names; holds each name at most once because addAttribute checks before
     * appending.
     */
    private Vector orderedNames = new Vector();

    public SortedAttributeSet() {
        super();
    }

    public SortedAttributeSet(AttributeSet in) {
        super();
        addAttributes(in);
    }

    public void addAttribute(Object name, Object value) {
        super.addAttribute(name, value);
        // A name that is set again keeps the position where it was first added.
        if (!orderedNames.contains(name)) {
            orderedNames.add(name);
        }
    }

    public void removeAttribute(Object name) {
        super.removeAttribute(name);
        orderedNames.remove(name);
    }

    public void removeAttributes(AttributeSet attributeset) {
        super.removeAttributes(attributeset);
        // Removing the set from itself empties it, so the order list is cleared as well.
        if (attributeset == this) {
            orderedNames.clear();
        }
    }

    public Enumeration getAttributeNames() {
        return orderedNames.elements();
    }
}
