/*
 * Binds a JLabel's text to one WiredDataModel slot holding a String. A listener on the label's
 * "text" property writes each change to the model. Loading trims the stored string and shows null
 * for blank, null or non-string values, with the listener detached so the load is not echoed back.
 */
package com.zalvorio.Client.UIComponents.Wiring;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.event.DocumentEvent;

public class WiredLabel implements PropertyChangeListener, WiredComponent
{
   private JLabel label ;
   private int id ;
   private WiredDataModel dataModel ;
   public WiredLabel(JLabel label, int id, WiredDataModel dataModel)
   {
      this.label = label ;
      this.id = id ;
      this.dataModel = dataModel ;

      this.label.addPropertyChangeListener("text", this) ;
   }

   public JComponent getBaseComponent()
   {
      return label ;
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
      return label.getText() ;
   }

   public JLabel getLabel()
   {
      return label ;
   }

   public void updateModelFromComponent()
   {
       dataModel.updateObject(id, label.getText()) ;
   }

   public void updateComponentFromModel()
   {
       Object o = dataModel.getObject(id) ;

       label.removePropertyChangeListener("text", this) ;

       // Example: "  Total " is shown as "Total", while "   " clears the label with null.
       if (o != null && o instanceof String)
       {
          if (o.toString().trim().length() != 0)
             label.setText(o.toString().trim()) ;
          else
             label.setText(null) ;
       }
       else
          label.setText(null) ;

       label.addPropertyChangeListener("text", this) ;
   }

   public void propertyChange(PropertyChangeEvent evt)
   {
      updateModelFromComponent() ;
   }

}
