package obnotia.administration.editors;

import java.awt.event.MouseEvent;

import javax.swing.text.DefaultCaret;

/**
 * A caret that ignores exceptions thrown while positioning it with the mouse, so a click cannot
 * propagate an error out of the event handler.
 */
class HTMLEditor$1 extends DefaultCaret {

    private final HTMLEditor this$0;

    HTMLEditor$1(HTMLEditor this$0) {
      this.this$0 = this$0;
    }
    
    protected void positionCaret(MouseEvent e) {
      try {
         super.positionCaret(e);
      }
      catch (Exception exc) {}     
    }    
  }
