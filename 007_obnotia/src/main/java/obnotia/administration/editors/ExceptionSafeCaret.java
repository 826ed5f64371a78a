/*
 * Caret for the HTML editor that catches any Exception thrown while positioning the caret from a
 * mouse event and ignores it.
 */
package obnotia.administration.editors;

import java.awt.event.MouseEvent;

import javax.swing.text.DefaultCaret;

class ExceptionSafeCaret extends DefaultCaret {

    private final HTMLEditor editor;

    ExceptionSafeCaret(HTMLEditor editor) {
      this.editor = editor;
    }
    
    protected void positionCaret(MouseEvent e) {
      try {
         super.positionCaret(e);
      }
      catch (Exception exc) {}     
    }    
  }
