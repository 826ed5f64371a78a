package com.lorvoria.editlive.java2.editor.htmlreader;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;

/**
 * CombiningAttributeSet keeps track of multiple AttributeSet instances,
 * successive AttributeSet instances shadow earlier AttributeSets for
 * attributes that have the same name. <p/> <p>This allows sets of attributes to
 * be combined, while <code>copyAttributes()</code> flattens them into a
 * single set.</p> <p/> <p>By default, when setting/adding
 * attributes, they are added to the most recently added AttributeSet.</p>
 */
public class CombiningAttributeSet implements MutableAttributeSet {

    private static final Log log = LogFactory.getLog(CombiningAttributeSet.class);
    /**
     * Entries are SimpleAttributeSets in insertion order, and later entries shadow earlier ones.
     * Several methods cast entries to SimpleAttributeSet, so anything added must be wrapped as
     * one, as addNestedAttributes does.
     */
    List _attributesList = new ArrayList();


    public CombiningAttributeSet() {
    }

    /**
     * Writes into the set that currently supplies the visible value for name, so getAttribute then
     * returns the new value. A name no set defines goes to the newest set.
     */
    public void addAttribute(Object name, Object value) {
        SimpleAttributeSet simpleAttributeSet = getAttributeSetForAttribute(name);
        simpleAttributeSet.addAttribute(name, value);
    }

    /**
     * Picks the set a write goes to. With an empty list a new set is created and appended, so a
     * write always has a target. A null name, or one no set defines, selects the newest set.
     */
    private SimpleAttributeSet getAttributeSetForAttribute(Object name) {
        SimpleAttributeSet simpleAttributeSet = null;
        if (_attributesList.isEmpty()) {
            simpleAttributeSet = new SimpleAttributeSet();
            _attributesList.add(simpleAttributeSet);
        } else {
            if (name != null) {
                for (Iterator iter = _attributesList.iterator(); iter.hasNext();) {
                    SimpleAttributeSet attributeSet = (SimpleAttributeSet)iter.next();
                    // There is no break, so the last matching set wins, which is the one
                    // getAttribute reads first.
                    if (attributeSet.isDefined(name)) {
                        simpleAttributeSet = attributeSet;
                    }
                }
            }
        }

        if (simpleAttributeSet == null) {
            simpleAttributeSet = (SimpleAttributeSet)_attributesList.get(_attributesList.size() - 1);
        }
        return simpleAttributeSet;
    }

    public void addAttributes(AttributeSet attributes) {
        // A null name always selects the newest set, so all the given attributes land there and
        // shadow older values.
        getAttributeSetForAttribute(null).addAttributes(attributes);
    }

    /**
     * Adds a nested AttributeSet.
     *
     * @param attributes the AttributeSet to add
     */
    public void addNestedAttributes(AttributeSet attributes) {
        // The inner sets are copied one by one and in order, so their shadowing survives. Each is
        // wrapped in a fresh SimpleAttributeSet, so later writes here do not change the argument's
        // sets.
        if (attributes instanceof CombiningAttributeSet) {
            CombiningAttributeSet attributeSet = (CombiningAttributeSet)attributes;
            List list = attributeSet._attributesList;
            for (Iterator iter = list.iterator(); iter.hasNext();) {
                AttributeSet set = (AttributeSet)iter.next();
                _attributesList.add(new SimpleAttributeSet(set));
            }
        } else {
            _attributesList.add(new SimpleAttributeSet(attributes));
        }
    }

    /**
     * Removes the name from every set that defines it, not just the newest, so no shadowed value
     * shows through afterwards. Sets left empty are dropped from the list.
     */
    public void removeAttribute(Object name) {
        for (Iterator iter = _attributesList.iterator(); iter.hasNext();) {
            MutableAttributeSet set = (MutableAttributeSet)iter.next();
            if (set.isDefined(name)) {
                set.removeAttribute(name);
                if (set.getAttributeCount() == 0) {
                    iter.remove();
                }
            }
        }
    }

    public void removeAttributes(Enumeration names) {
        while (names.hasMoreElements()) {
            removeAttribute(names.nextElement());
        }
    }

    public void removeAttributes(AttributeSet attributes) {
        removeAttributes(attributes.getAttributeNames());
    }

    /**
     * Sets a parent AttributeSet, but does not actually do anything with it.
     *
     * @param parent the parent attribute set, or null
     */
    public void setResolveParent(AttributeSet parent) {
        // Do nothing!
        log.warn("setResolveParent was called, but does nothing");
    }

    //////////////////////////////////////////
    // AttributeSet interface
    //////////////////////////////////////////

    public boolean containsAttribute(Object name, Object value) {
        for (Iterator iter = _attributesList.iterator(); iter.hasNext();) {
            MutableAttributeSet set = (MutableAttributeSet)iter.next();
            if (set.containsAttribute(name, value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks whether the contained attribute sets contain the provided
     * attributes.
     *
     * @param attributes the set of attributes to check
     * @return <code>true</code> if the attributes exist, and the values are the
     *         same.
     */
    public boolean containsAttributes(AttributeSet attributes) {
        Enumeration names = attributes.getAttributeNames();
        while (names.hasMoreElements()) {
            Object name = names.nextElement();
            Object value = attributes.getAttribute(name);
            if (!containsAttribute(name, value)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Sets are merged oldest first, so a later value overwrites an earlier one for the same name
     * and the copy agrees with getAttribute. An empty list gives an empty set.
     */
    public AttributeSet copyAttributes() {
        SimpleAttributeSet copy = new SimpleAttributeSet();
        for (Iterator iterator = _attributesList.iterator(); iterator.hasNext();) {
            MutableAttributeSet mutableAttributeSet = (MutableAttributeSet)iterator.next();
            copy.addAttributes(mutableAttributeSet);
        }
        return copy;
    }

    public Object getAttribute(Object key) {
        // Searches newest to oldest so the shadowing value wins. Returns null when no set defines
        // the key, with no resolve parent to fall back on.
        for (int i = _attributesList.size() - 1; i >= 0; i--) {
            AttributeSet attr = (AttributeSet)_attributesList.get(i);
            if (attr.isDefined(key)) {
                return attr.getAttribute(key);
            }
        }
        // not found
        return null;
    }

    /**
     * Sums the per-set counts, so a name defined in two sets counts twice while getAttributeNames
     * lists it once. Example: sets {a} and {a, b} give 3.
     */
    public int getAttributeCount() {
        int count = 0;
        for (Iterator iterator = _attributesList.iterator(); iterator.hasNext();) {
            SimpleAttributeSet simpleAttributeSet = (SimpleAttributeSet)iterator.next();
            count += simpleAttributeSet.getAttributeCount();
        }
        return count;
    }

    /**
     * Returns all the names of attributes that exist, taken from a combined
     * copy of the contained sets.
     *
     * @return the enumeration containing the names of attributes
     */
    public Enumeration getAttributeNames() {
        // Flattening first means each name appears once, and the enumeration is not affected by
        // later changes to this set.
        return copyAttributes().getAttributeNames();
    }

    /**
     * Returns the parent of this set (always null).
     *
     * @return the parent <code>AttributeSet</code>, or null
     */
    public AttributeSet getResolveParent() {
        log.warn("getResolveParent was called, but does nothing");
        return null;
    }

    public boolean isDefined(Object attrName) {
        for (Iterator iterator = _attributesList.iterator(); iterator.hasNext();) {
            SimpleAttributeSet simpleAttributeSet = (SimpleAttributeSet)iterator.next();
            if (simpleAttributeSet.isDefined(attrName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Check if two attribute sets have the same attributes/values
     *
     * @param attr the attribute sets to match
     * @return <code>true</code> if the two sets have the same attributes
     *         defined with same values
     */
    public boolean isEqual(AttributeSet attr) {
        // Counts are compared first; containsAttributes then requires every name and value of attr
        // to be found here.
        if (getAttributeCount() == attr.getAttributeCount()) {
            return containsAttributes(attr);
        } else {
            return false;
        }
    }


    /**
     * Determines whether this set is equal to another. If the passed
     * attributeset <b>is</b> a <code>CombiningAttributeSet</code>, they are
     * equal if their inside AttributeSet lists are equal.  Otherwise, does an
     * isEqual() check with the provided <code>Object</code>.
     *
     * @param obj the object to compare with
     * @return <code>true</code> if they are equal
     */
    public boolean equals(Object obj) {
        if (obj instanceof CombiningAttributeSet) {
            CombiningAttributeSet other = (CombiningAttributeSet)obj;
            // List equality compares the inner sets pairwise and in order, so the same attributes
            // split differently across sets are not equal.
            if (_attributesList.equals(other._attributesList)) {
                return true;
            }
        } else if (obj instanceof AttributeSet) {
            return isEqual((AttributeSet)obj);
        }

        return false;
    }

    /**
     * Returns a string representation of this set.
     *
     * @return the string representation
     */
    public String toString() {
        return _attributesList.toString();
    }

    /**
     * Returns an iterator over the live list, so removing through it changes this set.
     */
    public Iterator iterator() {
        return _attributesList.iterator();
    }


}
