/*
 * Treats a tag that has start and end tags as one simple tag: the start tag is added with its
 * attributes and the end tag does nothing, so no element is left open to close.
 */
package com.lorvoria.editlive.java2.editor.htmlreader.actions;

import com.lorvoria.editlive.java2.editor.htmlreader.ElementSpecRulesEngine;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;

/**
 * SimpleTagFromBlockTagAction converts a block-level HTML tag into a simple tag.
 */
public class SimpleTagFromBlockTagAction extends HandleBeingFirstTagAction {
  public void actionStartTag(ElementSpecRulesEngine engine, HTML.Tag tag, MutableAttributeSet attrs) {
    engine.addSimpleTag(tag, attrs);
  }
  
  public void actionEndTag(ElementSpecRulesEngine engine, HTML.Tag tag) {
  }
}
