/*
 * Binds a JComboBox to one WiredDataModel slot that holds the selected item itself. Action events
 * write the selection to the model unless processActions is false, which updateComponentFromModel
 * sets while it changes the selection. A "nullOnInvalid" client property on the combo box, read
 * once when the binding is built, decides whether a model value not among the items clears the
 * selection or leaves it.
 */
package com.zalvorio.Client.UIComponents.Wiring;

import com.zalvorio.Client.UIComponents.ComboBox.JComponentComboBox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JComponent;

public class WiredComboBox implements ActionListener, WiredComponent, ItemListener
{
   private JComboBox comboBox ;
   private int id ;
   private WiredDataModel dataModel ;
   /**
    * False only while updateComponentFromModel sets the selection, so those changes are not
    * written back.
    */
   private boolean processActions = true ;
   private boolean nullOnInvalid = true ;

   public WiredComboBox(JComboBox comboBox, int id, WiredDataModel dataModel)
   {
      this.comboBox = comboBox ;
      this.id = id ;
      this.dataModel = dataModel ;

      comboBox.addActionListener(this) ;

      nullOnInvalid = true ;
      // Only a Boolean property overrides the default of true; any other value is ignored.
      Object o = comboBox.getClientProperty("nullOnInvalid") ;
      if (o != null && o instanceof Boolean)
      {
           nullOnInvalid = (Boolean) o ;
      }
   }

   public JComponent getBaseComponent()
   {
      return comboBox ;
   }

   public int getBaseComponentId()
   {
      return id ;
   }

   public WiredDataModel getDataModel()
   {
      return dataModel ;
   }

   public void actionPerformed(ActionEvent e)
   {
      if (processActions)
           updateModelFromComponent() ;
   }

   public void itemStateChanged(ItemEvent e)
   {
      if (processActions)
           updateModelFromComponent() ;
   }

   /**
    * After selecting, the model write is driven through actionPerformed, so it is skipped while
    * processActions is false.
    */
   public void setSelectedIndex(int index)
   {
      comboBox.setSelectedIndex(index) ;
      actionPerformed(new ActionEvent(comboBox, index, " ")) ;
   }

   public void setSelectedItem(Object item)
   {
      comboBox.setSelectedItem(item) ;
      actionPerformed(new ActionEvent(comboBox, comboBox.getSelectedIndex(), " ")) ;
   }

   public JComboBox getComboBox()
   {
      return comboBox ;
   }

   public void updateModelFromComponent()
   {
       dataModel.updateObject(id, comboBox.getSelectedItem()) ;
   }

   /**
    * Null in the model clears the selection; otherwise a plain combo box selects the first item
    * equal to the value, while a JComponentComboBox is handed the value directly with no
    * membership check.
    */
   public void updateComponentFromModel()
   {
       Object o = dataModel.getObject(id) ;

       if (o == null)
       {
         processActions = false ;
         comboBox.setSelectedItem(null) ;
         processActions = true ;
         return ;
       }

       processActions = false ;

       if (!(comboBox instanceof JComponentComboBox))
       {
           boolean exists = false ;
           for (int i=0 ; i<comboBox.getItemCount() ; i++)
           {
              Object mo = comboBox.getItemAt(i) ;
              if (mo.equals(o))
              {
                 comboBox.setSelectedItem(mo) ;
                 exists = true ;
                 break ;
              }
           }
           // With nullOnInvalid false an unmatched value keeps the previous selection on screen.
           if (!exists && nullOnInvalid)
              comboBox.setSelectedItem(null) ;
       }
       else
           comboBox.setSelectedItem(o) ;

       processActions = true ;
   }

}
