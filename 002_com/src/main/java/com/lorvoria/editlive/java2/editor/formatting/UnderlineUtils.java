/*
 * Supplies the underline-specific parts used with BasicFormattingUtils: a test for underline,
 * steps that add and remove it on an attribute set, and a list of keys to remove. The static
 * helpers create a throwaway instance to ask whether underline is on at the caret or in the
 * paragraph style. Underline counts when TEXT_DECORATION is exactly "underline", either at top
 * level or inside a SPAN set, or when a U tag is present. It never counts inside a link.
 */
package com.lorvoria.editlive.java2.editor.formatting;

import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.java2.editor.trackers.Toggle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

public class UnderlineUtils extends BasicFormattingUtils implements Toggle {

    public static boolean isUnderline(HTMLPane htmlPane) {
        UnderlineUtils uu = new UnderlineUtils();
        return uu.isApplied(htmlPane);
    }

    public static boolean isStyleUnderline(HTMLPane htmlPane) {
        UnderlineUtils uu = new UnderlineUtils();
        return uu.isStyleApplied(htmlPane);
    }

    /**
     * Text within an A element reports no underline whatever its markup. The equality test is
     * exact, so a combined value such as "underline overline" does not count.
     */
    protected boolean isApplied(AttributeSet attr) {
        if(attr.isDefined(HTML.Tag.A)) return false;

        Object fontStyle = attr.getAttribute(CSS.Attribute.TEXT_DECORATION);
        if (fontStyle != null)
            if (fontStyle.toString().equals("underline"))
                return true;

        MutableAttributeSet fontAttrs = (MutableAttributeSet)attr.getAttribute(HTML.Tag.SPAN);
        if (fontAttrs != null) {
            fontStyle = fontAttrs.getAttribute(CSS.Attribute.TEXT_DECORATION);
            if (fontStyle != null)
                if (fontStyle.toString().equals("underline"))
                    return true;
        }

        return (attr.getAttribute(HTML.Tag.U) != null);
    }

    protected void apply(MutableAttributeSet attr) {
        String cssValue = "underline";

        applyCSSTextDecoration(attr, cssValue);
    }


    /**
     * Clears every form isApplied checks. The SPAN's inner decoration and StyleConstants underline
     * are removed on a copy, and the SPAN is dropped when left empty. Then the top-level U,
     * TEXT_DECORATION and StyleConstants.Underline are removed.
     */
    protected void unapply(MutableAttributeSet attr) {
        MutableAttributeSet fontAttrs = (MutableAttributeSet)attr.getAttribute(HTML.Tag.SPAN);
        if (fontAttrs != null) {
            // copy attrs becuase we can't edit them
            fontAttrs = new SimpleAttributeSet(fontAttrs);
            StyleConstants.setUnderline(fontAttrs, false);
            fontAttrs.removeAttribute(CSS.Attribute.TEXT_DECORATION);
            if (fontAttrs.getAttributeCount() == 0)
                attr.removeAttribute(HTML.Tag.SPAN);
            else
                attr.addAttribute(HTML.Tag.SPAN, fontAttrs);
        }

        attr.removeAttribute(HTML.Tag.U);
        attr.removeAttribute(CSS.Attribute.TEXT_DECORATION);
        attr.removeAttribute(StyleConstants.Underline);
    }

    /**
     * Holds the same three top-level keys that unapply removes; the SPAN-nested underline is not
     * in this list.
     */
    protected List getRemoveVector() {
        List remove = new ArrayList(3);
        remove.add(HTML.Tag.U);
        remove.add(CSS.Attribute.TEXT_DECORATION);
        remove.add(StyleConstants.Underline);
        return remove;
    }

    /**
     * Reports 24 when underline is found either at character level or in the paragraph style,
     * otherwise 23.
     */
    public Collection getUpdateEvent(HTMLPane pane) {
        int event;
        if (isUnderline(pane) || isStyleUnderline(pane))
            event = 24;
        else
            event = 23;
        return Collections.singleton(new TextEvent(this, event, null, -1));
    }
}
