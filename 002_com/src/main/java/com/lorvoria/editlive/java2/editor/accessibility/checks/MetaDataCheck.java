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
import javax.swing.text.html.HTML;

/**
 * This check works on the assumption that checkElement will be called on every element in the document and then
 * endDocument will be called once the document has been parsed
 */
public class MetaDataCheck implements AccessibilityCheck {
  /**
   * The state for the check
   */
  private boolean _seenTitle = false;

  /**
   * Only records whether a title was seen. It reports nothing per element, so any error can only
   * come from endDocument.
   */
  public Collection checkElement(Element element, String docEncoding, boolean treatMissingTitleAsError) throws BadLocationException {
    // first, tick off the appropriate fields
    if (ElementUtils.getTag(element) == HTML.Tag.TITLE && treatMissingTitleAsError) {
      // A title is recorded only while treatMissingTitleAsError is true, so the flag must be the
      // same for checkElement and endDocument in one pass.
      _seenTitle = true;
    }
    return Collections.EMPTY_LIST;
  }

  public Collection endDocument(Document doc, String docEncoding, boolean treatMissingTitleAsError) throws BadLocationException {
    // if we've not seen a title, it's an error - otherwise, reset back to our state for the next document and return an empty list (i.e., in case we
    // are doing more than one document with this check)
    if (!_seenTitle && treatMissingTitleAsError) {
      // The state is not reset on this path, but _seenTitle is already false here, so the next
      // document still starts clean.
      return createErrors();
    }
    _seenTitle = false;
    return Collections.EMPTY_LIST;
  }

  Collection createErrors() {
    return Collections.singleton(new AccessibilityError(
      2,
      16,
      64,
      13,
      2,
      Languages.getString(1388),
      Languages.getString(1389),
      "http://www.w3.org/TR/WCAG10-TECHS/#tech-use-metadata",  //$NON-NLS-1$
      null,
      null
    ));    
  }

  public void updateSettingsFromConfig(ConfigItem config) {}
}
