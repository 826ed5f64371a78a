package com.lorvoria.editlive.java2.editor.htmlreader.actions;

import com.lorvoria.editlive.java2.editor.htmlreader.ElementSpecRulesEngine;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;

/**
 * StyleAction handles CSS inside a style tag.
 */
public class StyleAction extends TagAction {

  public void actionStartTag(ElementSpecRulesEngine engine, HTML.Tag tag, MutableAttributeSet attrs) {
    // Do nothing
  }

  public void actionEndTag(ElementSpecRulesEngine callback, HTML.Tag tag) {
  }

  public void actionText(ElementSpecRulesEngine engine, char[] data) {
    // Style text is passed to the CSS parser, never inserted as document content.
    engine.addCSS(new String(data));
  }

  /*
   * Some documents can have CSS commented inside the style tag; it is added like plain text.
   */
  public void actionComment(ElementSpecRulesEngine engine, char[] data) {
    // CSS wrapped in an HTML comment is still read as CSS.
    engine.addCSS(new String(data));
  }
}
