/*
 * Toggles bold or italic through the base toggle, using an EmphaticStyle to name the style's tags,
 * CSS form and events. isApplied accepts the matching CSS value or either tag; apply first strips
 * every form of the style and then writes one tag plus the CSS attribute. The four-argument
 * performAction is the only way to choose physical tags, and the plain inherited performAction
 * uses whatever flag was stored last, true by default. getUpdateEvent reports the style's on or
 * off event code for the caret.
 */
package com.lorvoria.editlive.java2.editor.formatting;

import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.LorvoriaEditorKit;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.java2.editor.trackers.Toggle;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.HTML;

/**
 *
 * Controls bold and italic formatting.
 */
public class EmphaticStyleUtils extends BasicFormattingUtils implements Toggle
{
  private EmphaticStyle emphaticStyle;


  public static final EmphaticStyleUtils italic()
  {
    return new EmphaticStyleUtils(EmphaticStyle.ItalicStyle);
  }

  public static final EmphaticStyleUtils bold()
  {
    return new EmphaticStyleUtils(EmphaticStyle.BoldStyle);
  }

  public EmphaticStyleUtils(EmphaticStyle emphaticStyle)
  {
    this.emphaticStyle = emphaticStyle;
  }

  protected boolean isApplied(AttributeSet attr)
  {
    Object fontStyle = attr.getAttribute(emphaticStyle.getCssAttribute());
    // Compared through toString, so a stored value of another object type with the same text still
    // counts as a match.
    if (fontStyle != null && fontStyle.toString().equals(emphaticStyle.getCssValue().toString()))
    {
      return true;
    }

    // a matching CSS value wins; otherwise fall back to the physical or logical tag
    return attr.getAttribute(emphaticStyle.getPhysicalTag()) != null || attr.getAttribute(emphaticStyle.getLogicalTag()) != null;
  }

  /**
   * Read by apply; only the four-argument performAction sets it, and the value is kept for later
   * calls.
   */
  private boolean logicalEmphasis = true;

  public void performAction(DocumentModifier modifier, HTMLPane htmlPane, LorvoriaEditorKit htmlKit, boolean logicalEmphasis)
  {
    this.logicalEmphasis = logicalEmphasis;
    super.performAction(modifier, htmlPane, htmlKit);
  }

  protected void apply(MutableAttributeSet attr)
  {
    unapply(attr); // so we don't have both styles possibly applied
    HTML.Tag tag;
    if (logicalEmphasis)
    {
      tag = emphaticStyle.getLogicalTag();
    }
    else
    {
      tag = emphaticStyle.getPhysicalTag();
    }
    attr.addAttribute(tag, new SimpleAttributeSet());
    // Adds the CSS form to the same set, so applied text carries both the tag and the CSS
    // attribute that isApplied checks first.
    getDocument().getStyleSheet().addCSSAttribute(attr, emphaticStyle.getCssAttribute(), emphaticStyle.getCssValue().toString()) ;
  }

  protected void unapply(MutableAttributeSet attr)
  {
    attr.removeAttributes(Collections.enumeration(emphaticStyle.getRemoveVector()));
  }

  public List getRemoveVector()
  {
    return emphaticStyle.getRemoveVector();
  }


  public Collection getUpdateEvent(HTMLPane pane)
  {
    int event;
    // isStyleApplied also finds a style coming from the style sheet or pending input, which the
    // element's own attributes would miss; isApplied runs first and sets _htmlPane, which
    // getDocument needs.
    if (isApplied(pane) || isStyleApplied(pane))
    {
      event = emphaticStyle.getUpdateOnEvent();
    }
    else
    {
      event = emphaticStyle.getUpdateOffEvent();
    }
    return Collections.singleton(new TextEvent(this, event, null, -1));
  }
}
