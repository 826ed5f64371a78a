package com.lorvoria.editlive.java2.editor.htmlreader.actions;

import com.lorvoria.editlive.java2.editor.htmlreader.ElementSpecRulesEngine;

import javax.swing.text.html.HTML;

/**
 * BodyAction makes sure the content ends with a newline before the body is closed.
 */
public class BodyAction extends TagAction {
  public void actionEndTag(ElementSpecRulesEngine engine, HTML.Tag tag) {
    // Must come before the close so the trailing newline lands inside the body.
    engine.ensureLastWasNewline();
    super.actionEndTag(engine, tag);
  }
}
