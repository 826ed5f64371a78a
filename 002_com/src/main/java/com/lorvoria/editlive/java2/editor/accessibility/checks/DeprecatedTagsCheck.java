/*
 * Flags an element whose own tag is one of eight listed tags, or else whose attribute set holds
 * one of those tags as a key, which is how Swing HTML documents record character markup such as
 * FONT or U on text runs. Each element yields at most one error, naming the first match found.
 */
package com.lorvoria.editlive.java2.editor.accessibility.checks;

import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.java2.editor.accessibility.AccessibilityCheck;
import com.lorvoria.editlive.java2.editor.accessibility.AccessibilityError;
import com.lorvoria.editlive.languages.Languages;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.html.HTML.Tag;

public class DeprecatedTagsCheck implements AccessibilityCheck {
  /**
   * List order decides which tag is reported: the attribute scan stops at the first hit, so a run
   * carrying both FONT and U is reported as FONT.
   */
  private static final List DEPRECATED_TAGS = Arrays.asList(new Object[]{
    Tag.APPLET, Tag.BASEFONT, Tag.CENTER, Tag.FONT, Tag.ISINDEX, Tag.S, Tag.STRIKE, Tag.U});

  public Collection checkElement(Element el, String encoding, boolean checkOutsideBody)
      throws BadLocationException
  {
    Tag tag = ElementUtils.getTag(el);

    // A match on the element's own tag wins, and its attributes are then not scanned at all.
    if(DEPRECATED_TAGS.contains(tag)) {
      return createErrors(el, tag);
    } else {
      AttributeSet attrs = el.getAttributes();
      for(Iterator i=DEPRECATED_TAGS.iterator(); i.hasNext(); ) {
        Tag t = (Tag) i.next();
        Object attr = attrs.getAttribute(t);
        if(attr != null) return createErrors(el, t);
      }
    }

    return Collections.EMPTY_LIST;
  }

  Collection createErrors(Element el, Tag tag) throws BadLocationException {
    // A Position tracks later edits, so the reported location stays on the element as text before
    // it shifts; an invalid start offset throws BadLocationException here.
    Position start = el.getDocument().createPosition(el.getStartOffset());
    // The tag's string form, its lowercase HTML name for the standard tags, is substituted into
    // the detail message, and the result is an immutable one-item set.
    return Collections.singleton(new AccessibilityError(2,
        16, 64, 11, 2,
        Languages.getString(1344),
        Languages.getString(1345, tag.toString()),
        "http://www.w3.org/TR/WCAG10-TECHS/#tech-avoid-deprecated", start, el));
  }

  public Collection endDocument(Document doc, String encoding, boolean checkOutsideBody)
      throws BadLocationException
  {
    return Collections.EMPTY_LIST;
  }

  public void updateSettingsFromConfig(ConfigItem config) {
    // This check currently does not have config settings
  }
}
