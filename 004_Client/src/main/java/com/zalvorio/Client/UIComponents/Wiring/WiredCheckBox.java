/*
 * Binds a JCheckBox to one slot of a WiredDataModel as a Boolean. Each action on the box writes
 * its state to the model. updateComponentFromModel reads the slot back and sets the box only when
 * a Boolean is stored, leaving it unchanged for null or other types.
 */
package com.zalvorio.Client.UIComponents.Wiring;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.event.DocumentEvent;

public class WiredCheckBox implements ActionListener, WiredComponent
{
   private JCheckBox checkBox ;
   private int id ;
   private WiredDataModel dataModel ;
   public WiredCheckBox(JCheckBox checkBox, int id, WiredDataModel dataModel)
   {
      this.checkBox = checkBox ;
      this.id = id ;
      this.dataModel = dataModel ;

      this.checkBox.addActionListener(this) ;
   }

   public JComponent getBaseComponent()
   {
      return checkBox ;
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

   public boolean isSelected()
   {
      return checkBox.isSelected() ;
   }

   public JCheckBox getCheckBox()
   {
      return checkBox ;
   }

   public void updateModelFromComponent()
   {
       // Stores a Boolean object, so updateComponentFromModel's Boolean check accepts what this
       // writes.
       dataModel.updateObject(id, new Boolean(checkBox.isSelected())) ;
   }

   public void updateComponentFromModel()
   {
       Object o = dataModel.getObject(id) ;

       if (o != null && o instanceof Boolean)
       {
          // The listener is off during setSelected so the model value is not rewritten as a side
          // effect of loading it.
          checkBox.removeActionListener(this) ;
          checkBox.setSelected(((Boolean) o).booleanValue()) ;
          checkBox.addActionListener(this) ;
       }
   }

   @Override
   public void actionPerformed(ActionEvent actionEvent)
   {
      updateModelFromComponent() ;
   }

}
