/*
 * A single-line text field whose LimitedDocument caps the number of characters at the column
 * count, with setters for a separate maximum, upper-case-only input and a valid-character set
 * passed through to that document.
 */
package com.zalvorio.Client.UIComponents.Text;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.text.Document;

public class LimitedTextField extends JTextField {
   private int Limit;
   private LimitedTextField x = this;
   private LimitedDocument ld;
   boolean upperOnly = false;

   public LimitedTextField(int cols) {
       super(cols);	
       this.getKeymap().removeKeyStrokeBinding(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
       addFocusListener(new text_focusAdapter());
   }

   protected Document createDefaultModel()  {
       // Runs inside the JTextField constructor, so ld exists before this constructor's body runs
       // and its limit starts from getColumns().
       ld = new LimitedDocument(getColumns());
       ld.setColumns(getColumns());
       return ld;
   }

   public void setColumns(int cols)
   {
   	super.setColumns(cols);
        if (ld == null)
            return;
        ld.setColumns(cols);
   }

   public void setMaxChars(int mx)
   {
   	  if (ld == null)
          return;
   	  // setColumns also resets the limit, so a call to setColumns after this one overrides the
   	  // maximum set here.
   	  ld.setColumns(mx);
   }

   public void setUpperOnly(boolean state)
   {
   	upperOnly = state;
   	ld.setUpperCaseOnly(upperOnly);
   }

   public void setValidChars(String vc)
   {
        if (ld == null)
            return;
   	ld.setValidChars(vc);
   }

   class text_focusAdapter extends FocusAdapter
   {
   	 public void focusGained(FocusEvent e)
   {
		
   }

   public void focusLost(FocusEvent e)
   {
   }
   }
}
