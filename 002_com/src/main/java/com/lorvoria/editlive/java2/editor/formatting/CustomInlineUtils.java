/*
 * Toggles one inline tag given at construction. The tag counts as applied whenever it is a key in
 * the attribute set, whatever its value; apply stores it with an empty attribute set, and unapply
 * and the remove list both strip just that key.
 */
package com.lorvoria.editlive.java2.editor.formatting;

import com.lorvoria.editlive.java2.editor.HTMLPane;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.HTML;

public class CustomInlineUtils extends BasicFormattingUtils
{
  private HTML.Tag _tag;

  public CustomInlineUtils(HTML.Tag inlineTag)
  {
    _tag = inlineTag;
  }

  protected boolean isApplied(AttributeSet attr)
  {
    Object inline = attr.getAttribute(_tag);
    if (inline != null)
    {
      return true;
    }
    return false;
  }

  protected void apply(MutableAttributeSet attr)
  {
    // remove any existing entry for the tag, then add it with an empty attribute set
    attr.removeAttribute(_tag);
    attr.addAttribute(_tag, new SimpleAttributeSet());
  }

  protected void unapply(MutableAttributeSet attr)
  {
    attr.removeAttribute(_tag);
  }

  protected List getRemoveVector()
  {
    List remove = new ArrayList(1);
    remove.add(_tag);
    return remove;
  }

  /**
   * Builds a throwaway instance only to ask whether eTag is present at the caret of htmlPane.
   */
  public static boolean isCustom(HTMLPane htmlPane, HTML.Tag eTag)
  {
    return new CustomInlineUtils(eTag).isApplied(htmlPane);
  }
  
  /**
   * This toggle reports no update events.
   */
  public Collection getUpdateEvent(HTMLPane pane)
  {
    return Collections.EMPTY_LIST;
  }
}
