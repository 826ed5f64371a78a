/*
 * Flags text runs marked bold or italic by tag, with one error per run. Nothing is kept between
 * calls, and endDocument and configuration add nothing.
 */
package com.lorvoria.editlive.java2.editor.accessibility.checks;

import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.java2.editor.accessibility.AccessibilityCheck;
import com.lorvoria.editlive.java2.editor.accessibility.AccessibilityError;
import com.lorvoria.editlive.languages.Languages;

import java.util.Collection;
import java.util.Collections;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.html.HTML.Tag;

public class LogicalEmphasisCheck implements AccessibilityCheck {
  public Collection checkElement(Element el, String encoding, boolean checkOutsideBody)
      throws BadLocationException
  {
    if (ElementUtils.getTag(el) == Tag.CONTENT) {
      AttributeSet attrs = el.getAttributes();

      // Either key is enough, and a run that is both bold and italic still gives only one error.
      if ((attrs.getAttribute(Tag.B) != null) || (attrs.getAttribute(Tag.I) != null)) {
        return createErrors(el);
      }

    }
    return Collections.EMPTY_LIST;
  }

  Collection createErrors(Element el) throws BadLocationException {
    Position start = el.getDocument().createPosition(el.getStartOffset());

    // Returns an immutable one-item list positioned at the run's start through a Position that
    // follows later edits.
    return Collections.singletonList(new AccessibilityError(1,
        16, 64, 3, 3,
        Languages.getString(1328),
        Languages.getString(1329),
        "http://www.w3.org/TR/WCAG10-TECHS/#tech-style-sheets", start, el));
  }

  public Collection endDocument(Document doc, String encoding, boolean checkOutsideBody)
      throws BadLocationException
  {
    return Collections.EMPTY_LIST;
  }

  public void updateSettingsFromConfig(ConfigItem config) {
    // This check does not care about the config
  }
}
