/*
 * Flags every OBJECT element with three manual-check warnings and ignores other tags; it keeps no
 * state and adds nothing at the end of a document.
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

public class MultimediaCaptionCheck implements AccessibilityCheck {
  public Collection checkElement(Element element, String docEncoding, boolean treatMissingTitleAsError) throws BadLocationException {
    HTML.Tag tag = ElementUtils.getTag(element);
    if (tag == HTML.Tag.OBJECT) {
      return createErrors(element);
    }
    return Collections.EMPTY_LIST;
  }

  /**
   * All three warnings share one Position at the element's start, so they stay together as the
   * document is edited. The first two pass guideline 1 with checkpoints 3 and 4, in the slots
   * ManualChecks uses. The third uses the subsection form with letter 'B' and repeats one string
   * as summary and instructions.
   */
  Collection createErrors(Element element) throws BadLocationException {
    List l = new ArrayList(1);
    Position position = element.getDocument().createPosition(element.getStartOffset());
    AccessibilityError error = new AccessibilityError(
      4,
      8,
      64,
      1,
      3,
      Languages.getString(1373),
      Languages.getString(1374),
      "http://www.w3.org/TR/WCAG10-TECHS/#tech-auditory-descriptions",  //$NON-NLS-1$
      position,
      element);
    l.add(error);
    error = new AccessibilityError(
      4,
      8,
      64,
      1,
      4,
      Languages.getString(1247),
      Languages.getString(1248),
      "http://www.w3.org/TR/WCAG10-TECHS/#tech-synchronize-equivalents",  //$NON-NLS-1$
      position,
      element);
    l.add(error);
    error = new AccessibilityError(
            4,
            'B',
            Languages.getString(1365),
            Languages.getString(1365),
            position,
            element);
    l.add(error);
    return l;
  }

  /**
   * Nothing is gathered per element, so there is nothing left to report here.
   */
  public Collection endDocument(Document doc, String docEncoding, boolean treatMissingTitleAsError) throws BadLocationException {
    return Collections.EMPTY_LIST;
  }
  
  public void updateSettingsFromConfig(ConfigItem config) {
  }

}
