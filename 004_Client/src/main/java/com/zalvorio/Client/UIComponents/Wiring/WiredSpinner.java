/*
 * Binds a JSpinner to one WiredDataModel slot holding the spinner's value object. The change
 * listener sits on the spinner's model rather than the spinner, and is detached there while
 * updateComponentFromModel sets the value, so only user-driven changes are written to the model.
 */
package com.zalvorio.Client.UIComponents.Wiring;

import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class WiredSpinner implements WiredComponent, ChangeListener
{
   private JSpinner spinner ;
   private int id ;
   private WiredDataModel dataModel ;
   public WiredSpinner(JSpinner spinner, int id, WiredDataModel dataModel)
   {
      this.spinner = spinner ;
      this.id = id ;
      this.dataModel = dataModel ;

      this.spinner.getModel().addChangeListener(this) ;
   }

   public JComponent getBaseComponent()
   {
      return spinner ;
   }

   public int getBaseComponentId()
   {
      return id ;
   }

   public WiredDataModel getDataModel()
   {
      return dataModel ;
   }

   public JSpinner getSpinner()
   {
      return spinner ;
   }

   public void updateModelFromComponent()
   {
       dataModel.updateObject(id, spinner.getValue()) ;
   }

   public void updateComponentFromModel()
   {
      Object o = dataModel.getObject(id) ;

      // A null model value leaves the spinner's current value in place.
      if (o == null)
         return ;

      spinner.getModel().removeChangeListener(this) ;

      spinner.setValue(o) ;

      spinner.getModel().addChangeListener(this) ;
   }

   public void stateChanged(ChangeEvent changeEvent)
   {
      updateModelFromComponent() ;
   }

}
