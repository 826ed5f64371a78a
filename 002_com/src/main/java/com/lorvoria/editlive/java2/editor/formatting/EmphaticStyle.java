/*
 * Describes an emphasis style as fixed data: a CSS attribute and value, a physical and a logical
 * tag, and the event codes for on and off. The constructor is private, so the only instances are
 * the two shared static ones, ItalicStyle and BoldStyle.
 */
package com.lorvoria.editlive.java2.editor.formatting;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.text.StyleConstants;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

public class EmphaticStyle
{
  private CSS.Attribute cssAttribute;
  private Object cssValue;
  private HTML.Tag physicalTag;
  private HTML.Tag logicalTag;
  private int updateOffEvent;
  private int updateOnEvent;
  /**
   * Holds both tags, the CSS attribute and the CSS value, which unapply passes to removeAttributes
   * in one call; the list is unmodifiable, and every call to getRemoveVector returns this same
   * list.
   */
  private List removeVector;


  private EmphaticStyle(CSS.Attribute cssAttribute,
                 Object cssValue,
                 HTML.Tag physicalTag,
                 HTML.Tag logicalTag,
                 int updateOnEvent,
                 int updateOffEvent)
  {
    this.cssAttribute = cssAttribute;
    this.cssValue = cssValue;
    this.physicalTag = physicalTag;
    this.logicalTag = logicalTag;
    this.updateOffEvent = updateOffEvent;
    this.updateOnEvent = updateOnEvent;
    this.removeVector = Collections.unmodifiableList(Arrays.asList(new Object[]{
      physicalTag, logicalTag, cssAttribute, cssValue}));
  }

  public CSS.Attribute getCssAttribute()
  {
    return cssAttribute;
  }

  public Object getCssValue()
  {
    return cssValue;
  }

  public HTML.Tag getPhysicalTag()
  {
    return physicalTag;
  }

  public HTML.Tag getLogicalTag()
  {
    return logicalTag;
  }

  public int getUpdateOffEvent()
  {
    return updateOffEvent;
  }

  public int getUpdateOnEvent()
  {
    return updateOnEvent;
  }

  public List getRemoveVector()
  {
    return removeVector;
  }

  /**
   * Constructor arguments take the on event before the off event, so italic reports 26 when on and
   * 25 when off, and bold reports 28 and 27.
   */
  public static EmphaticStyle ItalicStyle = new EmphaticStyle(CSS.Attribute.FONT_STYLE, StyleConstants.Italic, HTML.Tag.I, HTML.Tag.EM, 26, 25);

  public static EmphaticStyle BoldStyle = new EmphaticStyle(CSS.Attribute.FONT_WEIGHT, StyleConstants.Bold, HTML.Tag.B, HTML.Tag.STRONG, 28, 27);

}
