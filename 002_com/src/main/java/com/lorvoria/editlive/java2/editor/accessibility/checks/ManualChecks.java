/*
 * Produces reminder warnings for accessibility rules that need a person to judge them, in two
 * passes. checkElement looks only at an element's tag and returns one warning for applets, objects
 * and scripts, for UL, OL and DL lists, or for blockquotes, each anchored at the element's start.
 * endDocument returns a fixed list of document-level warnings with no position or element, built
 * through three private helpers. No state is kept, so calls may come in any order and for any
 * number of documents.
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
import java.util.List;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.html.HTML;

/**
 * Issues warnings to get the user to manually check against the 508 and WCAG rules that cannot be done automatically
 */
public class ManualChecks implements AccessibilityCheck {
  /**
   * At most one warning comes back per element, from the first branch that matches. Any other tag
   * gets the shared immutable empty list, which callers must not modify.
   */
  public Collection checkElement(Element element, String docEncoding, boolean treatMissingTitleAsError) throws BadLocationException {
    HTML.Tag tag = ElementUtils.getTag(element);
    // Scripts are recognised through ElementUtils.isScriptTag instead of a tag comparison, and
    // they share the applet and object warning.
    if (tag == HTML.Tag.APPLET || tag == HTML.Tag.OBJECT || ElementUtils.isScriptTag(element)) {
      return createObjectErrors(element);
    } else if (tag == HTML.Tag.UL || tag == HTML.Tag.OL || tag == HTML.Tag.DL) {
      // lists
      return createListErrors(element);
    } else if (tag == HTML.Tag.BLOCKQUOTE) {
      return createBlockquoteErrors(element);
    }
    return Collections.EMPTY_LIST;
  }

  Collection createBlockquoteErrors(Element element) throws BadLocationException {
    // A Swing Position follows later edits, so the warning stays at the element's start after text
    // before it is inserted or removed. An invalid offset raises BadLocationException to the
    // caller.
    Position position = element.getDocument().createPosition(element.getStartOffset());
    // Arguments four and five are the guideline and checkpoint, in the order the private helpers
    // below pass them; here they are 3 and 7.
    return Collections.singleton(new AccessibilityError(
            4,
            16,
            64,
            3,
            7,
            Languages.getString(1337),
            Languages.getString(1338),
            "http://www.w3.org/TR/WCAG10-TECHS/#tech-quotes",  //$NON-NLS-1$
            position,
            element));
  }

  Collection createListErrors(Element element) throws BadLocationException {
    // Built the same way as the blockquote warning, with checkpoint 6 instead of 7 and its own
    // strings and reference.
    Position position = element.getDocument().createPosition(element.getStartOffset());
    return Collections.singleton(new AccessibilityError(
            4,
            16,
            64,
            3,
            6,
            Languages.getString(1335),
            Languages.getString(1336),
            "http://www.w3.org/TR/WCAG10-TECHS/#tech-list-structure",  //$NON-NLS-1$
            position,
            element));
  }

  Collection createObjectErrors(Element element) throws BadLocationException {
    Position position = element.getDocument().createPosition(element.getStartOffset());
    return Collections.singleton(new AccessibilityError(
      4,
      16,
      64,
      6,
      5,
      Languages.getString(1263),
      Languages.getString(1263),
      "http://www.w3.org/TR/WCAG10-TECHS/#tech-fallback-page",  //$NON-NLS-1$
      position,
      element
    ));
  }

  /**
   * Builds a fresh ArrayList in insertion order on every call: 18 entries, or 19 when
   * treatMissingTitleAsError is true, with the extra one first. doc and docEncoding are never
   * read, so every document gets the same list.
   */
  public Collection endDocument(Document doc, String docEncoding, boolean treatMissingTitleAsError) throws BadLocationException {
    List errors = new ArrayList();
    // now for the "end of document" errors
    if (treatMissingTitleAsError) {
      // This entry depends only on the flag; nothing here looks at whether the document has a
      // title.
      errors.add(createErrorWCAGPriority2(
              3,
              3,
              Languages.getString(1375),
              Languages.getString(1375),
              "http://www.w3.org/TR/WCAG10-TECHS/#tech-style-sheets"
      ));
    }
    // the list of other tests
    errors.add(createErrorWCAGPriority1(
      4,
      1,
      Languages.getString(1259),
      Languages.getString(1260),
      "http://www.w3.org/TR/WCAG10-TECHS/#tech-identify-changes"
    ));
    errors.add(createErrorWCAGPriority1(
      14,
      1,
      Languages.getString(1261),
      Languages.getString(1262),
      "http://www.w3.org/TR/WCAG10-TECHS/#tech-simple-and-straightforward"
    ));
    errors.add(createErrorWCAGPriority1(
      6,
      2,
      Languages.getString(1377),
      Languages.getString(1378),
      "http://www.w3.org/TR/WCAG10-TECHS/#tech-dynamic-source"
    ));
    errors.add(createErrorWCAGPriority1(
      11, 
      4, 
      Languages.getString(1386),
      Languages.getString(1387),
      "http://www.w3.org/TR/WCAG10-TECHS/#tech-alt-pages"
    ));
    errors.add(createErrorWCAGPriority2(
      6,
      4,
      Languages.getString(1355),
      Languages.getString(1355),
      "http://www.w3.org/TR/WCAG10-TECHS/#tech-dynamic-source"
    ));
    errors.add(createErrorWCAGPriority2(
      2,
      2,
      Languages.getString(1324),
      Languages.getString(1325),
      "http://www.w3.org/TR/WCAG10-TECHS/#tech-color-contrast"
    ));
    errors.add(createErrorWCAGPriority2(
      3,
      1,
      Languages.getString(1326),
      Languages.getString(1327),
      "http://www.w3.org/TR/WCAG10-TECHS/#tech-use-markup"
    ));
    errors.add(createErrorWCAGPriority2(
      12,
      3,
      Languages.getString(1346),
      Languages.getString(1346),
      "http://www.w3.org/TR/WCAG10-TECHS/#tech-group-information"
    ));
    errors.add(createErrorWCAGPriority2(
      8,
      1,
      Languages.getString(1356),
      Languages.getString(1357),
      "http://www.w3.org/TR/WCAG10-TECHS/#tech-directly-accessible"
    ));
    errors.add(createErrorWCAGPriority2(
      9,
      2,
      Languages.getString(1358),
      Languages.getString(1358),
      "http://www.w3.org/TR/WCAG10-TECHS/#tech-keyboard-operable"
    ));
    errors.add(createErrorWCAGPriority2(
      9,
      3,
      Languages.getString(1360),
      Languages.getString(1360),
      "http://www.w3.org/TR/WCAG10-TECHS/#tech-device-independent-events"
    ));
    errors.add(createErrorWCAGPriority2(
      11,
      1,
      Languages.getString(1384),
      Languages.getString(1385),
      "http://www.w3.org/TR/WCAG10-TECHS/#tech-latest-w3c-specs"
    ));
    errors.add(createErrorWCAGPriority2(
      13,
      3,
      Languages.getString(1390),
      Languages.getString(1391),
      "http://www.w3.org/TR/WCAG10-TECHS/#tech-site-description"
    ));
    errors.add(createErrorWCAGPriority2(
      13,
      4,
      Languages.getString(1392),
      Languages.getString(1392),
      "http://www.w3.org/TR/WCAG10-TECHS/#tech-clear-nav-mechanism"
    ));
    // The last four entries use the 508 helper, which takes only a subsection letter and one
    // string.
    errors.add(createError508('k', Languages.getString(1395)));
    errors.add(createError508('O', Languages.getString(1361)));
    errors.add(createError508('P', Languages.getString(1362)));
    errors.add(createError508('C', Languages.getString(1364)));
    return errors;
  }

  /**
   * Gives a document-level warning with null position and element, so it is tied to no place in
   * the text.
   */
  private AccessibilityError createErrorWCAGPriority1(int guideline, int checkpoint, final String summary, final String instructions, String formalReference) {
    return new AccessibilityError(
            4,
            8,
            64,
            guideline,
            checkpoint,
            summary,
            instructions,
            formalReference,
            null,
            null);
  }

  /**
   * Matches createErrorWCAGPriority1 except that the second constructor argument is 16 instead of
   * 8.
   */
  private AccessibilityError createErrorWCAGPriority2(int guideline, int checkpoint, final String summary, final String instructions, String formalReference) {
    return new AccessibilityError(
            4,
            16,
            64,
            guideline,
            checkpoint,
            summary,
            instructions,
            formalReference,
            null,
            null);
  }

  /**
   * Uses the six-argument constructor with no guideline, checkpoint or reference. The summary is
   * also used as the instructions.
   */
  private AccessibilityError createError508(char subsection, final String summary) {
    return new AccessibilityError(
            4,
            subsection,
            summary,
            summary,
            null,
            null);
  }

  /**
   * No settings are read, so configuration has no effect on these warnings.
   */
  public void updateSettingsFromConfig(ConfigItem config) {}
}
