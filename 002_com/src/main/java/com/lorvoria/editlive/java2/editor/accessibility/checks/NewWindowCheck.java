/*
 * Reports a pop-up warning for link text whose anchor attributes ask for a new window. Only the
 * per-element pass does work, and endDocument and updateSettingsFromConfig add nothing.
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
import javax.swing.text.html.HTML;

/**
 * This check what attributes are set for links. If target="_new" or target="_blank" is set, this check fails.
 * This check is only done at a per element level at the moment.
 */
public class NewWindowCheck implements AccessibilityCheck {
  public Collection checkElement(Element element, String docEncoding, boolean treatMissingTitleAsError) throws BadLocationException {
    // Anchor attributes sit as a nested AttributeSet under the A key on CONTENT runs. Each such
    // run is checked on its own and can raise its own warning.
    if (ElementUtils.getTag(element) == HTML.Tag.CONTENT &&
      element.getAttributes().getAttribute(HTML.Tag.A) != null) {
      AttributeSet set = (AttributeSet) element.getAttributes().getAttribute(HTML.Tag.A);
      Object target = set.getAttribute(HTML.Attribute.TARGET);
      // The match is exact and case-sensitive on the attribute's string form, so "_BLANK" or a
      // named frame passes. A missing target also passes and gets the empty list.
      if (target != null && (target.toString().equals("_new") || target.toString().equals("_blank"))) { //$NON-NLS-1$ //$NON-NLS-2$
        return createErrors(element);
      }
    }
    return Collections.EMPTY_LIST;
  }

  Collection createErrors(Element element) throws BadLocationException {
    // The warning is anchored to a Position at the run's start, so it moves with later edits.
    Position position = element.getDocument().createPosition(element.getStartOffset());
    return Collections.singleton(new AccessibilityError(
            1,
            16,
            64,
            10,
            1,
            Languages.getString(1342),
            Languages.getString(1343),
            "http://www.w3.org/TR/WCAG10-TECHS/#tech-avoid-pop-ups",  //$NON-NLS-1$
            position,
            element
    ));
  }

  public Collection endDocument(Document doc, String docEncoding, boolean treatMissingTitleAsError) throws BadLocationException {
    return Collections.EMPTY_LIST;
  }

  public void updateSettingsFromConfig(ConfigItem config) {}

}
