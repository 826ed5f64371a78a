/*
 * Binds a JFontAndColorChooser to one WiredDataModel slot holding a FontAndColor. Actions fired by
 * the chooser write its current value to the model unless processAction is false, which
 * updateComponentFromModel sets around its own call to the chooser.
 */
package com.zalvorio.Client.UIComponents.Wiring;

import com.zalvorio.Client.UIComponents.Font.JFontAndColorChooser;
import com.zalvorio.ClientServer.Data.General.FontAndColor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;

public class WiredFontAndColorChooser implements ActionListener, WiredComponent
{
   private JFontAndColorChooser chooser ;
   private int id ;
   private WiredDataModel dataModel ;
   private boolean processAction = true ;

   public WiredFontAndColorChooser(JFontAndColorChooser chooser, int id, WiredDataModel dataModel)
   {
      this.chooser = chooser ;
      this.id = id ;
      this.dataModel = dataModel ;

      chooser.addActionListener(this) ;
   }

   public JComponent getBaseComponent()
   {
      return chooser ;
   }

   public int getBaseComponentId()
   {
      return id ;
   }

   public WiredDataModel getDataModel()
   {
      return dataModel ;
   }

   @Override
   public void actionPerformed(ActionEvent e)
   {
      if (processAction)
         updateModelFromComponent() ;
   }

   /**
    * Unlike updateComponentFromModel this does not clear processAction, so any action the chooser
    * fires here reaches the model.
    */
   public void setFontAndColor(FontAndColor fc)
   {
      chooser.setFontAndColor(fc) ;
   }

   public void updateModelFromComponent()
   {
       dataModel.updateObject(id, chooser.getFontAndColor()) ;
   }

   public void updateComponentFromModel()
   {
      Object o = dataModel.getObject(id) ;
      // Values of other types, or null, leave the chooser unchanged.
      if (o != null && o instanceof FontAndColor)
      {
         FontAndColor fc = (FontAndColor) o ;

         processAction = false ;
         chooser.setFontAndColor(fc) ;
         processAction = true ;
      }
   }

}
