/*
 * Flags an IMG that has an ISMAP attribute, whatever its value, by returning four errors for the
 * one element. Other elements, the end-of-document call and configuration give nothing, and no
 * state is kept.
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
import javax.swing.text.html.HTML.Attribute;
import javax.swing.text.html.HTML.Tag;

/**
 * The purpose of this check is to flag server side image maps and help the
 * user create accessible image maps instead.
 */
public class ImageMapCheck implements AccessibilityCheck {
  public Collection checkElement(Element el, String encoding, boolean checkOutsideBody)
      throws BadLocationException
  {
    Tag tag = ElementUtils.getTag(el);
    // Elements that ElementUtils treats as unknown custom tags are skipped, even when their tag
    // resolves to IMG.
    if(tag == Tag.IMG  &&  !ElementUtils.isUnknownCustomTag(el)
        &&  el.getAttributes().getAttribute(Attribute.ISMAP) != null) {
      return createErrors(el);
    }
    return Collections.EMPTY_LIST;
  }

  /**
   * Builds two pairs in fixed order, each made of a five-number entry followed by a char-keyed
   * entry, first at level 4 and then at level 2. All four share one Position, so they move
   * together with edits.
   */
  Collection createErrors(Element el) throws BadLocationException {
    Position start = el.getDocument().createPosition(el.getStartOffset());
    // Callers get all four errors or none, since an invalid offset throws before any error is
    // added.
    List errors = new ArrayList();
    errors.add(new AccessibilityError(4,
        8, 64, 1, 2,
        Languages.getString(1372),
        Languages.getString(1372),
        "http://www.w3.org/TR/WCAG10-TECHS/#tech-redundant-server-links", start, el));
    errors.add(new AccessibilityError(4,
        'e',
        Languages.getString(1393),
        Languages.getString(1393), start, el));
    errors.add(new AccessibilityError(2,
        8, 64, 9, 1,
        Languages.getString(1382),
        Languages.getString(1383),
        "http://www.w3.org/TR/WCAG10-TECHS/#tech-client-side-maps", start, el));
    errors.add(new AccessibilityError(2,
        'f',
        Languages.getString(1382),
        Languages.getString(1394),
        start, el));
    return errors;
  }

  public Collection endDocument(Document doc, String encoding, boolean checkOutsideBody)
      throws BadLocationException
  {
    return Collections.EMPTY_LIST;
  }

  public void updateSettingsFromConfig(ConfigItem config) {
    // Does not use the config
  }
}
