/*
 * Keeps a Swing ButtonGroup and one integer slot of a WiredDataModel in step, storing the chosen
 * button as its position in the group's enumeration order. Every button in the group gets this
 * object as action listener, so a click writes the new position to the model.
 * updateComponentFromModel goes the other way and detaches the listener per button while
 * selecting, so model-driven changes are not written back.
 */
package com.zalvorio.Client.UIComponents.Wiring;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;

public class WiredButtonGroup implements ActionListener, WiredComponent
{
   private ButtonGroup buttonGroup ;
   private int id ;
   private WiredDataModel dataModel ;
   public WiredButtonGroup(ButtonGroup buttonGroup, int id, WiredDataModel dataModel)
   {
      this.buttonGroup = buttonGroup ;
      this.id = id ;
      this.dataModel = dataModel ;

      Enumeration<AbstractButton> e = buttonGroup.getElements() ;

      while (e.hasMoreElements())
         e.nextElement().addActionListener(this) ;
   }

   /**
    * The first button in the group stands for the whole group; an empty group yields null.
    */
   public JComponent getBaseComponent()
   {
      Enumeration<AbstractButton> e = buttonGroup.getElements() ;

      if (e.hasMoreElements())
         return e.nextElement() ;

      return null ;
   }

   public int getBaseComponentId()
   {
      return id ;
   }

   public WiredDataModel getDataModel()
   {
      return dataModel ;
   }

   /**
    * Counts buttons in enumeration order and writes the count of the selected one, e.g. buttons A,
    * B, C with C selected stores 2; with nothing selected the model is left untouched.
    */
   public void updateModelFromComponent()
   {
       int s = 0 ;
       Enumeration<AbstractButton> e = buttonGroup.getElements() ;

       while (e.hasMoreElements())
       {
           AbstractButton b = e.nextElement() ;

           if (b.isSelected())
           {
              dataModel.updateObject(id, s) ;
           }
           s++ ;
       }
   }

   /**
    * A missing or non-numeric value leaves the buttons as they are; for value 1 only the second
    * button gets setSelected(true), and a value past the last button matches none.
    */
   public void updateComponentFromModel()
   {
       Object o = dataModel.getObject(id) ;
       int ss = 0 ;

       if (o != null && o instanceof Number)
          ss = ((Number) o).intValue() ;
       else
          return ;

       Enumeration<AbstractButton> e = buttonGroup.getElements() ;
       int s = 0 ;
       while (e.hasMoreElements())
       {
           AbstractButton button = e.nextElement() ;

           // Detached so the selection change below does not echo back into the model.
           button.removeActionListener(this) ;

           button.setSelected(s == ss) ;

           button.addActionListener(this) ;

           s++ ;
       }
   }

   @Override
   public void actionPerformed(ActionEvent e)
   {
      updateModelFromComponent() ;
   }

}
