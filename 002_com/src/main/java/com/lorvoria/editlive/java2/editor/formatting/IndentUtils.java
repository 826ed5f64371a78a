package com.lorvoria.editlive.java2.editor.formatting;

import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.java2.editor.LorvoriaStyleSheet;
import com.lorvoria.editlive.java2.editor.caret.ECaret;
import com.lorvoria.editlive.java2.editor.lists.ListActions;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

/**
 * Indent (event 72) and outdent (event 73). In a list the list items move a level in or out;
 * elsewhere each selected block's left margin grows or shrinks by one step, never below zero.
 */
public final class IndentUtils {

    private static final int STEP = 40;

    private IndentUtils() {
    }

    public static void changeIndentAction(TextEvent e, DocumentModifier modifier, HTMLPane htmlPane, XMLConfig config) {
        boolean indent = e.getActionCommand() == TextEvent.INDENT_ACTION;
        if (ListActions.isList(htmlPane) > 0) {
            if (indent) {
                ListActions.tabPressed(htmlPane);
            } else {
                ListActions.shiftTabPressed(htmlPane);
            }
            return;
        }
        ECaret caret = (ECaret) htmlPane.getCaret();
        Collection selected = caret.isTableCellMode() ? caret.getSelectedCells() : caret.getSelectedElements();
        Set blocks = new LinkedHashSet();
        for (Iterator i = selected.iterator(); i.hasNext();) {
            Element el = (Element) i.next();
            if (el.isLeaf()) {
                el = el.getParentElement();
            }
            if (el != null && el.getAttributes().getAttribute(AttributeSet.NameAttribute) == HTML.Tag.IMPLIED) {
                el = el.getParentElement();
            }
            if (el != null) {
                blocks.add(el);
            }
        }
        LorvoriaStyleSheet ss = (LorvoriaStyleSheet) ((javax.swing.text.html.HTMLDocument) htmlPane.getDocument()).getStyleSheet();
        for (Iterator i = blocks.iterator(); i.hasNext();) {
            Element block = (Element) i.next();
            int margin = Math.max(0, getLeftMargin(block.getAttributes()) + (indent ? STEP : -STEP));
            SimpleAttributeSet add = new SimpleAttributeSet();
            if (margin > 0) {
                ss.addCSSAttribute(add, CSS.Attribute.MARGIN_LEFT, margin + "px");
            }
            modifier.setElementAttributes(block, add, margin > 0 ? Collections.EMPTY_LIST : Collections.singletonList(CSS.Attribute.MARGIN_LEFT));
        }
    }

    /** The block's left margin in pixels (0 when it has none or it is not in pixels). */
    private static int getLeftMargin(AttributeSet attrs) {
        Object value = attrs.getAttribute(CSS.Attribute.MARGIN_LEFT);
        if (value == null) {
            return 0;
        }
        String s = value.toString().trim();
        if (s.endsWith("px")) {
            s = s.substring(0, s.length() - 2).trim();
        }
        try {
            return (int) Float.parseFloat(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
