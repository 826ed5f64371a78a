/*
 * Reports headings that skip a level going down, and documents without any heading. The last
 * heading level seen is kept between checkElement calls, reset to 0 when an HTML element arrives,
 * and read by endDocument, so elements must come in document order starting with the HTML element.
 */
package com.lorvoria.editlive.java2.editor.accessibility.checks;

import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.java2.editor.accessibility.AccessibilityCheck;
import com.lorvoria.editlive.java2.editor.accessibility.AccessibilityError;
import com.lorvoria.editlive.languages.Languages;

import java.util.Collection;
import java.util.Collections;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.html.HTML.Tag;

public class HeadingChecker implements AccessibilityCheck {
  /**
   * Array index plus one equals the heading level, and the loop below relies on this.
   */
  private static final Tag[] HEADINGS = {
    Tag.H1, Tag.H2, Tag.H3, Tag.H4, Tag.H5, Tag.H6
  };

  private int _headingLevel = 0;

  public Collection checkElement(Element el, String encoding, boolean checkOutsideBody)
      throws BadLocationException
  {
    Collection errors = Collections.EMPTY_LIST;

    Tag tag = ElementUtils.getTag(el);
    if(tag == Tag.HTML) {
      // Ensure that for new documents we reset the variables
      _headingLevel = 0;
    } else if (tag == HEADINGS[0]) {
      _headingLevel = 1;
    } else {
      // Example: after H1 the level is 1; an H3 gives x=3 and 1 < 2, so it is an error and the
      // level becomes 3. A later H2 gives 3 < 1, which is false, so moving back up a level is
      // never reported.
      for(int x=1; x<=HEADINGS.length; x++) {
        if(HEADINGS[x-1] == tag) {
          if(_headingLevel < (x-1)) errors = createErrors(el);

          _headingLevel = x;
          break;
        }
      }
    }

    return errors;
  }

  public Collection endDocument(Document doc, String encoding, boolean checkOutsideBody)
      throws BadLocationException
  {
    // Level 0 means no heading since the last HTML element. The level is not reset here, so the
    // next document relies on its own HTML element.
    if(_headingLevel == 0) return createEndDocumentErrors(doc);
    return Collections.EMPTY_LIST;
  }

  /**
   * Positioned at the document's end with no element, since there is no heading to point at.
   */
  Collection createEndDocumentErrors(Document doc) {
    return Collections.singletonList(
      new AccessibilityError(2,
          16, 64, 3, 5,
          Languages.getString(1334),
          Languages.getString(1333),
          "http://www.w3.org/TR/WCAG10-TECHS/#tech-logical-headings", doc.getEndPosition(), null));
  }

  Collection createErrors(Element el) throws BadLocationException {
    Position start = el.getDocument().createPosition(el.getStartOffset());
    return Collections.singletonList(
      new AccessibilityError(1,
          16, 64, 3, 5,
          Languages.getString(1332),
          Languages.getString(1333),
          "http://www.w3.org/TR/WCAG10-TECHS/#tech-logical-headings", start, el));
  }

  public void updateSettingsFromConfig(ConfigItem config) {
    // Does not have any settings from the config
  }
}
