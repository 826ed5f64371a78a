package com.lorvoria.editlive.java2.editor.css;

import java.util.Enumeration;

import javax.swing.text.AttributeSet;
import javax.swing.text.html.CSS;

/**
 * This class ensures that background images and color are not painted by
 * delegating to the standard class for all attributes except background images
 * and color.
 *
 */
public class BoxPainterAttributeSet implements AttributeSet {

    /**
     * The delegate AttributeSet to handle all attributes other than background
     * color and image.
     */
    private AttributeSet _delegate;

    /**
     * Constructor.
     * @param parent the delegate where all attributes will come from, except
     *						 background color and image.
     */
    public BoxPainterAttributeSet(AttributeSet parent) {
        _delegate = parent;
    }

    /**
     * @inheritDoc
     */
    public boolean containsAttribute(Object name, Object value) {
        return _delegate.containsAttribute(name, value);
    }

    /**
     * @inheritDoc
     */
    public boolean containsAttributes(AttributeSet attributes) {
        return _delegate.containsAttributes(attributes);
    }

    /**
     * @inheritDoc
     */
    public AttributeSet copyAttributes() {
        return _delegate.copyAttributes();
    }

    /**
     * Retrieves the values of all attributes except for background images and
     * color.
     *
     * @return the attribute value, or null if not set.
     * @inheritDoc
     */
    public Object getAttribute(Object key) {
        // Keys are compared by identity against the CSS attribute constants. A background key that
        // is equal but a different instance is passed through to the delegate.
        if (key == CSS.Attribute.BACKGROUND_IMAGE || key == CSS.Attribute.BACKGROUND_COLOR) {
            return null;
        }

        // Apart from the two background keys, getAttribute and isDefined are the only methods that
        // filter. Counts, names, copies and equality checks still report the background attributes
        // the delegate holds.
        return _delegate.getAttribute(key);
    }

    /**
     * @inheritDoc
     */
    public int getAttributeCount() {
        return _delegate.getAttributeCount();
    }

    /**
     * @inheritDoc
     */
    public Enumeration getAttributeNames() {
        return _delegate.getAttributeNames();
    }

    /**
     * @inheritDoc
     */
    public AttributeSet getResolveParent() {
        return _delegate.getResolveParent();
    }

    /**
     * Returns whether the given attribute is defined.
     *
     * @return false for background image/color, the standard states otherwise.
     * @inheritDoc
     */
    public boolean isDefined(Object key) {
        // This must stay in step with getAttribute, so callers that check isDefined first see no
        // background either.
        if (key == CSS.Attribute.BACKGROUND_IMAGE || key == CSS.Attribute.BACKGROUND_COLOR) {
            return false;
        }

        return _delegate.isDefined(key);
    }

    /**
     * @inheritDoc
     */
    public boolean isEqual(AttributeSet attr) {
        return _delegate.isEqual(attr);
    }
}
