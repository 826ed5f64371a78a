package com.lorvoria.editlive.java2.editor.operation;

import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.languages.Languages;

import java.util.Collection;
import java.util.Enumeration;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;

public abstract class SetPropertiesOperation extends AbstractOperation {
    /**
     * The length of the affected range, counted from the start of the affected range.
     */
    protected int _affectedLength;

    /**
     * The collection of <code>Objects</code> that represent the names of the attributes
     * to be removed.
     */
    protected Collection _remove;

    /**
     * The <code>AttributSet</code> of HTML attributes that will be added to the
     * selected content.
     */
    protected MutableAttributeSet _add;

    protected final XMLConfig _config;

    /**
     * Constructs a new <code>SetPropertiesOperation</code>
     *
     *
     * @param add the HTML attributes to add
     * @param remove the HTML attributes to remove
     */
    public SetPropertiesOperation(AttributeSet add, Collection remove, XMLConfig config) {
        _config = config;
        // Copies the added attributes so later changes by the caller do not affect this operation;
        // the remove collection is kept as given.
        _add = new SimpleAttributeSet(add);
        _remove = remove;
    }

    /**
     * @inheritDoc
     */
    protected Collection mergeWithSetPropertiesOperation(LorvoriaHTMLDocument document, InternalOperation operation, Collection operations) throws BadLocationException {
        return mergeOperation(document, operation, operations);
    }

    /**
     * @inheritDoc
     */
    protected Collection mergeOperation(LorvoriaHTMLDocument document, InternalOperation operation, Collection operations) throws BadLocationException {
        // An edit that starts before this range ends shifts the end by its length change; edits
        // after the range leave it alone.
        if (operation.getStartAffectedRange() < getEndAffectedRange()) {
            _affectedLength += operation.getLengthDelta();
        }
        return combineThisWithOperation(operation);
    }

    protected Collection transformIncludeInMiddleWithoutMerging(LorvoriaHTMLDocument document, InternalOperation incomingOperation, Collection operations) throws BadLocationException {
        // An edit in the middle always stretches or shrinks this range. For example a 3-character
        // insert makes a length of 10 become 13.
        _affectedLength += incomingOperation.getLengthDelta();
        return combineThisWithOperation(incomingOperation);
    }

    public String getDescription() {
        return Languages.getString(1501);
    }

    /**
     * @inheritDoc
     */
    public boolean isBackgroundColorPainted() {
        return true;
    }

    /**
     * @inheritDoc
     */
    public String toString() {

        return "Set properties ["
                + getStartAffectedRange() + ","
                + getEndAffectedRange() + "]" + " add: " + getAttributesString(_add) + " remove: " + _remove;
    }

    /**
     * @return a string representation of an attribute set. If there is a reference to another
     * attribute set, it is printed as a nested set of [].
     */
    String getAttributesString(AttributeSet attributes) {
        for (Enumeration e = attributes.getAttributeNames(); e.hasMoreElements();) {
            Object key = e.nextElement();
            // A single nested set anywhere switches the whole output to the recursive form.
            if (attributes.getAttribute(key) instanceof AttributeSet) {
                //ok there is an attribute set as a value - make it more meaningful...
                return getNestedAttributes(attributes);
            } else continue;
        }

        return attributes.toString();
    }

    String getNestedAttributes(AttributeSet attributes) {
        String rtn = "";
        for (Enumeration e = attributes.getAttributeNames(); e.hasMoreElements();) {
            Object key = e.nextElement();

            Object value = attributes.getAttribute(key);

            if (value instanceof AttributeSet) {
                //ok, another attribute value
                rtn = rtn + key + "=[" + getNestedAttributes((AttributeSet)value)+"] ";

            } else {
                rtn = rtn+key+"="+value + " ";
            }
        }
        return rtn;
    }

    /**
     * @return the length difference between the source content (before operation is applied)
     * and the target content (after this operation has been applied). Eg a 5 character delete
     * return -5 because the source is 5 characters longer than the target. A +3 character insert
     * would return +3 because the source is 3 characters shorter than the target.
     */
    public int getLengthDelta() {
        // Setting attributes never adds or removes characters.
        return 0; //set attribute does not target start and end, only a range
    }

    /**
     * @return the end of the affected range.
     */
    public int getEndAffectedRange() {
        // The range is stored as a start plus a length, so moving the start moves the end too
        // unless the length is reset.
        return getStartAffectedRange() + _affectedLength;
    }

    protected void setAffectedLength(int length) {
        _affectedLength = length;
    }
}
