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

/**
 * Strike-through toggle: applied as CSS text-decoration line-through in a span; a strike or s
 * tag and the Swing strike-through flag also count as applied and are removed with it.
 */
public class StrikeUtils extends BasicFormattingUtils implements Toggle {

    private static final String LINE_THROUGH = "line-through";

    protected boolean isApplied(AttributeSet attr) {
        if (isLineThrough(attr.getAttribute(CSS.Attribute.TEXT_DECORATION))) {
            return true;
        }
        Object span = attr.getAttribute(HTML.Tag.SPAN);
        if (span instanceof AttributeSet && isLineThrough(((AttributeSet) span).getAttribute(CSS.Attribute.TEXT_DECORATION))) {
            return true;
        }
        return attr.getAttribute(HTML.Tag.STRIKE) != null || attr.getAttribute(HTML.Tag.S) != null;
    }

    private static boolean isLineThrough(Object decoration) {
        return decoration != null && decoration.toString().indexOf(LINE_THROUGH) >= 0;
    }

    protected void apply(MutableAttributeSet attr) {
        applyCSSTextDecoration(attr, LINE_THROUGH);
    }

    protected void unapply(MutableAttributeSet attr) {
        Object span = attr.getAttribute(HTML.Tag.SPAN);
        if (span instanceof AttributeSet) {
            MutableAttributeSet spanAttrs = new SimpleAttributeSet((AttributeSet) span);
            StyleConstants.setStrikeThrough(spanAttrs, false);
            spanAttrs.removeAttribute(CSS.Attribute.TEXT_DECORATION);
            if (spanAttrs.getAttributeCount() == 0) {
                attr.removeAttribute(HTML.Tag.SPAN);
            } else {
                attr.addAttribute(HTML.Tag.SPAN, spanAttrs);
            }
        }
        attr.removeAttribute(HTML.Tag.STRIKE);
        attr.removeAttribute(HTML.Tag.S);
        attr.removeAttribute(CSS.Attribute.TEXT_DECORATION);
        attr.removeAttribute(StyleConstants.StrikeThrough);
    }

    protected List getRemoveVector() {
        List remove = new ArrayList(4);
        remove.add(HTML.Tag.STRIKE);
        remove.add(HTML.Tag.S);
        remove.add(CSS.Attribute.TEXT_DECORATION);
        remove.add(StyleConstants.StrikeThrough);
        return remove;
    }

    /** Event 107 when the text at the caret is struck through, else 108 (the strike action's toggler). */
    public Collection getUpdateEvent(HTMLPane pane) {
        int event = (isApplied(pane) || isStyleApplied(pane)) ? 107 : 108;
        return Collections.singleton(new TextEvent(this, event, null, -1));
    }
}
