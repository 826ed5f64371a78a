package com.lorvoria.editlive.java2.editor.accessibility.checks;

import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.java2.editor.accessibility.AccessibilityCheck;
import com.lorvoria.editlive.java2.editor.accessibility.AccessibilityError;
import com.lorvoria.editlive.java2.editor.object.ObjectTagUtils;
import com.lorvoria.editlive.languages.Languages;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTML.Attribute;
import javax.swing.text.html.HTML.Tag;

/**
 * This Accessibility Check checks to see if all items that can have alt
 * tags defined actually do. If they do not then an Error is generated
 * for the missing attribute <p>
 *
 */
public class AltTagsCheck implements AccessibilityCheck {
  /**
   * Set only by updateSettingsFromConfig; stays null until then, so empty alt text is reported at
   * the default level 1.
   */
  private String _definedAltHandling;

  // Elements that handle Alt Tags.
  // Images
  // Image Input fields (type=image)
  // Applets and Objects
  // Area - within an image map. <-- This needs an alt
  public Collection checkElement(Element el, String encoding, boolean checkOutsideBody)
      throws BadLocationException
  {
    // Only the element's own tag is examined here; children arrive as separate calls to this
    // method.
    HTML.Tag tag = ElementUtils.getTag(el);
    if(tag == Tag.IMG) {
      return checkImg(el);
    } else if(tag == Tag.INPUT &&
        "image".equalsIgnoreCase(
            String.valueOf(el.getAttributes().getAttribute(Attribute.TYPE)))) {
      // The input type is turned into a string first, so a missing TYPE becomes "null" and fails
      // the match instead of throwing.
      return checkForAlt(el);
    } else if(tag == Tag.APPLET) {
      return checkForAlt(el);
    } else if(tag == Tag.AREA) {
      return checkForAlt(el);
    } else if(tag == Tag.OBJECT) {
      return checkObject(el, encoding);
    }

    // Elements that carry no alt text, including an input that is not of type image, produce no
    // errors.
    return Collections.EMPTY_LIST;
  }

  private Collection checkObject(Element el, String encoding)
      throws BadLocationException
  {
    // Object elements keep their alt inside the parsed object properties rather than as a plain
    // attribute, so they are read through ObjectTagUtils.
    Map props = ObjectTagUtils.getObjectProperties(null, el, encoding);
    String content = (String) props.get(Attribute.ALT);
    // Whitespace-only alt text counts as missing here, unlike checkForAlt, which accepts "  ".
    if(content == null  ||  content.trim().equals("")) return createErrors(el);
    return Collections.EMPTY_LIST;
  }

  private Collection checkForAlt(Element el) throws BadLocationException {
    Object alt = el.getAttributes().getAttribute(Attribute.ALT);

    // The comparison is against the raw value without trimming, so alt="  " passes.
    if(alt != null  &&  !alt.equals("")) return Collections.EMPTY_LIST;
    return createErrors(el);
  }

  Collection checkImg(Element el) throws BadLocationException {
    Object alt = el.getAttributes().getAttribute(Attribute.ALT);
    Object longdesc = el.getAttributes().getAttribute("longdesc");

    // A longdesc stands in for alt only when alt is entirely absent; an empty but present alt goes
    // to the empty-alt rule instead.
    if(alt == null  &&  (longdesc == null  ||  longdesc.equals(""))) {
      return createErrors(el);
    } else if(alt != null  &&  alt.toString().trim().equals("")) {
      return createErrorForEmptyAltTag(el);
    }

    // Alt text or a long description is present so this is A-OK
    return Collections.EMPTY_LIST;
  }

  private Collection createErrorForEmptyAltTag(Element el)
      throws BadLocationException
  {
    // The setting is compared ignoring case here but exactly in createErrors(Element), so "WARN"
    // gives level 2 for empty alt and level 1 for missing alt.
    if("none".equalsIgnoreCase(_definedAltHandling)) return Collections.EMPTY_LIST;
    if("warn".equalsIgnoreCase(_definedAltHandling)) return createErrors(el, 2);
    return createErrors(el);
  }

  Collection createErrors(Element el) throws BadLocationException {
    // Level 1 is the default; only the exact string "warn" lowers it to 2.
    int warning = 1;
    if("warn".equals(_definedAltHandling))
        warning = 2;
    return createErrors(el, warning);
  }

  private Collection createErrors(Element el, int level)
      throws BadLocationException
  {
    // A Position tracks later edits, so the reported location moves with the text instead of
    // keeping a fixed offset.
    Position start = el.getDocument().createPosition(el.getStartOffset());
    AccessibilityError wcag = new AccessibilityError(level,
        8, 64, 1, 1,
        Languages.getString(1245),
        Languages.getString(1246),
        "http://www.w3.org/TR/WCAG10-TECHS/#gl-provide-equivalents", start, el);
    AccessibilityError s508 = new AccessibilityError(level,
        'A',
        Languages.getString(1363),
        Languages.getString(1363),
        start, el);

    // Every failure yields two errors, one WCAG and one Section 508, sharing the same level, start
    // and element.
    List lst = new ArrayList(2);
    lst.add(wcag);
    lst.add(s508);

    return lst;
  }

  public Collection endDocument(Document doc, String encoding, boolean checkOutsideBody)
      throws BadLocationException
  {
    // Nothing to do here... we either did all the work before or have nothing
    // to do at the end
    return Collections.EMPTY_LIST;
  }

  public void updateSettingsFromConfig(ConfigItem config) {
    _definedAltHandling =
        config.getSettingFromFirstChildItem("accessibilityChecks",
            "emptyImageAlt");
  }

  /**
   * Returns the configured handling for empty image alt attributes.
   */
  public String getDefinedAltHandling() {
    return _definedAltHandling;
  }
}
