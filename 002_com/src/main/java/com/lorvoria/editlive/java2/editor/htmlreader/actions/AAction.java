package com.lorvoria.editlive.java2.editor.htmlreader.actions;

import com.lorvoria.editlive.java2.editor.htmlreader.ElementSpecRulesEngine;

import java.util.Stack;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;

/**
 * AAction handles anchor tags in HTML.  An anchor that gets no content has a single space
 * inserted before it is closed.
 */
public class AAction extends InlineAction {
  /**
   * One entry per open anchor holding the element spec count when it was opened, so nested anchors
   * each compare against their own starting count.
   */
  private Stack _isEmpty = new Stack();

  public void actionStartTag(ElementSpecRulesEngine engine, HTML.Tag tag, MutableAttributeSet attrs) {
    super.actionStartTag(engine, tag, attrs);
    // Pushed after the inline tag is opened, so the opening spec itself is not counted as content.
    _isEmpty.push(new Integer(engine.getElementSpecCount()));
  }

  public void actionEndTag(ElementSpecRulesEngine engine, HTML.Tag tag) {
    // The check must run before the close, since closing adds specs and would make every anchor
    // look non-empty.
    if (elementIsEmpty(engine)) {
      // Give the empty anchor some content.
      engine.insertText(" ".toCharArray());
    }
    super.actionEndTag(engine, tag);
  }

  private boolean elementIsEmpty(ElementSpecRulesEngine engine) {
    // Pops unconditionally, so every end tag must be matched by an earlier start tag on this
    // action.
    int originalSpecCount = ((Integer) _isEmpty.pop()).intValue();
    return (originalSpecCount == engine.getElementSpecCount());
  }
}
