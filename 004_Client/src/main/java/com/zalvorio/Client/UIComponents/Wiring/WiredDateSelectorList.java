/*
 * Binds a DateSelectorList to one WiredDataModel slot. Change events from the list call
 * updateModelFromComponent. Loading from the model accepts only a Vector, passed to setDates with
 * the change listener detached so the load does not trigger a model write.
 */
package com.zalvorio.Client.UIComponents.Wiring;

import com.zalvorio.Client.UIComponents.DateTime.DateSelectorList;

import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class WiredDateSelectorList implements WiredComponent, ChangeListener
{
   private DateSelectorList dsList ;
   private int id ;
   private WiredDataModel dataModel ;
   public WiredDateSelectorList(DateSelectorList dsList, int id, WiredDataModel dataModel)
   {
      this.dsList = dsList ;
      this.id = id ;
      this.dataModel = dataModel ;

      this.dsList.addChangeListener(this) ;
   }

   public JComponent getBaseComponent()
   {
      return dsList ;
   }

   public int getBaseComponentId()
   {
      return id ;
   }

   public WiredDataModel getDataModel()
   {
      return dataModel ;
   }

   public void updateModelFromComponent()
   {
       dataModel.updateObject(id, null) ;
   }

   public void updateComponentFromModel()
   {
       Object o = dataModel.getObject(id) ;

       // Null or non-Vector values leave the list's dates as they are.
       if (o != null && o instanceof Vector)
       {
          dsList.removeChangeListener(this) ;
          dsList.setDates((Vector) o) ;
          dsList.addChangeListener(this) ;
       }
   }

   public void actionPerformed(ActionEvent actionEvent)
   {
      updateModelFromComponent() ;
   }

   public void stateChanged(ChangeEvent changeEvent)
   {
      updateModelFromComponent() ;
   }

}
