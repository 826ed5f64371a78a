/*
 * Reports script-related accessibility issues for each element passed to checkElement. Elements
 * inside BODY (or any element when checkOutsideBody is set) that are OBJECT, APPLET or script get
 * four fixed manual-check errors plus the event-handler check. Every other such element gets only
 * the event-handler check, which reports once when any of nine mouse or keyboard handler
 * attributes is present. The class keeps no state, so calls may come in any order, and endDocument
 * adds nothing.
 */
package com.lorvoria.editlive.java2.editor.accessibility.checks;

import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.java2.editor.accessibility.AccessibilityCheck;
import com.lorvoria.editlive.java2.editor.accessibility.AccessibilityError;
import com.lorvoria.editlive.languages.Languages;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.html.HTML;

public class ScriptCheck implements AccessibilityCheck {

    public Collection checkElement(Element el, String encoding, boolean checkOutsideBody) throws BadLocationException {
        // Unless checkOutsideBody is set, elements with no BODY ancestor, such as head content,
        // produce no errors at all.
        if (!checkOutsideBody && ElementUtils.getAncestorWithTag(HTML.Tag.BODY, el) == null) {
            return Collections.EMPTY_LIST;
        }
        HTML.Tag tag = ElementUtils.getTag(el);
        if (tag == HTML.Tag.OBJECT || tag == HTML.Tag.APPLET || ElementUtils.isScriptTag(el)) {
            // Embedded and scripted content takes this branch, and createManualCheckErrors still
            // runs the handler check for it, so its handlers are never skipped.
            return createManualCheckErrors(el);
        }
        return checkEventHandlers(el);
    }

    Collection createManualCheckErrors(Element el) throws BadLocationException {
        // A Position, unlike a raw offset, moves with later edits, so every error stays tied to
        // the element's start; an offset outside the document makes createPosition throw
        // BadLocationException.
        Position position = el.getDocument().createPosition(el.getStartOffset());
        final Collection errors = new ArrayList();
        errors.add(new AccessibilityError(
                4, 8, 64, 6, 3,
                Languages.getString(1257),
                Languages.getString(1258),
                "http://www.w3.org/TR/WCAG10-TECHS/#gl-new-technologies",
                position, el));
        errors.add(new AccessibilityError(4, 'l', Languages.getString(1369),
                Languages.getString(1369),
                 position, el));
        errors.add(new AccessibilityError(4, 'M', Languages.getString(1369),
                Languages.getString(1369),
                 position, el));
        
        errors.add(new AccessibilityError(
                4, 16, 64, 10, 1, 
                Languages.getString(1342),
                Languages.getString(1343), 
                "http://www.w3.org/TR/WCAG10-TECHS/#tech-avoid-pop-ups",
                position, el));
        // The handler error, if any, follows the four manual-check errors, so an OBJECT with
        // onclick yields five errors.
        errors.addAll(checkEventHandlers(el));
        return errors;
    }

    private Collection checkEventHandlers(Element el) throws BadLocationException {
        String[] badHandlers = new String[]{"onclick", "onmousedown", "onmouseup", "onmouseover", "onmouseout", "onkeyup", "onkeydown", "onkeypress", "ondblclick"};
        for (int i = 0; i < badHandlers.length; i++) {
            // Returns on the first handler found, so an element with both onclick and onkeydown
            // still yields one error; with none of the nine names the result is an empty list.
            if (el.getAttributes().getAttribute(badHandlers[i]) != null) {
                return createEventHandlerErrors(el);
            }
        }
        return Collections.EMPTY_LIST;
    }

    Collection createEventHandlerErrors(Element el) throws BadLocationException {
        Position position = el.getDocument().createPosition(el.getStartOffset());
        return Collections.singletonList(new AccessibilityError(
                        2, 16, 64, 9, 3,
                        Languages.getString(1359),
                        Languages.getString(1360), 
                        "http://www.w3.org/TR/WCAG10-TECHS/#tech-device-independent-events",
                        position, el));
    }

    public Collection endDocument(Document doc, String encoding, boolean checkOutsideBody) throws BadLocationException {
        return Collections.EMPTY_LIST;
    }

    /**
     * No settings are read; this check behaves the same under any configuration.
     */
    public void updateSettingsFromConfig(ConfigItem config) {
    }
}
