package com.lorvoria.editlive.java2.editor.formatting;

import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.java2.editor.caret.ECaret;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

public class AlignUtils {

  public static void alignAction(DocumentModifier modifier, HTMLPane htmlPane, String align)
  {
    LorvoriaHTMLDocument htmlDoc = (LorvoriaHTMLDocument) htmlPane.getDocument();
    ECaret caret = (ECaret) htmlPane.getCaret();
    Collection elements;
    if(caret.isTableCellMode())
    {
      elements = caret.getSelectedCells();
    } else {
      elements = caret.getSelectedElements();
    }
    for (Iterator elementIterator = elements.iterator(); elementIterator.hasNext();)
    {
      Element curr = (Element) elementIterator.next();


      // Leaf elements are lifted to their parent so alignment lands on the block, except a
      // horizontal rule, which is aligned itself.
      if(curr.isLeaf() && ElementUtils.getTag(curr) != HTML.Tag.HR) curr = curr.getParentElement();
      // An implied paragraph carries no markup of its own, so alignment goes one level further up
      // to a real block; in the body, whose bare text the writer encloses in a paragraph, it
      // becomes that paragraph (below), so a new note's text keeps its alignment when read again.
      if(ElementUtils.getTag(curr) == HTML.Tag.IMPLIED && ElementUtils.getTag(curr.getParentElement()) != HTML.Tag.BODY) curr = curr.getParentElement();
      List remove = new LinkedList();
      remove.add(HTML.Attribute.ALIGN);
      remove.add(CSS.Attribute.TEXT_ALIGN);
      SimpleAttributeSet add = new SimpleAttributeSet();
      // In cell mode, paragraph-level alignment inside the cell would override the alignment set
      // on the cell, so it is removed first.
      if(caret.isTableCellMode())
      {
        // strip alignment from aligned paragraphs inside the cell
        for (int j = 0; j < curr.getElementCount(); j++)
        {
          Element childElement = curr.getElement(j);
          AttributeSet childElementAttrs = childElement.getAttributes();
          if(ElementUtils.getTag(childElement) == HTML.Tag.P
             &&
             (childElementAttrs.isDefined(CSS.Attribute.TEXT_ALIGN) || childElementAttrs.isDefined(HTML.Attribute.ALIGN)))
          {
            // The add set is still empty here, so this call only strips the align attributes.
            modifier.setElementAttributes(childElement, add, remove);
          }
        }
      }
      // Replacing a centre tag's alignment changes its name to a paragraph, so the element does
      // not keep centring through its tag; an implied paragraph in the body becomes a paragraph.
      if(ElementUtils.getTag(curr) == HTML.Tag.CENTER || ElementUtils.getTag(curr) == HTML.Tag.IMPLIED)
      {
        // if we are removing a 'heavy' tag apply a name attribute to the element so it knows
        // what to be
        add.addAttribute(AttributeSet.NameAttribute, HTML.Tag.P);
      }

      // Alignment is written as CSS text-align, while both the HTML align attribute and any old
      // text-align are listed for removal.
      htmlDoc.getStyleSheet().addCSSAttribute(add, CSS.Attribute.TEXT_ALIGN, align);
      modifier.setElementAttributes(curr, add, remove);

      }


  }

}
