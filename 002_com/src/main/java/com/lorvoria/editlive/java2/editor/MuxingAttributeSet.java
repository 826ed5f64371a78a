package com.lorvoria.editlive.java2.editor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;

/**
 * An attribute set made of several sets in cascade order: an earlier set overrides a later one.
 * What none of them defines is null here: a subclass decides what its resolve parent passes on.
 */
public class MuxingAttributeSet implements AttributeSet {

    private List _attrs = Collections.EMPTY_LIST;

    /** The sets, strongest first. */
    protected void setAttributes(List attrs) {
        _attrs = new ArrayList(attrs);
    }

    public Object getAttribute(Object key) {
        for (int i = 0; i < _attrs.size(); i++) {
            AttributeSet set = (AttributeSet) _attrs.get(i);
            if (set.isDefined(key)) {
                return set.getAttribute(key);
            }
        }
        return null;
    }

    public boolean isDefined(Object key) {
        for (Iterator i = _attrs.iterator(); i.hasNext();) {
            if (((AttributeSet) i.next()).isDefined(key)) {
                return true;
            }
        }
        return false;
    }

    private Set names() {
        Set names = new LinkedHashSet();
        for (Iterator i = _attrs.iterator(); i.hasNext();) {
            for (Enumeration e = ((AttributeSet) i.next()).getAttributeNames(); e.hasMoreElements();) {
                names.add(e.nextElement());
            }
        }
        return names;
    }

    public int getAttributeCount() {
        return names().size();
    }

    public Enumeration getAttributeNames() {
        return Collections.enumeration(names());
    }

    public boolean isEqual(AttributeSet attr) {
        return getAttributeCount() == attr.getAttributeCount() && containsAttributes(attr);
    }

    public AttributeSet copyAttributes() {
        SimpleAttributeSet copy = new SimpleAttributeSet();
        for (Iterator i = names().iterator(); i.hasNext();) {
            Object name = i.next();
            copy.addAttribute(name, getAttribute(name));
        }
        return copy;
    }

    public boolean containsAttribute(Object name, Object value) {
        return value != null && value.equals(getAttribute(name));
    }

    public boolean containsAttributes(AttributeSet attrs) {
        for (Enumeration e = attrs.getAttributeNames(); e.hasMoreElements();) {
            Object name = e.nextElement();
            if (!containsAttribute(name, attrs.getAttribute(name))) {
                return false;
            }
        }
        return true;
    }

    /** None by default; a subclass names the set that unresolved lookups go on to. */
    public AttributeSet getResolveParent() {
        return null;
    }
}
