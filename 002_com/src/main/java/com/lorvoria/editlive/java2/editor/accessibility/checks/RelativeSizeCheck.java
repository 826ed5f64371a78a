package com.lorvoria.editlive.java2.editor.accessibility.checks;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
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
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

/**
 * This check flags absolute font sizes, heights and widths on elements other than img tags.
 */
public class RelativeSizeCheck implements AccessibilityCheck {
  private static final Log log = LogFactory.getLog(RelativeSizeCheck.class);

  /**
   * Content runs are checked for font size in the FONT and SPAN attributes. Any other element is
   * checked for width, height and size, and the first match returns a single error.
   */
  public Collection checkElement(Element element, String docEncoding, boolean treatMissingTitleAsError) throws BadLocationException {
    HTML.Tag tag = ElementUtils.getTag(element);
    if (tag == HTML.Tag.CONTENT) {
      // first, check the <font size="X"> stuff (need to check < 8)
      AttributeSet fontAttrs = (AttributeSet) element.getAttributes().getAttribute(HTML.Tag.FONT);
      if (fontAttrs != null && fontAttrs.getAttribute(HTML.Attribute.SIZE) != null) {
        String sizeValue = fontAttrs.getAttribute(HTML.Attribute.SIZE).toString().trim();
        try {
          int size = Integer.parseInt(sizeValue);
          // Only sizes above 7 are flagged. Relative values such as "+2" also parse as integers,
          // so "+8" would be flagged, while "-1" or "3" would not.
          if (size > 7) {
            return createErrors(element);
          }
        } catch (NumberFormatException nfe) {
          // if we can't parse it, just assume it's OK
          log.debug("Invalid font size: " + sizeValue);
        }
      }
      // next, check the style size
      AttributeSet spanAttrs = (AttributeSet) element.getAttributes().getAttribute(HTML.Tag.SPAN);
      // Any font-size in the span's style ending in pt, px or a bare digit is treated as absolute,
      // for example "12pt" or "10".
      if (spanAttrs != null && checkValue(spanAttrs, CSS.Attribute.FONT_SIZE)) {
        return createErrors(element);
      }
    } else {
      AttributeSet set = element.getAttributes();
      // check the HTML and CSS widths and heights, then the size
      if (checkValue(set, HTML.Attribute.WIDTH)) {
        return createErrors(element);
      } else if (checkValue(set, HTML.Attribute.HEIGHT)) {
        return createErrors(element);
      } else if (checkValue(set, CSS.Attribute.HEIGHT)) {
        return createErrors(element);
      } else if (checkValue(set, CSS.Attribute.WIDTH)) {
        return createErrors(element);
      } else if (checkValue(set, HTML.Attribute.SIZE)) {
        return createErrors(element);
      }
    }
    return Collections.EMPTY_LIST;
  }

  /**
   * Returns true if the attribute holds an absolute value on a set that is not for an image
   */
  private boolean checkValue(AttributeSet set, Object attribute) {
    // Image sizes are allowed, since their pixel dimensions are expected.
    if (!isImage(set)) {
      if (set.isDefined(attribute)) {
        // see if there is a value of either "pt" or "px" - if so, flag it
        String value = set.getAttribute(attribute).toString().trim();
        // Percentages and em values pass, because they end in neither a unit listed here nor a
        // digit, for example "50%" or "1.2em".
        if (value.endsWith("pt") || value.endsWith("px")) {  //$NON-NLS-1$//$NON-NLS-2$
          return true;
        }
        // otherwise, if it ends in a digit, also flag it
        if (value.length() > 0) {
          char lastChar = value.charAt(value.length()-1); // 0 length checked
          if (Character.isDigit(lastChar)) {
            return true;
          }
        }
      }
    }
    return false;
  }

  /**
   * Returns true if the set passed in is for a image
   */
  private boolean isImage(AttributeSet set) {
    return ElementUtils.getTag(set) == HTML.Tag.IMG;
  }

  Collection createErrors(Element element) throws BadLocationException {
    Position position = element.getDocument().createPosition(element.getStartOffset());
    return Collections.singletonList(new AccessibilityError(
            1,
            16,
            64,
            3,
            4,
            Languages.getString(1330),
            Languages.getString(1331),
            "http://www.w3.org/TR/WCAG10-TECHS/#tech-relative-units",  //$NON-NLS-1$
            position,
            element));
  }

  public Collection endDocument(Document doc, String docEncoding, boolean treatMissingTitleAsError) throws BadLocationException {
    return Collections.EMPTY_LIST;
  }

  public void updateSettingsFromConfig(ConfigItem config) {
  }
}
