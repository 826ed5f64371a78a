package com.lorvoria.editlive.java2.editor.hyperlink;

/** A named anchor in a document. */
import javax.swing.text.Element;

/** A bookmark, i.e. a named anchor associated with an element of a document.
 *
 */
public class Bookmark {
    /**
     * Only the name takes part in equals and hashCode, so two bookmarks with different
     * descriptions or elements still compare equal when their names match ignoring case.
     */
    private String _name;
    private String _desc;
    private Element _element;

    /** Construct a new Bookmark.
     * 
     * @param name The name of the bookmark, used in href attributes in &lt;a&gt; elements
     * which reference this bookmark
     * @param desc A description of the bookmark, returned by toString().
     * @param element the element associated with the bookmark
     */
    public Bookmark(String name, String desc, Element element) {
        _name = name;
        _desc = desc;
        _element = element;
    }

    public String getName() {
        return _name;
    }

    /**
     * Override Object.equals. Equality is defined by name, ignoring case.
     * @param obj the other object
     * @return whether this object is equal to the other
     */
    public boolean equals(Object obj) {
        if (obj instanceof Bookmark) {
            // A null name throws NullPointerException here and in hashCode; the constructor does
            // not check for it.
            if (_name.equalsIgnoreCase(((Bookmark)obj).getName())) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Override Object.hashCode. Uses the name, ignoring case, to match equals.
     * @return a hashcode
     */
    public int hashCode() {
        int hash = 0;
        for (int i = 0; i < _name.length(); i++) {
            // Folding each character through upper then lower case gives the same value for every
            // case variant equalsIgnoreCase accepts, so equal bookmarks always hash alike.
            // Example: "Ab" and "aB" both hash to 31*97+98 = 3105.
            hash = 31 * hash + Character.toLowerCase(Character.toUpperCase(_name.charAt(i)));
        }
        return hash;
    }

    /** Get a description of the Bookmark, eg, for display in a dropdown.
     */
    public String toString() {
        return _desc;
    }

    public Element getElement() {
        return _element;
    }
}
