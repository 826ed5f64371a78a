package com.lorvoria.editlive.java2.editor.formatting;

import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.LorvoriaStyleSheet;
import com.lorvoria.editlive.java2.editor.trackers.Toggle;
import com.lorvoria.editlive.util.StringUtils;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

/**
 * Highlight (text background colour), set as CSS background-color in a span. Like the font
 * colour, a highlight never reads as applied, so each action sets the colour.
 */
public class HighlightUtils extends BasicFormattingUtils implements Toggle {

    private String _color;

    public HighlightUtils() {
    }

    public HighlightUtils(String color) {
        _color = color;
    }

    /** The highlight colour at the caret as "#rrggbb"; white when there is none. */
    public static String getFontColor(HTMLPane htmlPane) {
        LorvoriaHTMLDocument doc = (LorvoriaHTMLDocument) htmlPane.getDocument();
        Color bg = (Color) htmlPane.getInputAttributes().getAttribute(StyleConstants.Background);
        if (bg == null) {
            Element elem = doc.getCharacterElement(htmlPane.getCaretPosition());
            bg = (Color) ElementUtils.getStyledAttribute(StyleConstants.Background, htmlPane, elem);
        }
        if (bg == null) {
            bg = Color.white;
        }
        return "#" + StringUtils.toTwoDigitHexString(bg.getRed()) + StringUtils.toTwoDigitHexString(bg.getGreen())
                + StringUtils.toTwoDigitHexString(bg.getBlue());
    }

    protected boolean isApplied(AttributeSet attr) {
        return false;
    }

    protected void apply(MutableAttributeSet attr) {
        Object old = attr.getAttribute(HTML.Tag.SPAN);
        MutableAttributeSet spanAttrs = old instanceof AttributeSet ? new SimpleAttributeSet((AttributeSet) old) : new SimpleAttributeSet();
        spanAttrs.removeAttribute(CSS.Attribute.BACKGROUND_COLOR);
        LorvoriaStyleSheet ss = (LorvoriaStyleSheet) getDocument().getStyleSheet();
        ss.addCSSAttribute(spanAttrs, CSS.Attribute.BACKGROUND_COLOR, _color);
        ss.addCSSAttribute(attr, CSS.Attribute.BACKGROUND_COLOR, _color);
        attr.addAttribute(HTML.Tag.SPAN, spanAttrs);
    }

    protected void unapply(MutableAttributeSet attr) {
    }

    protected List getRemoveVector() {
        List list = new ArrayList(1);
        list.add(CSS.Attribute.BACKGROUND_COLOR);
        return list;
    }

    /** The highlight reports no state of its own to the toolbar. */
    public Collection getUpdateEvent(HTMLPane pane) {
        return Collections.EMPTY_LIST;
    }
}
