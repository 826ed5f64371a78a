/*
 * Resolves a base tag's href against the document's current base URL and installs the result as
 * the new base, then marks that the document has a base tag. A malformed href is logged and leaves
 * both the base and the flag unchanged. The tag is not passed on to the engine as a simple tag.
 */
package com.lorvoria.editlive.java2.editor.htmlreader.actions;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.htmlreader.ElementSpecRulesEngine;

import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;

/**
 * BaseAction handles the base URL for the document. 
 */
public class BaseAction extends TagAction {
  private static final Log log = LogFactory.getLog(BaseAction.class);
  
  public void actionSimpleTag(ElementSpecRulesEngine engine, HTML.Tag tag, MutableAttributeSet attrs) {
    String href = (String) attrs.getAttribute(HTML.Attribute.HREF);
    try {
      LorvoriaHTMLDocument document = engine.getDocument();
      document.setBase(new URL(document.getBase(), href));
      document.setHasBaseTag(true);
    } catch (MalformedURLException e) {
      log.error("Invalid base URL: "+href);
    }
  }
}
