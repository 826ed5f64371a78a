/*
 * Binds a DecimalField to one WiredDataModel slot holding a Double. Every insert, remove or
 * attribute change in the field's document writes the field's current numeric value to the model.
 * Loading detaches the document listener, sets the value, then reattaches it, so filling the field
 * from the model does not write back.
 */
package com.zalvorio.Client.UIComponents.Wiring;

import com.zalvorio.Client.UIComponents.Text.DecimalField;

import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class WiredDecimalField implements DocumentListener, WiredComponent
{
   private DecimalField textField ;
   private int id ;
   private WiredDataModel dataModel ;

   public WiredDecimalField(DecimalField textField, int id, WiredDataModel dataModel)
   {
      this.textField = textField ;
      this.id = id ;
      this.dataModel = dataModel ;

      this.textField.getDocument().addDocumentListener(this) ;
   }

   public JComponent getBaseComponent()
   {
      return textField ;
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
      updateModelFromComponent() ;
   }

   public String getText()
   {
      return textField.getText() ;
   }

   public JTextField getTextField()
   {
      return textField ;
   }

   public void updateModelFromComponent()
   {
       // Boxes the field's numeric value rather than its text, so the model always sees a Double
       // from this adapter.
       dataModel.updateObject(id, new Double(textField.getValue())) ;
   }

   public void updateComponentFromModel()
   {
       Object o = dataModel.getObject(id) ;
       double val ;

       textField.getDocument().removeDocumentListener(this) ;

       // Any Number is accepted and converted to double; null or a non-number shows 0.0 instead.
       if (o != null && o instanceof Number)
       {
          val = ((Number) o).doubleValue() ;
          textField.setValue(val) ;
       }
       else
          textField.setValue(0.0) ;

       textField.getDocument().addDocumentListener(this) ;
   }

}
