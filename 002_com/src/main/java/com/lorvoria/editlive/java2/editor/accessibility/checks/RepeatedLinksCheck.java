/*
 * Detects links whose text and title match an earlier link that points elsewhere. checkElement
 * reads elements in document order as a small state machine. An HTML element resets everything, a
 * CONTENT run with anchor attributes starts or extends the tracked link, and any other element
 * closes it. Closing compares text plus title against the earlier keys. endDocument closes a link
 * still open and clears the state, so one instance can check several documents in turn.
 */
package com.lorvoria.editlive.java2.editor.accessibility.checks;

import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.java2.editor.accessibility.AccessibilityCheck;
import com.lorvoria.editlive.java2.editor.accessibility.AccessibilityError;
import com.lorvoria.editlive.languages.Languages;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.html.HTML;

public class RepeatedLinksCheck implements AccessibilityCheck {
  /**
   * Maps each text-plus-title key to the first href seen with it; later hrefs never replace it.
   */
  private Map _links = new HashMap();
  /**
   * Non-null only while a link is tracked. It is set and cleared together with the two fields
   * below.
   */
  private StringBuffer _linkText = null;
  private String _currentLink =null;
  private Element _startElement = null;

  public Collection checkElement(Element element, String docEncoding, boolean treatMissingTitleAsError) throws BadLocationException {
    if (ElementUtils.getTag(element) == HTML.Tag.HTML) {
      _links.clear();
      clearCurrentLink();
    } else if (_linkText != null) {  // we're already tracking a link
      if (ElementUtils.getTag(element) == HTML.Tag.CONTENT &&
              element.getAttributes().getAttribute(HTML.Tag.A) != null) {
          AttributeSet set = (AttributeSet) element.getAttributes().getAttribute(HTML.Tag.A);
          String href = (String) set.getAttribute(HTML.Attribute.HREF);
          // Runs with the same href join one link, so text split by formatting is joined before
          // comparing. Two adjacent anchors to the same href are joined the same way.
          if (href != null && href.equals(_currentLink)) {
            _linkText.append(element.getDocument().getText(element.getStartOffset(), element.getEndOffset()-element.getStartOffset()));
          } else { // new link!
            // end current link, and add this new link
            Collection errors = endLink();
            // endLink has already cleared the state. A new anchor without an href leaves nothing
            // tracked.
            if (href != null) {
              _currentLink = href;
              _linkText = new StringBuffer(element.getDocument().getText(element.getStartOffset(), element.getEndOffset()-element.getStartOffset()));
              _startElement = element;
            }
            return errors;
          }
      } else {
        // Any element that is not anchored text ends the link, and that element is not examined
        // further.
        return endLink();
      }
    } else if (ElementUtils.getTag(element) == HTML.Tag.CONTENT &&
              element.getAttributes().getAttribute(HTML.Tag.A) != null) {
      AttributeSet set = (AttributeSet) element.getAttributes().getAttribute(HTML.Tag.A);
      _currentLink = (String) set.getAttribute(HTML.Attribute.HREF);
      if (_currentLink != null) {
        _linkText = new StringBuffer(element.getDocument().getText(element.getStartOffset(), element.getEndOffset()-element.getStartOffset()));
        _startElement = element;
      }
    }
    return Collections.EMPTY_LIST;
  }

  private Collection endLink() throws BadLocationException {
    String text = _linkText.toString();
    String title = (String) ((AttributeSet) _startElement.getAttributes().getAttribute(HTML.Tag.A)).getAttribute(HTML.Attribute.TITLE);
    // A missing title is concatenated as "null". Example: text Home with no title gives key
    // Homenull; if it first maps to /a, a later Home link to /b returns an error at that link's
    // first run, while Home to /a gives none.
    String key = text + title;  // combine link text and title
    if (_links.containsKey(key)) {
      if (!_links.get(key).equals(_currentLink)) {
        return createDuplicateLinkErrors(_startElement);
      } else {
        clearCurrentLink();
      }
    } else {
      _links.put(key, _currentLink);
      clearCurrentLink();
    }
    return Collections.EMPTY_LIST;
  }

  Collection createDuplicateLinkErrors(Element element) throws BadLocationException {
    Position position = element.getDocument().createPosition(element.getStartOffset());
    // Clearing here as well means every branch of endLink ends with nothing tracked.
    clearCurrentLink();
    return Collections.singleton(new AccessibilityError(
            1,
            16,
            64,
            13,
            1,
            Languages.getString(1347),
            Languages.getString(1348),
            "http://www.w3.org/TR/WCAG10-TECHS/#tech-meaningful-links",  //$NON-NLS-1$
            position,
            element
    ));
  }

  private void clearCurrentLink() {
    _linkText = null;
    _currentLink = null;
    _startElement = null;
  }

  public Collection endDocument(Document doc, String docEncoding, boolean treatMissingTitleAsError) throws BadLocationException {
    Collection errors = Collections.EMPTY_LIST;
    // _currentLink is set only together with _linkText and _startElement, so endLink can read
    // both.
    if (_currentLink != null) {
      errors = endLink();
    }
    _links.clear();
    clearCurrentLink();
    return errors;
  }


  public void updateSettingsFromConfig(ConfigItem config) {}

}
