/*
 * Gathers, for one Swing text element, an ordered list of attribute sets from the stylesheet and
 * passes it to the muxing superclass, which then answers lookups through it. The list can hold the
 * link pseudo-class rule, translated HTML attributes, expanded shorthand properties, tag rules and
 * the cell padding values. Lookups that find nothing, or find "inherit", for an inherited CSS key
 * go to the resolve parent, the stylesheet's set for the parent element, which is fetched on first
 * use and cached. getAttribute maps some StyleConstants keys to CSS keys and converts values. Font
 * sizes are parsed into a double, and relative units are scaled against the parent's size or a
 * static default.
 */
package com.lorvoria.editlive.java2.editor.css;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.LorvoriaStyleSheet;
import com.lorvoria.editlive.java2.editor.MuxingAttributeSet;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

/**
 * Implementation of the AttributeSet interface that muxes the correct style
 * rules out of the StyleSheet and returns their values through a Java
 * AttributeSet interface.
 */
public class ViewAttributeSet extends MuxingAttributeSet {
  private static final Log log = LogFactory.getLog(ViewAttributeSet.class);

  private final LorvoriaStyleSheet _lorvoriaStyleSheet;
  /**
   * Stays null when the constructor gets a null element; getResolveParent then returns null.
   */
  Element _elem;

  /**
   * Scratch set reused by getCssValueInstance to let the stylesheet convert a raw value. It is
   * created on first use and each conversion overwrites the entry for its key.
   */
  private SimpleAttributeSet _temp;

  /**
   * Shared by all instances; -1 means not yet computed. The first constructor call with a non-null
   * element parses the stylesheet default. During that call a failed parse falls back to -1, so
   * the next construction tries again.
   */
  public static double _defaultFontSize = -1;

  /**
   * Rows of {exclusive upper bound, factor}. getScaledSize uses the first row whose bound exceeds
   * the base size. For example, base 16 picks {17, .81} and gives 12.96.
   */
  private static final double[][] SMALLER_SCALING = new double[][] {
    {11, .86},
    {13, .81},
    {15, .76},
    {17, .81},
    {21, .84},
    {24, .77},
    {25, .78},
    {40, .74},
    {50, .70},
    {Double.MAX_VALUE, .66},
  };

  /**
   * Same layout as SMALLER_SCALING: base 16 picks {17, 1.1} and gives 17.6. The Double.MAX_VALUE
   * row catches every larger base.
   */
  private static final double[][] LARGER_SCALING = new double[][] {
    {10, 1.1},
    {12, 1.2},
    {15, 1.16},
    {17, 1.1},
    {18, 1.23},
    {20, 1.3},
    {21, 1.35},
    {26, 1.3},
    {28, 1.38},
    {31, 1.41},
    {32, 1.48},
    {Double.MAX_VALUE, 1.5},
  };


  /**
   * Cached result of getResolveParent; filled only once a parent set has been found.
   */
  private ViewAttributeSet _resolveParent;

  /**
   * Keys whose values getAttribute passes through reparseLength, so "px" is stripped and "em" is
   * scaled.
   */
  private static final List LENGTH_VALUE_KEYS = Arrays.asList(new Object[] {
    CSS.Attribute.WIDTH,
    CSS.Attribute.HEIGHT,
  });

  /**
   * Keys for which an unconvertible raw string is turned into null instead of being returned as
   * is.
   */
  private static final List CSS_VALUE_KEYS = Arrays.asList(new Object[] {
    CSS.Attribute.MARGIN_LEFT,
    CSS.Attribute.MARGIN_RIGHT,
    CSS.Attribute.MARGIN_TOP,
    CSS.Attribute.MARGIN_BOTTOM,

    CSS.Attribute.PADDING_LEFT,
    CSS.Attribute.PADDING_RIGHT,
    CSS.Attribute.PADDING_TOP,
    CSS.Attribute.PADDING_BOTTOM,

    CSS.Attribute.FONT_WEIGHT,
    CSS.Attribute.COLOR,
    CSS.Attribute.BACKGROUND_COLOR,
  });

  public ViewAttributeSet(LorvoriaStyleSheet lorvoriaStyleSheet, Element elem) {
    _lorvoriaStyleSheet = lorvoriaStyleSheet;
    // With no element, only the stylesheet is stored: no attributes are set and the default font
    // size is not computed.
    if (elem == null) {
      return;
    }
    if (_defaultFontSize < 0) {
      _defaultFontSize = parseFontSize(_lorvoriaStyleSheet.getDefaultFontSize());
    }

    _elem = elem;
    List cascadingStyles = new LinkedList();

    AttributeSet elementAttributes = elem.getAttributes();
    // The cast relies on the translated set being mutable, because the cell padding step removes
    // and re-adds entries in it.
    MutableAttributeSet htmlAttr = (MutableAttributeSet)_lorvoriaStyleSheet.translateHTMLToCSS(elementAttributes);

    // Null unless the element has a cellpadding attribute. Otherwise it holds the per-side padding
    // values that were taken out of htmlAttr.
    SimpleAttributeSet cellPaddingAttrs = fixCellPaddingAttributesAndGetOldValues(elementAttributes, htmlAttr);

    // add the 'a:link' styles first so they override the styles added below
    AttributeSet aTagAttributes = (AttributeSet) elementAttributes.getAttribute(HTML.Tag.A);
    // Only anchors carrying an href get link styling. The link pseudo-class rule goes in first,
    // then the A tag rule, then the blue and underline defaults.
    if (aTagAttributes != null && aTagAttributes.isDefined(HTML.Attribute.HREF)) {
      addLinkPseudoClass(cascadingStyles, aTagAttributes);
      addStylesForTag(HTML.Tag.A, elem, cascadingStyles);
      addDefaultAlinkStyles(cascadingStyles);
    }

    // An empty translation adds nothing, so no shorthand expansion or empty set is put in the
    // list.
    if (htmlAttr.getAttributeCount() != 0) {
      expandShorthandStyles(cascadingStyles, htmlAttr);

      cascadingStyles.add(htmlAttr);
    }

    // A leaf's attributes can have HTML.Tag keys, such as the A key read above. Each such tag's
    // stylesheet rule is added as well.
    if (elem.isLeaf()) {
      // get any styles on child elements
      Enumeration keys = elementAttributes.getAttributeNames();
      while (keys.hasMoreElements()) {
        Object key = keys.nextElement();
        if (key instanceof HTML.Tag) {
          addStylesForTag((HTML.Tag)key, elem, cascadingStyles);
        }
      }
    }

    // read tag's implicit style; the position of the cell padding depends on whether a class is set
    if (elementAttributes.isDefined(HTML.Attribute.CLASS)) {
      addStylesForTag(ElementUtils.getTag(elementAttributes), elem, cascadingStyles);
      reAddCellPadding(elem, cascadingStyles, cellPaddingAttrs);
    }
    else {
      reAddCellPadding(elem, cascadingStyles, cellPaddingAttrs);
      addStylesForTag(ElementUtils.getTag(elementAttributes), elem, cascadingStyles);
    }

    // The list order built above is handed to the superclass exactly as assembled.
    setAttributes(cascadingStyles);
  }

  /**
   * Always appended after the A tag rule, so color and text-decoration rules found earlier in the
   * list come before these defaults.
   */
  private void addDefaultAlinkStyles(List cascadingStyles) {
    SimpleAttributeSet aStyles = new SimpleAttributeSet();
    _lorvoriaStyleSheet.addCSSAttribute(aStyles, CSS.Attribute.COLOR, "blue");
    _lorvoriaStyleSheet.addCSSAttribute(aStyles, CSS.Attribute.TEXT_DECORATION, "underline");
    cascadingStyles.add(aStyles);
  }

  /**
   * When cellpadding is present, the translated padding shorthand and the four sides in htmlAttr
   * are swapped for the element's own values, if it has any. The translated side values that were
   * removed are collected so reAddCellPadding can put them into the list at a class-dependent
   * position.
   */
  private SimpleAttributeSet fixCellPaddingAttributesAndGetOldValues(AttributeSet elementAttributes, MutableAttributeSet htmlAttr) {
    Object cellPadding = elementAttributes.getAttribute(HTML.Attribute.CELLPADDING);

    SimpleAttributeSet cellPaddingAttrs = null;
    if (cellPadding != null) {
      replaceAttributeWithElementValue(elementAttributes, htmlAttr, CSS.Attribute.PADDING);

      cellPaddingAttrs = new SimpleAttributeSet();

      replaceAttributeWithElementValueAndAddOldValueToAttributeSet(elementAttributes, htmlAttr, CSS.Attribute.PADDING_TOP, cellPaddingAttrs);
      replaceAttributeWithElementValueAndAddOldValueToAttributeSet(elementAttributes, htmlAttr, CSS.Attribute.PADDING_RIGHT, cellPaddingAttrs);
      replaceAttributeWithElementValueAndAddOldValueToAttributeSet(elementAttributes, htmlAttr, CSS.Attribute.PADDING_BOTTOM, cellPaddingAttrs);
      replaceAttributeWithElementValueAndAddOldValueToAttributeSet(elementAttributes, htmlAttr, CSS.Attribute.PADDING_LEFT, cellPaddingAttrs);
    }
    return cellPaddingAttrs;
  }

  private void replaceAttributeWithElementValueAndAddOldValueToAttributeSet(AttributeSet elementAttributes, MutableAttributeSet htmlAttr, CSS.Attribute attribute, SimpleAttributeSet cellPaddingAttrs) {
    Object value = replaceAttributeWithElementValue(elementAttributes, htmlAttr, attribute);
    addAttributeIfNotNull(cellPaddingAttrs, attribute, value);
  }

  /**
   * The saved padding goes back into the list only for table cells that had cellpadding; other
   * elements lose it.
   */
  private void reAddCellPadding(Element elem, List muxList, AttributeSet cellPaddingAttrs) {
    if (cellPaddingAttrs != null && ElementUtils.isATableCell(elem))
      muxList.add(cellPaddingAttrs);
  }

  private void addAttributeIfNotNull(SimpleAttributeSet attributeSet, CSS.Attribute attribute, Object value) {
    if (value != null) {
      attributeSet.addAttribute(attribute, value);
    }
  }

  /**
   Removes the attribute from the html attribute set and puts back the
   element's value for it, if the element defines one.

   @return the old Attribute value.  May return null if the key wasn't set.
   */
  public static Object replaceAttributeWithElementValue(AttributeSet elementAttributes, MutableAttributeSet htmlAttr, CSS.Attribute attribute) {
    Object badAttribute = htmlAttr.getAttribute(attribute);
    htmlAttr.removeAttribute(attribute);
    if (elementAttributes.isDefined(attribute)) {
      Object elemPadding = elementAttributes.getAttribute(attribute);
      htmlAttr.addAttribute(attribute, elemPadding);
    }
    return badAttribute;
  }


  /**
   * Builds "a:link", or "a.cls:link" when a class is set. For example, class "nav" gives
   * "a.nav:link".
   */
  private void addLinkPseudoClass(List muxList, AttributeSet attr) {
    StringBuffer linkStyleName = new StringBuffer();
    linkStyleName.append("a");

    if (attr.isDefined(HTML.Attribute.CLASS)) {
      linkStyleName.append(".");
      linkStyleName.append((String)attr.getAttribute(HTML.Attribute.CLASS));
    }

    linkStyleName.append(":link");
    // The rule is added only when its name attribute matches the requested name exactly.
    Style aLinkStyle = _lorvoriaStyleSheet.getRule(linkStyleName.toString());
    if (styleIsExpected(aLinkStyle, linkStyleName.toString())) {
    	muxList.add(aLinkStyle);
    }
  }


  /**
   * Makes sure that the rule returned by the stylesheet is really the one
   * with the requested name.
   */
  private boolean styleIsExpected(Style aLinkStyle, String linkStyleName) {
    if (aLinkStyle != null) {
      Object attribute = aLinkStyle.getAttribute(StyleConstants.NameAttribute);
      if (attribute == null) return false;
      if (linkStyleName.equals(attribute.toString())) return true;
    }
    return false;
  }

  /**
   * Looks up the stylesheet rule for the tag and adds it, together with its
   * expanded shorthand styles, to our attrs.
   */
  private void addStylesForTag(HTML.Tag t, Element elem, List muxList) {
    // Does nothing when the stylesheet has no rule for the tag and element.
    AttributeSet cssRule = _lorvoriaStyleSheet.getRule(t, elem);
    if (cssRule != null){
      expandShorthandStyles(muxList, cssRule);
      muxList.add(cssRule);
    }
  }

  /**
   * Each shorthand found in the source adds its own expanded set, in this fixed order, ahead of
   * the source set that the caller then appends.
   */
  private void expandShorthandStyles(List muxList, AttributeSet source) {
    expandShorthand(source, CSS.Attribute.MARGIN, muxList);
    expandShorthand(source, CSS.Attribute.PADDING, muxList);
    expandShorthand(source, CSS.Attribute.FONT, muxList);
    expandShorthand(source, CSS.Attribute.BACKGROUND, muxList);
    expandShorthand(source, CSS.Attribute.BORDER_WIDTH, muxList);
    expandShorthand(source, CSS.Attribute.LIST_STYLE, muxList);
  }

  /**
   * Given a style that has a key like 'font', which is short hand for
   * many other styles, create a new attribute set with those styles.
   * Then put that attr set in our list with other attr sets.
   */
  private void expandShorthand(AttributeSet source, CSS.Attribute key, List muxList) {
    // The stored value may already be an expanded AttributeSet and is used directly. Any other
    // value is turned back into text and run through addCSSAttribute into a fresh set.
    Object value = source.getAttribute(key);

    if (value != null) {
      AttributeSet expandedSet = null;
      if (value instanceof AttributeSet) {
        expandedSet = (AttributeSet)value;
      }
      else {
        SimpleAttributeSet simpleAttributeSet = new SimpleAttributeSet();
        _lorvoriaStyleSheet.addCSSAttribute(simpleAttributeSet, key, value.toString());
        expandedSet = simpleAttributeSet;
      }

      // add it to our list
      muxList.add(expandedSet);
    }
  }

  /**
   * Get a specific attribute without converting it, also looking in the
   * parent's attributes when the value is inherited.
   */
  public Object getLiteralValue(Object key) {
    Object retValue;
    // Unlike getAttribute, StyleConstants keys are not mapped to CSS keys and nothing is
    // converted. Inheritance follows the same shouldInherit rule.
    retValue = super.getAttribute(key);
    if (shouldInherit(key, retValue)) {
      ViewAttributeSet parent = (ViewAttributeSet)getResolveParent();
      if (parent != null) {
        return parent.getLiteralValue(key);
      }
    }
    return retValue;
  }


  /**
   * Returns the font size, taken from the parent when not set here, parsed
   * into a double.
   */
  public double getFontSizeAsDouble() {
    // Only a missing value defers to the parent. A present value, even "inherit", is parsed here.
    // At the root with nothing set, the static default is returned.
    Object retValue = super.getAttribute(CSS.Attribute.FONT_SIZE);
    if (retValue == null) {
      ViewAttributeSet parent = (ViewAttributeSet)getResolveParent();
      if (parent != null)
        return parent.getFontSizeAsDouble();
    }

    // Relative values such as "larger" or "%" are parsed against the parent's size through
    // getReferenceValue.
    if (retValue != null) {
      return parseFontSize(retValue);
    }
    else {
      return _defaultFontSize;
    }
  }


  /**
   * Get a specific attribute, overrides the method in
   * BasicAttributeSet's method to also look in the parent's attributes.
   * Maps some StyleConstants keys onto CSS attributes and converts the
   * value into the right type for the key.
   */
  public Object getAttribute(Object key) {
    // The original key is kept so that a parent lookup repeats the same mapping and conversion.
    final Object origKey = key;

    if (key == StyleConstants.Foreground) {
      key = CSS.Attribute.COLOR;
    } else if (key == StyleConstants.Background) {
      key = CSS.Attribute.BACKGROUND_COLOR;
    } else if (key == StyleConstants.Alignment) {
      key = CSS.Attribute.TEXT_ALIGN;
    }

    Object retValue = super.getAttribute(key);
    // Inherits when an inherited CSS key is missing, or when the stored value is literally
    // "inherit" in any case.
    if (shouldInherit(key, retValue)) {
      // look at parent
      ViewAttributeSet parent = (ViewAttributeSet)getResolveParent();
      if (parent != null) {
        return parent.getAttribute(origKey);
      }
    }

    if (retValue != null) {
      // Colour keys are returned as the result of EColorValue.parseCSSValue on the raw CSS value.
      if (origKey == StyleConstants.Foreground || origKey == StyleConstants.Background) {
        return EColorValue.parseCSSValue(retValue);
      }
      if (origKey == StyleConstants.Alignment) {
        // Any value other than right, center or justify, including unknown ones, becomes
        // ALIGN_LEFT.
        if (retValue.toString().equals("right"))
          return new Integer(StyleConstants.ALIGN_RIGHT);
        else if (retValue.toString().equals("center"))
          return new Integer(StyleConstants.ALIGN_CENTER);
        else if (retValue.toString().equals("justify"))
          return new Integer(StyleConstants.ALIGN_JUSTIFIED);
        else
          return new Integer(StyleConstants.ALIGN_LEFT);
      }

      // Example: "12pt" parses to 15.6, the ceiling is 16, and the result is the CSS value for
      // "16pt".
      if (key == CSS.Attribute.FONT_SIZE) {
        // Normalize font sizes to whole numbers, given in points
        int value = (int)Math.ceil(parseFontSize(retValue));
        retValue = getCssValueInstance(key, value+"pt");
      }
      else if (isCssLength(key)) {
        // Only width and height reach this branch; every other key is converted through the
        // stylesheet.
        retValue = reparseLength(key, retValue);
      }
      else {
        retValue = getCssValueInstance(key, retValue);
      }
    }
    return retValue;
  }

  /**
   * Keys that are not CSS attributes never inherit on a missing value, and a present value
   * inherits only when it is "inherit".
   */
  private boolean shouldInherit(Object key, Object retValue) {
    if (retValue == null) {
      if (key instanceof CSS.Attribute) {
        if (doesElementInherit((CSS.Attribute)key)) {
          return true;
        }
      }
      return false;
    }
    else {
      return "inherit".equalsIgnoreCase(retValue.toString());
    }
  }

  private boolean doesElementInherit(CSS.Attribute css) {
    // horizontal rules never inherit their color
    if (css == CSS.Attribute.COLOR && ElementUtils.getTag(_elem) == HTML.Tag.HR)
      return false;
    else
      return css.isInherited();
  }

  /**
   * Example: "10px" becomes "10". For width, "2em" with an own font size of 15.6 becomes
   * ceil(31.2), which is "32". Other units are passed on unchanged. A result the stylesheet leaves
   * as a plain String becomes null.
   */
  private Object reparseLength(Object key, Object retValue) {
    String thisValueAsString = retValue.toString().trim();
    if (thisValueAsString.endsWith("px")) {
      thisValueAsString = thisValueAsString.substring(0, thisValueAsString.length() - "px".length());
    }
    else if (thisValueAsString.endsWith("em")) {
      final double baseValue = getReferenceValue(key);
      final String trimmed = thisValueAsString.substring(0, thisValueAsString.length() - "em".length());
      final double em = Double.parseDouble(trimmed);

      thisValueAsString = Integer.toString((int)Math.ceil(em * baseValue));
    }

    retValue = getCssValueInstance(key, thisValueAsString);
    if (retValue instanceof String) {
      return null;
    }

    return retValue;
  }

  /**
   * StyleConstants keys get the value back unchanged. Other keys are cast to CSS.Attribute and
   * converted by writing into _temp and reading back. If nothing was stored, a String value for a
   * CSS_VALUE_KEYS key yields null, and any other value is returned raw.
   */
  private Object getCssValueInstance(Object key, Object thisValue) {
    if (!(key instanceof StyleConstants)) {
      if (_temp == null) {
        _temp = new SimpleAttributeSet();
      }
      _lorvoriaStyleSheet.addCSSAttribute(_temp, (CSS.Attribute)key, thisValue.toString());
      Object retValue = _temp.getAttribute(key);
      if (retValue != null) {
        return retValue;
      }

      // keys that need a parsed CSS value can't use the raw string
      if (needsCSSValueInstance(key) && thisValue instanceof String) {
        return null;
      }
    }
    return thisValue;
  }

  private boolean needsCSSValueInstance(Object key) {
    return CSS_VALUE_KEYS.contains(key);
  }


  private boolean isCssLength(Object key) {
    return LENGTH_VALUE_KEYS.contains(key);
  }


  /**
   * Get the font size as an integer, which is ceil'ed.
   */
  public int getFontSize() {
    return (int)Math.ceil(getFontSizeAsDouble());
  }

  /**
   * A null size is treated as "12pt", which gives 15.6. Values ending in pt are multiplied by 1.3
   * and px values are rounded. Percentages, em and ex multiply the parent's size by the factor.
   * Keywords map to HTML sizes 1 to 7, and larger and smaller use the scaling tables.
   */
  double parseFontSize(Object oSize) {
    String sSize;
    if (oSize == null) {
      sSize = "12pt";
    }
    else {
      sSize = oSize.toString().trim().toLowerCase();
    }


    // Returned unchanged when a NumberFormatException is caught or when a plain number reads as
    // HTML size and is not an integer.
    double iFontSize2 = _defaultFontSize;
    try {
      if (sSize.endsWith("pt")) {
        double iSize = Double.parseDouble(sSize.substring(0, sSize.length() - 2));
        iFontSize2 = iSize * 1.3;
      } else if (sSize.endsWith("px")) {
        double iSize = Double.parseDouble(sSize.substring(0, sSize.length() - 2));
        iFontSize2 = Math.round(iSize);
      } else if (sSize.endsWith("%")) {
        double iSize = Double.parseDouble(sSize.substring(0, sSize.length() - 1)) / 100;
        iFontSize2 = calculatePercentageFontSize(iSize);
      } else if (sSize.endsWith("ex") || sSize.endsWith("em")) {
        double iSize = Double.parseDouble(sSize.substring(0, sSize.length() - 2));
        iFontSize2 = calculatePercentageFontSize(iSize);
      } else if (sSize.equals("xx-small")) {
        iFontSize2 = getPointSize(1);
      } else if (sSize.equals("x-small")) {
        iFontSize2 = getPointSize(2);
      } else if (sSize.equals("small")) {
        iFontSize2 = getPointSize(3);
      } else if (sSize.equals("medium")) {
        iFontSize2 = getPointSize(4);
      } else if (sSize.equals("large")) {
        iFontSize2 = getPointSize(5);
      } else if (sSize.equals("x-large")) {
        iFontSize2 = getPointSize(6);
      } else if (sSize.equals("xx-large")) {
        iFontSize2 = getPointSize(7);
      } else if (sSize.equals("larger")) {
        iFontSize2 = getLarger();
      } else if (sSize.equals("smaller")) {
        iFontSize2 = getSmaller();
      }
      else {
        // A plain number: when both the CSS font size and the StyleConstants font size are
        // defined and differ from it, treat it as an HTML font size (1-7), otherwise use it as is
        final Object styleConstant = getAttribute(StyleConstants.FontSize);
        // Example: the CSS size "3" differs from a defined StyleConstants size, so it is read as
        // HTML size 3 and gives 13. A value of "14" without that conflict gives 14.
        if (isDefined(CSS.Attribute.FONT_SIZE) && isDefined(StyleConstants.FontSize) && styleConstant != null && styleConstant.toString() != null && oSize != null && !styleConstant.toString().equals(oSize.toString())) {
          iFontSize2 = getPointSize(sSize);
        } else {
          iFontSize2 = Double.parseDouble(sSize);
        }
      }
    } catch (NumberFormatException e) {
      if (log.isDebugEnabled()) {
        log.debug("Invalid font size: " + sSize + ".  This style attribute will be ignored. ");
      }
    }

    return iFontSize2;
  }

  /**
   * The factor is already a fraction. For example, a parent size of 16 with "75%" or "0.75em"
   * gives 12.
   */
  private double calculatePercentageFontSize(double iSize) {
    final double reference = getReferenceValue(CSS.Attribute.FONT_SIZE);
    return reference * iSize;
  }

  /**
   * Font size is always measured against the parent, or the static default at the root. Any other
   * key, as with em lengths, is measured against this element's own font size.
   */
  private double getReferenceValue(Object key) {
    double baseValue;
    if (key == CSS.Attribute.FONT_SIZE) {
      ViewAttributeSet parent = (ViewAttributeSet)getResolveParent();
      if (parent != null) {
        return parent.getFontSizeAsDouble();
      }
      return _defaultFontSize;
    }
    else {
      baseValue = getFontSizeAsDouble();
      return baseValue;
    }
  }

  /**
   * Example: "5" gives 18. Text that is not an integer falls back to the static default.
   */
  double getPointSize(String sSize) {
    double iFontSize;
    try {
      iFontSize = getPointSize(Integer.parseInt(sSize));
    } catch (NumberFormatException e) {
      // Couldn't parse this font size.  Use the default!
      if (log.isDebugEnabled())
        log.debug("Couldn't parse size: " + sSize);
      iFontSize = _defaultFontSize;
    }
    return iFontSize;
  }
 
  /**
   * Out-of-range sizes are clamped first, so 0 gives 9 and 10 gives 32.
   */
  int getPointSize(int iSize) {
    if (iSize < 1) {
      iSize = 1;
    }
    else if (iSize > 7) {
      iSize = 7;
    }
    switch (iSize) {
      case 1:
      return 9;
      case 2:
      return 10;
      case 3:
      return 13;
      case 4:
      return 16;
      case 5:
      return 18;
      case 6:
        return 24;
      case 7:
        return 32;
    }
    return 16;
  }

  public double getSmaller() {
    return getScaledSize(SMALLER_SCALING);
  }

  public double getLarger() {
    return getScaledSize(LARGER_SCALING);
  }

  /**
   * The base is the parent's size, so "larger" and "smaller" scale relative to the enclosing
   * element and not to this element's own value.
   */
  private double getScaledSize(double[][] sizeMappings) {
    final double baseSize = getReferenceValue(CSS.Attribute.FONT_SIZE);

    for (int i = 0; i < sizeMappings.length; i++) {
      if (baseSize < sizeMappings[i][0]) {
        return baseSize * sizeMappings[i][1];
      }
    }
    return baseSize * sizeMappings[sizeMappings.length - 1][1];
  }

  /**
   * Returns the resolving parent, which is the stylesheet's attribute set
   * for the parent element. The result is cached.
   * @return the attribute set from which to resolve unresolved
   *   attributes, null if none
   */
  public AttributeSet getResolveParent() {
    if (_resolveParent != null) {
      return _resolveParent;
    }
    else if (_elem != null) {
      Element parent = _elem.getParentElement();
      if (parent != null) {
        _resolveParent = _lorvoriaStyleSheet.getStyleAttributesFor(parent);
        return _resolveParent;
      }
    }
    return null;
  }

  /**
   * Text form used for debugging; it shows the element this set was built for.
   */
  public String toString() {
    return "ViewAttributeSet for " + _elem;
  }

}
