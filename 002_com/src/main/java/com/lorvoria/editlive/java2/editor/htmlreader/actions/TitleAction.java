/*
 * Stores title text as the document's "title" property instead of inserting it. The start tag is
 * added as a simple tag by the parent, and the end tag adds another simple title tag whose endtag
 * attribute is "true".
 */
package com.lorvoria.editlive.java2.editor.htmlreader.actions;

import com.lorvoria.editlive.java2.editor.htmlreader.ElementSpecRulesEngine;

import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.HTML;

/**
 * TitleAction is a simple action for the title tags.
 */
public class TitleAction extends SimpleTagFromBlockTagAction {
  public void actionEndTag(ElementSpecRulesEngine engine, HTML.Tag tag) {
    SimpleAttributeSet attrs = new SimpleAttributeSet();
    attrs.addAttribute(HTML.Attribute.ENDTAG, "true");
    engine.addSimpleTag(tag, attrs);
  }
  
  public void actionText(ElementSpecRulesEngine engine, char[] data) {
    engine.putDocumentProperty("title", new String(data));
  }
}
