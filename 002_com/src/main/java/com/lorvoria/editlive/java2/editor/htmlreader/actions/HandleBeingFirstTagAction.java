package com.lorvoria.editlive.java2.editor.htmlreader.actions;

import com.lorvoria.editlive.java2.editor.htmlreader.ElementSpecRulesEngine;

/**
 * HandleBeingFirstTagAction sets the "in paragraph" flag in the document during its
 * handleBeingFirstTag method. 
 */
public class HandleBeingFirstTagAction extends TagAction {
  /**
   * Marks the engine as being inside a paragraph when this tag is the first one seen.
   */
  public void handleBeingFirstTag(ElementSpecRulesEngine engine) {
    engine.setInParagraph();
  }
}
