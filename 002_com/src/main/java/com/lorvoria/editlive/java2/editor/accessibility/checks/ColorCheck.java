/*
 * Reports one fixed, document-wide accessibility notice each time the element passed to
 * checkElement is an HTML element, without looking at any colours or content. All other elements,
 * the end-of-document call and configuration produce nothing, and no state is kept between calls.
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
import javax.swing.text.html.HTML.Tag;

public class ColorCheck implements AccessibilityCheck {
  public Collection checkElement(Element el, String encoding, boolean checkOutsideBody)
      throws BadLocationException
  {
    // Only the tag is compared, so the number of notices equals the number of HTML elements the
    // caller passes in.
    if(ElementUtils.getTag(el) == Tag.HTML) return createErrors(el);

    return Collections.EMPTY_LIST;
  }

  Collection createErrors(Element el) {
    // A new mutable list is built on each call, so each HTML element gets its own list rather than
    // a shared one.
    List errors = new ArrayList(1);

    // No position is used as this is reported at the HTML level
    AccessibilityError error = new AccessibilityError(4,
        8, 64, 2, 1,
        Languages.getString(1249),
        Languages.getString(1250),
        "http://www.w3.org/TR/WCAG10-TECHS/#tech-color-convey", null, el);

    errors.add(error);
    return errors;
  }

  public Collection endDocument(Document doc, String encoding, boolean checkOutsideBody)
      throws BadLocationException
  {
    return Collections.EMPTY_LIST;
  }

  public void updateSettingsFromConfig(ConfigItem config) {
    // Does not get any config settings
  }
}
