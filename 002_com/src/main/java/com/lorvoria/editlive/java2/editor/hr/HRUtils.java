/*
 * Static helpers for horizontal rules in an HTMLPane. A rule is inserted by broadcasting a custom
 * insert-HTML event carrying the markup "<hr />". A rule counts as selected only when the caret's
 * selection is exactly one HR element. The helpers copy that element's supported attributes into a
 * map and write a map back through a DocumentModifier. showHRPropertiesDialog joins these steps:
 * it reads the properties, shows HRProperties, and applies the result only when the user confirms
 * with OK.
 */
package com.lorvoria.editlive.java2.editor.hr;

import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.EditorEventBroadcaster;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.EPane;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.java2.editor.caret.ECaret;

import java.awt.Frame;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.StyleSheet;

public class HRUtils {
    private HRUtils() {
    }

    public static void hrAction(EditorEventBroadcaster edCommand, EPane epane, HTMLPane htmlPane) {
        // The markup is not inserted here; the event is broadcast so that whatever handles it
        // performs the insertion.
        edCommand.broadcastEditorEvent(new TextEvent(epane,
                TextEvent.CUSTOM_ACTION, "<hr />", TextEvent.CustomAction.INSERT_HTML_ACTION));
    }

    public static boolean isHR(HTMLPane htmlPane) {
        return getHRElement(htmlPane) != null;
    }

    public static Element getHRElement(HTMLPane htmlPane) {
        ECaret caret = (ECaret) htmlPane.getCaret();
        List sel = caret.getSelectedElements();

        // The selection must be exactly one Element whose name attribute is HR. Several selected
        // items, a non-Element, or any other tag gives null.
        if (sel.size() == 1 && sel.get(0) instanceof Element) {
            Element hr = (Element) sel.get(0);
            AttributeSet attrs = hr.getAttributes();
            if (attrs != null) {
                if (attrs.getAttribute(AttributeSet.NameAttribute)
                        == HTML.Tag.HR) {
                    return hr;
                }
            }
        }

        return null;
    }

    public static Map getHRProperties(HTMLPane htmlPane) {
        // Throws IllegalStateException when the selection is not an HR. Otherwise only the
        // supported keys that have non-null values are copied into the map.
        if (!isHR(htmlPane)) {
            throw new IllegalStateException(
                    "Current selection is not a HR.");
        }

        Collection supportedProps = getSupportedProperties();

        Map props = new HashMap();

        AttributeSet attrs = getHRElement(htmlPane).getAttributes();

        for (Iterator i = supportedProps.iterator(); i.hasNext();) {
            Object key = i.next();
            Object value = attrs.getAttribute(key);

            if (value != null) {
                props.put(key, value);
            }
        }

        return props;
    }

    public static void setHRProperties(DocumentModifier modifier, HTMLPane htmlPane, Map props) {
        LorvoriaHTMLDocument doc = (LorvoriaHTMLDocument) htmlPane.getDocument();

        Element hr = getHRElement(htmlPane);
        // This case throws IllegalArgumentException, not the IllegalStateException thrown by
        // getHRProperties.
        if (hr == null) {
            throw new IllegalArgumentException(
                    "Current selection is not a HR.");
        }

        // Each non-null value is added to the new set, and then the style sheet adds it again
        // under the same key. For CSS keys, the style sheet stores its own converted form of the
        // value.
        MutableAttributeSet attrs = new SimpleAttributeSet();
        Collection supportedProps = getSupportedProperties();
        StyleSheet ss = doc.getStyleSheet();

        for (Iterator i = supportedProps.iterator(); i.hasNext();) {
            Object key = i.next();
            Object value = props.get(key);

            if (value != null) {
                attrs.addAttribute(key, value);
                ss.addAttribute(attrs, key, value);
            }
        }

        // The full supported key list is passed along with the new set, including keys that had no
        // value in props.
        modifier.setElementAttributes(hr, attrs, supportedProps);
    }

    protected static Collection getSupportedProperties() {
        // The five keys that are read and written. HRProperties returns only CSS text-align for
        // alignment, but HTML align is still read here.
        return Arrays.asList(new Object[] {
            CSS.Attribute.TEXT_ALIGN,
            HTML.Attribute.ALIGN,
            HTML.Attribute.SIZE,
            HTML.Attribute.WIDTH,
            HTML.Attribute.COLOR
        });
    }

    public static void showHRPropertiesDialog(DocumentModifier modifier, HTMLPane htmlPane,
                                              EditorCommandHandler edCommand) {
        // Throws when the selection is not an HR, before any dialog is created. Changes are
        // applied only when isOk reports that the dialog was confirmed.
        Map props = getHRProperties(htmlPane);
        Frame parent = JOptionPane.getFrameForComponent(htmlPane);
        HRProperties dialog = new HRProperties(parent, edCommand);
        dialog.setState(props);
        dialog.setVisible(true);

        if (dialog.isOk()) {
            setHRProperties(modifier, htmlPane, dialog.getUpdatedProperties());
        }
    }

}
