/*
 * Tracks form labels across consecutive checkElement calls to report labels that no field follows.
 * A label text run is held in _currLabel until an INPUT or TEXTAREA clears it; any other element
 * arriving first turns it into an error at that element, and endDocument reports one still held at
 * the end. Fields and forms each get an unconditional notice. Calls must arrive in document order,
 * and endDocument must close each walk so that state does not carry into the next.
 */
package com.lorvoria.editlive.java2.editor.accessibility.checks;

import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.java2.editor.accessibility.AccessibilityCheck;
import com.lorvoria.editlive.java2.editor.accessibility.AccessibilityError;
import com.lorvoria.editlive.java2.editor.parser.ETag;
import com.lorvoria.editlive.languages.Languages;

import java.util.Collection;
import java.util.Collections;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTML.Tag;

public class FormChecks implements AccessibilityCheck {
  /**
   * Non-null only while a label run waits for a field; each branch that sets it also sets
   * _foundField to false.
   */
  private Element _currLabel = null;
  private boolean _foundField = false;

  public Collection checkElement(Element el, String encoding, boolean checkOutsideBody)
      throws BadLocationException
  {
    Tag tag = ElementUtils.getTag(el);
    if(tag == HTML.Tag.CONTENT  &&  el.getAttributes().getAttribute(ETag.LABEL) != null) {
      // A second label run while one is pending is reported itself, and the first stays pending,
      // so three label runs in a row give two errors.
      if(_currLabel == null) {
        _currLabel = el;
        _foundField = false;
        return Collections.EMPTY_LIST;
      } else {
        return createUnassociatedLabelErrorForTagContent(el);
      }
    } else if(tag == Tag.INPUT || tag == Tag.TEXTAREA) {
      // Any field clears the pending label, and the field is still reported with a notice every
      // time.
      _currLabel = null;
      _foundField = true;
      return createUnassociatedLabelErrorForInputAndTextArea(el);
    } else if(tag == Tag.FORM) {
      return createUnassociatedLabelErrorForForm(el);
    } else {
      // Label-marked elements leave the pending label alone, and the error is placed at the first
      // unrelated element, not at the label.
      if(_currLabel != null  &&  !_foundField
          &&  el.getAttributes().getAttribute(ETag.LABEL) == null)
      {
        _currLabel = null;
        _foundField = false;
        return createUnassociatedLabelError(el);
      } else {
        return Collections.EMPTY_LIST;
      }
    }
  }

  Collection createUnassociatedLabelError(Element el)
      throws BadLocationException
  {
    Position start = el.getDocument().createPosition(el.getStartOffset());
    return Collections.singleton(
      new AccessibilityError(1,
          16, 64, 12, 4,
          Languages.getString(1353),
          Languages.getString(1354),
          "http://www.w3.org/TR/WCAG10-TECHS/#tech-associate-labels", start, el));
  }

  Collection createUnassociatedLabelErrorForForm(Element el)
      throws BadLocationException
  {
    Position start = el.getDocument().createPosition(el.getStartOffset());
    return Collections.singleton(
      new AccessibilityError(4,
          'n',
          Languages.getString(1370),
          Languages.getString(1370),
          start, el));
  }

  /**
   * This builds the same level, codes and texts as the label-run version below; the two differ
   * only in the branch that calls them.
   */
  Collection createUnassociatedLabelErrorForInputAndTextArea(Element el)
      throws BadLocationException
  {
    Position start = el.getDocument().createPosition(el.getStartOffset());
    return Collections.singleton(
      new AccessibilityError(4,
          16, 64, 10, 2,
          Languages.getString(1351),
          Languages.getString(1352),
          "http://www.w3.org/TR/WCAG10-TECHS/#tech-unassociated-labels", start, el));
  }

  Collection createUnassociatedLabelErrorForTagContent(Element el)
      throws BadLocationException
  {
    Position start = el.getDocument().createPosition(el.getStartOffset());
    return Collections.singleton(
      new AccessibilityError(4,
          16, 64, 10, 2,
          Languages.getString(1351),
          Languages.getString(1352),
          "http://www.w3.org/TR/WCAG10-TECHS/#tech-unassociated-labels", start, el));
  }

  public Collection endDocument(Document doc, String encoding, boolean checkOutsideBody)
      throws BadLocationException
  {
    // A label still pending at the end is reported, and the state is reset on both paths.
    if(_currLabel != null  &&  !_foundField) {
      // Unlike the mid-document path, this error is positioned at the held label itself.
      Element label = _currLabel;
      _currLabel = null;
      _foundField = false;
      return createUnassociatedLabelError(label);
    } else {
      // We're not interested in this info anymore so reset variables
      _currLabel = null;
      _foundField = false;
    }

    return Collections.EMPTY_LIST;
  }

  public void updateSettingsFromConfig(ConfigItem config) {
    // This check currently does not have config items
  }
}
