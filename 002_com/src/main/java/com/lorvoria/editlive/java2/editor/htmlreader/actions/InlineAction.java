/*
 * Opens and closes inline elements, attaching CSS attributes derived from the static CONVERSIONS
 * table. The presentational HTML attributes size, face and color are converted to CSS values
 * through the engine's style sheet. The tags b, i, u, strike, sup and sub each add one fixed CSS
 * property. A start tag opens the inline element with both the original and the CSS attribute
 * sets, and an end tag closes it.
 */
package com.lorvoria.editlive.java2.editor.htmlreader.actions;

import com.lorvoria.editlive.java2.editor.htmlreader.ElementSpecRulesEngine;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

/**
 * InlineAction handles inline tags.
 */
public class InlineAction extends HandleBeingFirstTagAction {
  /**
   * The map holds two kinds of entry: HTML.Attribute keys map to a CSS.Attribute, and HTML.Tag
   * keys map to a two-element array holding a CSS attribute and its value.
   */
  private static final Map CONVERSIONS = new HashMap();

  static {
    CONVERSIONS.put(HTML.Attribute.SIZE, CSS.Attribute.FONT_SIZE);
    CONVERSIONS.put(HTML.Attribute.FACE, CSS.Attribute.FONT_FAMILY);
    CONVERSIONS.put(HTML.Attribute.COLOR, CSS.Attribute.COLOR);
    CONVERSIONS.put(HTML.Tag.B, new Object[] {CSS.Attribute.FONT_WEIGHT, "bold"});
    CONVERSIONS.put(HTML.Tag.I, new Object[] {CSS.Attribute.FONT_STYLE, "italic"});
    CONVERSIONS.put(HTML.Tag.U, new Object[] {CSS.Attribute.TEXT_DECORATION, "underline"});
    CONVERSIONS.put(HTML.Tag.STRIKE, new Object[] {CSS.Attribute.TEXT_DECORATION, "line-through"});
    CONVERSIONS.put(HTML.Tag.SUP, new Object[] {CSS.Attribute.VERTICAL_ALIGN, "sup"});
    CONVERSIONS.put(HTML.Tag.SUB, new Object[] {CSS.Attribute.VERTICAL_ALIGN, "sub"});
  }

  public void actionStartTag(ElementSpecRulesEngine engine, HTML.Tag tag, MutableAttributeSet attrs) {
    SimpleAttributeSet cssAttrs = parseCSSAttributes(engine, attrs);
    mapTagToCSS(engine, cssAttrs, tag);

    engine.openInlineTag(tag, attrs, cssAttrs);
  }

  private SimpleAttributeSet parseCSSAttributes(ElementSpecRulesEngine engine,
                                                MutableAttributeSet attrs) {
    SimpleAttributeSet cssAttrs = new SimpleAttributeSet();

    Enumeration names = attrs.getAttributeNames();
    while (names.hasMoreElements()) {
      Object name = names.nextElement();
      // Names with no entry give null and are skipped, so attributes such as href stay only in the
      // original set.
      CSS.Attribute cssKey = (CSS.Attribute) CONVERSIONS.get(name);
      if (cssKey != null) {
        String value = (String) attrs.getAttribute((HTML.Attribute) name);
        if (value != null) {
          // The style sheet stores the HTML value under cssKey in its CSS form.
          engine.getStyleSheet().addCSSAttributeFromHTML(cssAttrs, cssKey, value);
        }
      }
    }
    return cssAttrs;
  }

  private void mapTagToCSS(ElementSpecRulesEngine engine, SimpleAttributeSet cssAttrs,
                           HTML.Tag tagName)
  {
    // For a b tag this gives {FONT_WEIGHT, "bold"}, which is added to cssAttrs; a tag with no
    // entry adds nothing.
    Object[] mapping = (Object[]) CONVERSIONS.get(tagName);
    if (mapping != null) {
      engine.getStyleSheet().addCSSAttribute(cssAttrs, (CSS.Attribute) mapping[0], (String) mapping[1]);
    }
  }

  public void actionEndTag(ElementSpecRulesEngine engine, HTML.Tag tag) {
    engine.closeInlineTag(tag);
  }
}
