/*
 * Sets the text colour to a fixed colour string through the base toggle. The colour is written
 * either as a CSS colour in a nested span set or as a font tag's color attribute, and the
 * constructor decides which. isApplied always returns false, so every path through performAction
 * calls apply and never unapply, while the remove list strips old HTML and CSS colour keys from
 * the range. getUpdateEvent reports the colour at the caret as a hex string.
 */
package com.lorvoria.editlive.java2.editor.formatting;

import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.LorvoriaStyleSheet;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.java2.editor.trackers.Toggle;
import com.lorvoria.editlive.util.StringUtils;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

/**
 *
 * Style manipulating class for the Font Colour.
 */
public class FontColorUtils extends BasicFormattingUtils implements Toggle
{
  /**
   * Used unchanged as both the CSS and the HTML colour value.
   */
  private String _color;
  private boolean _useFontTag = false;

  public FontColorUtils(String color)
  {
    _color = color;
  }

  /**
   * Leaves _color null and font-tag mode off.
   */
  public FontColorUtils()
  {
  }

  public FontColorUtils(String color, boolean useFontTag)
  {
    this(color);
    _useFontTag = useFontTag;
  }

  protected boolean isApplied(AttributeSet attr)
  {
    // Colours are never treated as applied.
    return false;
  }

  /**
   * Returns the font colour at the caret as a hex string.
   */
  public static String getFontColor(HTMLPane htmlPane)
  {
    LorvoriaHTMLDocument doc = (LorvoriaHTMLDocument) htmlPane.getDocument();
    int caretPosition = htmlPane.getCaretPosition();

    // Checks three places and takes the first colour found: the pending input attributes, the
    // character element at the caret, then the paragraph element. Default black gives red, green
    // and blue of 0, so the result is "#000000".
    Color fg = (Color) htmlPane.getInputAttributes().getAttribute(StyleConstants.Foreground);
    if (fg == null)
    {
      Element elem = doc.getCharacterElement(caretPosition);
      fg = (Color) ElementUtils.getStyledAttribute(StyleConstants.Foreground, htmlPane, elem);
    }
    if (fg == null)
    {
      Element elem = doc.getParagraphElement(caretPosition);
      fg = (Color) ElementUtils.getStyledAttribute(StyleConstants.Foreground, htmlPane, elem);
    }

    // Default to black.
    if (fg == null)
    {
      fg = Color.black;
    }

    return new StringBuffer()
      .append("#")
      .append(StringUtils.toTwoDigitHexString(fg.getRed()))
      .append(StringUtils.toTwoDigitHexString(fg.getGreen()))
      .append(StringUtils.toTwoDigitHexString(fg.getBlue()))
      .toString();
  }

  protected void apply(MutableAttributeSet attr)
  {
    if (_useFontTag)
    {
      applyUsingFontTag(attr);
    }
    else
    {
      applyUsingCSS(attr);
    }
  }

  private void applyUsingCSS(MutableAttributeSet attr)
  {
    // The colour is written twice: into a copy of the nested span set, which keeps that set's
    // other entries such as a text decoration, and directly into attr. The old span entry is
    // removed so the copy replaces it.
    MutableAttributeSet oldFontAttrs = (MutableAttributeSet)attr.getAttribute( HTML.Tag.SPAN );
    attr.removeAttribute(HTML.Tag.SPAN);
    MutableAttributeSet fontAttrs;
    if (oldFontAttrs == null)
    {
      fontAttrs = new SimpleAttributeSet();
    }
    else
    {
      fontAttrs = new SimpleAttributeSet(oldFontAttrs);
      fontAttrs.removeAttribute(CSS.Attribute.COLOR);
      attr.removeAttribute(HTML.Tag.SPAN);
    }
    LorvoriaStyleSheet ss = (LorvoriaStyleSheet) getDocument().getStyleSheet();

    ss.addCSSAttribute(fontAttrs, CSS.Attribute.COLOR, _color);

    ss.addCSSAttribute(attr, CSS.Attribute.COLOR, _color);

    attr.addAttribute(HTML.Tag.SPAN, fontAttrs);
  }

  private void applyUsingFontTag(MutableAttributeSet attr)
  {
    // An existing font set is copied, keeping its other attributes.
    MutableAttributeSet fontAttrs = (MutableAttributeSet)attr.getAttribute( HTML.Tag.FONT );
    fontAttrs = (fontAttrs == null) ? new SimpleAttributeSet() : new SimpleAttributeSet(fontAttrs);
    attr.addAttribute(HTML.Tag.FONT, fontAttrs);
    // The copy is already stored in attr, so adding the colour to it afterwards still reaches
    // attr.
    fontAttrs.addAttribute(HTML.Attribute.COLOR, _color);

    LorvoriaStyleSheet ss = (LorvoriaStyleSheet) getDocument().getStyleSheet();
    // Also puts the colour on attr itself in CSS form, read as an HTML colour value, next to the
    // font tag's attribute.
    ss.addCSSAttributeFromHTML(attr, CSS.Attribute.COLOR, _color);
  }

  protected void unapply(MutableAttributeSet attr)
  {
  }

  /**
   * Both the HTML and the CSS colour keys are stripped from the range as part of the change, so a
   * colour in either form does not stay alongside the new one.
   */
  protected List getRemoveVector()
  {
    List list = new ArrayList(1);
    list.add(HTML.Attribute.COLOR);
    list.add(CSS.Attribute.COLOR);
    return list;
  }
  
  public Collection getUpdateEvent(HTMLPane pane)
  {
    // Every update carries the caret's current colour, because colour has no on or off state.
    return Collections.singleton(new TextEvent(this, TextEvent.FONT_COLOR_UPDATE, getFontColor(pane), -1));
  }
}
