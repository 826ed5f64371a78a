/*
 * Copies CSS margin and padding lengths from an attribute set into Insets supplied by the caller,
 * one side at a time, writing 0 for any side whose getWidth result is -1. It extends
 * BorderAttributes so that it can call the inherited static getWidth without qualifying it.
 */
package com.lorvoria.editlive.java2.editor.views.border;

import java.awt.Insets;

import javax.swing.text.AttributeSet;
import javax.swing.text.html.CSS;

/**
 * Utility functions for working with borders.
 *
 */
public class BorderUtils extends BorderAttributes {
    
    /** Obtains the margin values from the CSS attributes. */
    public static void updateMargins(Insets margin, AttributeSet cssAttributeSet) {
        // Every side is written even when the property is absent, so nothing from an earlier call
        // survives. A missing margin-top sets margin.top to 0.
        int val = getWidth(cssAttributeSet.getAttribute(CSS.Attribute.MARGIN_TOP));
        if (val == -1) val = 0;

        margin.top = val;

        val = getWidth(cssAttributeSet.getAttribute(CSS.Attribute.MARGIN_RIGHT));
        if (val == -1) val = 0;

        margin.right = val;

        val = getWidth(cssAttributeSet.getAttribute(CSS.Attribute.MARGIN_BOTTOM));
        if (val == -1) val = 0;

        margin.bottom = val;

        val = getWidth(cssAttributeSet.getAttribute(CSS.Attribute.MARGIN_LEFT));
        if (val == -1) val = 0;

        margin.left = val;
    }

    /** Obtains the padding values from the view attributes. */
    public static void updatePadding(Insets padding, AttributeSet viewAttr) {
        // Changes the given Insets in place and returns nothing. Callers such as BorderPainter
        // pass the object they later read the padding from.
        int val = getWidth(viewAttr.getAttribute(CSS.Attribute.PADDING_TOP));
        if (val == -1) val = 0;

        padding.top = val;

        val = getWidth(viewAttr.getAttribute(CSS.Attribute.PADDING_RIGHT));
        if (val == -1) val = 0;

        padding.right = val;

        val = getWidth(viewAttr.getAttribute(CSS.Attribute.PADDING_BOTTOM));
        if (val == -1) val = 0;

        padding.bottom = val;

        val = getWidth(viewAttr.getAttribute(CSS.Attribute.PADDING_LEFT));
        if (val == -1)
            val = 0;

        padding.left = val;
    }


}
