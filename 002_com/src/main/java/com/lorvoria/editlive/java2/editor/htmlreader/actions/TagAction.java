/*
 * Provides the default handling, forwarding each tag event to the matching engine call. Start and
 * end tags open and close elements, text and comments are inserted, and simple tags are added.
 * Subclasses override single events and inherit the rest.
 */
package com.lorvoria.editlive.java2.editor.htmlreader.actions;

import com.lorvoria.editlive.java2.editor.htmlreader.ElementSpecRulesEngine;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;

/**
 * TagAction is the simplest representation of an action performed when a tag comes up.
 */
public class TagAction {
  public void actionStartTag(ElementSpecRulesEngine engine, HTML.Tag tag, MutableAttributeSet attrs) {
    engine.openTag(tag, attrs);
  }

  public void actionEndTag(ElementSpecRulesEngine engine, HTML.Tag tag) {
    engine.closeTag(tag);
  }

  public void actionText(ElementSpecRulesEngine engine, char[] data) {
    engine.insertText(data);
  }

  public void actionComment(ElementSpecRulesEngine engine, char[] data) {
    engine.insertComment(data);
  }

  /**
   * Does nothing by default; HandleBeingFirstTagAction overrides it to mark the engine as being in
   * a paragraph.
   */
  public void handleBeingFirstTag(ElementSpecRulesEngine engine) {
  }

  public void actionSimpleTag(ElementSpecRulesEngine engine, HTML.Tag tag, MutableAttributeSet attrs) {
    engine.addSimpleTag(tag, attrs);
  }
}
