/*
 * Reports content that blinks, moves, refreshes or forwards the page by itself. checkElement tests
 * each element against an ordered chain: blink text, MARQUEE, scripts inside BODY, META refresh
 * when checkOutsideBody is set, OBJECT or APPLET, then GIF or PNG images. Only the first matching
 * case builds errors, each anchored at a Position for the element's start. No state is kept
 * between calls, and endDocument adds nothing.
 */
package com.lorvoria.editlive.java2.editor.accessibility.checks;

import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.java2.editor.accessibility.AccessibilityCheck;
import com.lorvoria.editlive.java2.editor.accessibility.AccessibilityError;
import com.lorvoria.editlive.java2.editor.parser.ETag;
import com.lorvoria.editlive.languages.Languages;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.html.HTML;

public class TimeSensitiveChangesCheck implements AccessibilityCheck {

    public Collection checkElement(Element el, String encoding, boolean checkOutsideBody) throws BadLocationException {
        HTML.Tag tag = ElementUtils.getTag(el);
        // Blink is found as an attribute on a CONTENT text run, not as an element of its own.
        if (tag == HTML.Tag.CONTENT && el.getAttributes().getAttribute(ETag.BLINK) != null) { // blink
            return createBlinkErrors(el);
        } else if (tag == ETag.MARQUEE) {
            return createMarqueeErrors(el);
        } else if (ElementUtils.isScriptTag(el)) {
            // Scripts outside BODY are skipped unless checkOutsideBody is set.
            if (!checkOutsideBody && ElementUtils.getAncestorWithTag(HTML.Tag.BODY, el) == null) {
                return Collections.EMPTY_LIST;
            }
            return createManualCheckErrors(el);
        } else if (checkOutsideBody && tag == HTML.Tag.META && "refresh".equalsIgnoreCase((String) el.getAttributes().getAttribute(HTML.Attribute.HTTPEQUIV))) {
            String content = (String) el.getAttributes().getAttribute(HTML.Attribute.CONTENT);
            // A semicolon means a delay followed by a target, which counts as forwarding; a bare
            // delay such as 30, or a missing content, counts as periodic refresh.
            if (content != null && content.indexOf(';') >= 0) {
                return createNoAutoForwardErrors(el);
            } else {
                return createNoPeriodicRefreshErrors(el);
            }
        } else if (tag == HTML.Tag.OBJECT || tag == HTML.Tag.APPLET) {
            // Objects and applets are checked wherever they sit, since no BODY test is made for
            // them.
            return createAvoidMovementErrors(el);
        } else if (tag == HTML.Tag.IMG) {
            // A missing SRC becomes the string "null" and matches neither suffix; the test is
            // case-sensitive, so a name ending in .GIF is not flagged.
            String src = String.valueOf(el.getAttributes().getAttribute(HTML.Attribute.SRC));
            if (src.endsWith(".gif") || src.endsWith(".png")) {
                return createGLMovementManualCheckErrors(el);
            }
        }
        return Collections.EMPTY_LIST;
    }

    Collection createGLMovementManualCheckErrors(Element el) throws BadLocationException {
        Position position = el.getDocument().createPosition(el.getStartOffset());
        Collection errors = new ArrayList();
        errors.add(new AccessibilityError(
                4, 8, 64, 7, 1,
                Languages.getString(1255),
                Languages.getString(1256),
                "http://www.w3.org/TR/WCAG10-TECHS/#gl-movement",
                position, el));
        // The second error uses the short constructor form with a character code and no guideline
        // reference, as the blink and marquee cases also do.
        errors.add(new AccessibilityError(4, 'J', Languages.getString(1368), Languages.getString(1368),
                 position, el));
        return errors;
    }

    Collection createAvoidMovementErrors(Element el) throws BadLocationException {
        Position position = el.getDocument().createPosition(el.getStartOffset());
        return Collections.singleton(new AccessibilityError(
                        4, 8, 64, 7, 3,
                        Languages.getString(1255),
                        Languages.getString(1379),
                "http://www.w3.org/TR/WCAG10-TECHS/#tech-avoid-movement",
                        position, el));
    }

    /**
     * Used for a refresh whose content has a semicolon; it returns a one-element set.
     */
    Collection createNoAutoForwardErrors(Element el) throws BadLocationException {
        Position position = el.getDocument().createPosition(el.getStartOffset());
        return Collections.singleton(new AccessibilityError(
                        1, 16, 64, 7, 5,
                        Languages.getString(1381),
                        Languages.getString(1380),
                "http://www.w3.org/TR/WCAG10-TECHS/#tech-no-auto-forward",
                        position, el));
    }

    /**
     * Used for a refresh without a semicolon; the same string serves as both message and
     * description.
     */
    Collection createNoPeriodicRefreshErrors(Element el) throws BadLocationException {
        Position position = el.getDocument().createPosition(el.getStartOffset());
        return Collections.singleton(new AccessibilityError(
                        1, 16, 64, 7, 4,
                        Languages.getString(1341),
                        Languages.getString(1341),
                "http://www.w3.org/TR/WCAG10-TECHS/#tech-no-periodic-refresh",
                        position, el));
    }

    /**
     * A script gets all three checks that the other cases raise separately: movement, periodic
     * refresh and auto-forward.
     */
    Collection createManualCheckErrors(Element el) throws BadLocationException {
        Position position = el.getDocument().createPosition(el.getStartOffset());
        List errors = new ArrayList();
        errors.add(new AccessibilityError(
                4, 8, 64, 7, 3,
                Languages.getString(1255),
                Languages.getString(1379),
                "http://www.w3.org/TR/WCAG10-TECHS/#tech-avoid-movement",
                position, el));
        errors.add(new AccessibilityError(
                4, 16, 64, 7, 4,
                Languages.getString(1255),
                Languages.getString(1341),
                "http://www.w3.org/TR/WCAG10-TECHS/#tech-no-periodic-refresh",
                position, el));
        errors.add(new AccessibilityError(
                4, 16, 64, 7, 5,
                Languages.getString(1381),
                Languages.getString(1380),
                "http://www.w3.org/TR/WCAG10-TECHS/#tech-no-auto-forward",
                position, el));
        return errors;
    }

    /**
     * Marquee and blink use 1 as the first argument, where the image and script cases use 4, and
     * each adds the same short-form error as images.
     */
    Collection createMarqueeErrors(Element el) throws BadLocationException {
        Position position = el.getDocument().createPosition(el.getStartOffset());
        Collection errors = new ArrayList();
        errors.add(new AccessibilityError(
                1, 16, 64, 7, 3,
                Languages.getString(1255),
                Languages.getString(1379),
                "http://www.w3.org/TR/WCAG10-TECHS/#tech-avoid-movement",
                position, el));
        errors.add(new AccessibilityError(1, 'J',
                Languages.getString(1368), Languages.getString(1368),
                position, el));
        return errors;
    }

    Collection createBlinkErrors(Element el) throws BadLocationException {
        Position position = el.getDocument().createPosition(el.getStartOffset());
        Collection errors = new ArrayList();
        // The guideline error is followed by the short-form error, so a blink run yields exactly
        // two errors.
        errors.add(new AccessibilityError(1, 16, 64, 7, 2,
                Languages.getString(1255),
                Languages.getString(1340),
                "http://www.w3.org/TR/WCAG10-TECHS/#tech-avoid-blinking",
                position, el));
        errors.add(new AccessibilityError(1, 'J',
                Languages.getString(1368),
                Languages.getString(1368), position, el));
        return errors;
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
