/*
 * Binds a JTextArea's text to one WiredDataModel slot as a String, and turns on word-wrapping at
 * construction. Each document insert, remove or change writes the whole text to the model. Loading
 * detaches the document listener around setText, and any non-String or null value clears the area.
 */
package com.zalvorio.Client.UIComponents.Wiring;

import javax.swing.JComponent;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class WiredTextArea implements DocumentListener, WiredComponent
{
   private JTextArea ta ;
   private WiredDataModel dataModel ;
   private int id ;

   public WiredTextArea(JTextArea ta, int id, WiredDataModel dataModel)
   {
      this.ta = ta ;
      this.dataModel = dataModel ;
      this.id = id ;

      ta.setLineWrap(true) ;
      ta.setWrapStyleWord(true) ;

      ta.getDocument().addDocumentListener(this) ;
   }

   public JComponent getBaseComponent()
   {
      return ta ;
   }

   public int getBaseComponentId()
   {
      return id ;
   }

   public WiredDataModel getDataModel()
   {
      return dataModel ;
   }

   public void insertUpdate(DocumentEvent e)
   {
      updateModelFromComponent() ;
   }

   public void removeUpdate(DocumentEvent e)
   {
      updateModelFromComponent() ;
   }

   public void changedUpdate(DocumentEvent e)
   {
      this.updateModelFromComponent() ;
   }

   public String toString()
   {
      return ta.getText() ;
   }

   public JTextArea getTextArea()
   {
      return ta ;
   }

   public void updateComponentFromModel()
   {
       Object o = dataModel.getObject(id) ;
       // Detached so setText does not fire a removal and insertion that would each write back to
       // the model.
       ta.getDocument().removeDocumentListener(this) ;

       if (o != null && o instanceof String)
          ta.setText(o.toString()) ;
       else
          ta.setText(null) ;

       ta.getDocument().addDocumentListener(this) ;
   }

   public void updateModelFromComponent()
   {
       dataModel.updateObject(id, ta.getText()) ;
   }

   public String getText()
   {
      return ta.getText() ;
   }

}
