/*
 * Reports two errors, at most once per instance, when the document is found to use styles.
 * checkElement looks for a non-empty document stylesheet on the HTML element, a LINK whose rel is
 * stylesheet, a STYLE element, or a style attribute. On the first hit, createErrors sets _added,
 * after which every call returns an empty list. Nothing in this class clears _added, so checking
 * another document needs a fresh instance.
 */
package com.lorvoria.editlive.java2.editor.accessibility.checks;

import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLWriter;
import com.lorvoria.editlive.java2.editor.LorvoriaStyleSheet;
import com.lorvoria.editlive.java2.editor.accessibility.AccessibilityCheck;
import com.lorvoria.editlive.java2.editor.accessibility.AccessibilityError;
import com.lorvoria.editlive.languages.Languages;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

/**
 * Check for stylesheet
 */
public class StylesheetCheck implements AccessibilityCheck {

    /**
     * Set by createErrors; once true, checkElement returns before any other test.
     */
    private boolean _added = false;

    public Collection checkElement(Element el, String encoding, boolean checkOutsideBody) throws BadLocationException {
        if (_added) {
            return Collections.EMPTY_LIST;
        }
        // The HTML element has no BODY ancestor, so the global stylesheet branch, like a LINK or
        // STYLE in the head, is reached only when checkOutsideBody is true.
        if (!checkOutsideBody && ElementUtils.getAncestorWithTag(HTML.Tag.BODY, el) == null) {
            return Collections.EMPTY_LIST;
        }
        HTML.Tag tag = ElementUtils.getTag(el);
        boolean usesStyles = false;
        // global stylesheet
        if (tag == HTML.Tag.HTML) {
            // The cast assumes the checked document is an HTMLDocument whose stylesheet is an
            // LorvoriaStyleSheet; anything else throws ClassCastException.
            HTMLDocument doc = (HTMLDocument) el.getDocument();
            StringBuffer buf = new StringBuffer();
            LorvoriaHTMLWriter.writeStyles((LorvoriaStyleSheet) doc.getStyleSheet(), buf, "\n", false, false, false);
            // Any text written out for the document stylesheet counts as style use; an empty
            // buffer means there are no rules.
            if (buf.length() > 0) {
                usesStyles = true;
            }
        // link
        } else if (tag == HTML.Tag.LINK && "stylesheet".equalsIgnoreCase(String.valueOf(el.getAttributes().getAttribute(HTML.Attribute.REL)))) {
            // A missing REL becomes the string "null" through String.valueOf, so it fails the
            // case-insensitive stylesheet match.
            usesStyles = true;
        // style tag
        } else if (tag == HTML.Tag.STYLE) {
            usesStyles = true;
        // style attr
        } else {
            String attrs = LorvoriaHTMLWriter.getAttributesAsString(el.getAttributes(), new SimpleAttributeSet(), null);
            // The match needs the leading space, so only an attribute serialized as " style="
            // counts, and a name such as data-style does not.
            if (attrs.indexOf(" style=") >= 0) {
                usesStyles = true;
            }
        }
        if (usesStyles) {
            return createErrors(el);
        }
        return Collections.EMPTY_LIST;
    }

    Collection createErrors(Element el) {
        _added = true;
        Collection errors = new ArrayList();
        // Both errors carry a null position, so no place in the text is tied to them; el still
        // records the element that triggered the report.
        AccessibilityError error = new AccessibilityError(4, 8,
               64, 6, 1,
               Languages.getString(1251),
               Languages.getString(1252),
                "http://www.w3.org/TR/WCAG10-TECHS/#tech-order-style-sheets",
               null, el);
        errors.add(error);
        error = new AccessibilityError(4, 'd', Languages.getString(1251),
                Languages.getString(1252),
               null, el);
        errors.add(error);
        return errors;
    }

    public Collection endDocument(Document doc, String encoding, boolean checkOutsideBody) throws BadLocationException {
        return Collections.EMPTY_LIST;
    }

    public void updateSettingsFromConfig(com.lorvoria.editlive.java2.config.ConfigItem config) {
    }
}
