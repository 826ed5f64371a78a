/*
 * For a meta tag whose http-equiv is default-style, in any case, passes its content to the styles
 * manager as the default style name. Every meta tag, matching or not, is then added as a simple
 * tag.
 */
package com.lorvoria.editlive.java2.editor.htmlreader.actions;

import com.lorvoria.editlive.java2.editor.htmlreader.ElementSpecRulesEngine;
import com.lorvoria.editlive.java2.editor.htmlreader.StylesManager;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;

/**
 * MetaAction handles the meta tag in the html document.
 */
public class MetaAction extends TagAction {
  private StylesManager _stylesManager;
  
  public MetaAction(StylesManager manager) {
    _stylesManager = manager;
  }
  
  public void actionSimpleTag(ElementSpecRulesEngine engine, HTML.Tag tag, MutableAttributeSet attrs) {
    // The constant comes first, so a missing http-equiv gives false instead of a
    // NullPointerException.
    if ("default-style".equalsIgnoreCase((String) attrs.getAttribute(HTML.Attribute.HTTPEQUIV))) {
      _stylesManager.setDefaultStyle((String) attrs.getAttribute(HTML.Attribute.CONTENT));
    }

    super.actionSimpleTag(engine, tag, attrs);
  }
}
