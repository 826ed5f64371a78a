/*
 * Binds an HTMLEditorComponent to one WiredDataModel slot holding its HTML content as a String. A
 * document listener on the editor's text component writes the content on every edit, and a
 * listener on the "document" property moves that listener to a newly installed document and writes
 * once. doclisteneradded and the editor's wiring reference are both cleared while
 * updateComponentFromModel loads content, so document swaps during the load are ignored, then both
 * are restored.
 */
package com.zalvorio.Client.UIComponents.Wiring;

import com.zalvorio.Client.UIComponents.Text.HTMLEditor.HTMLEditorComponent;
import com.zalvorio.ClientServer.Data.General.FontAndColor;

import java.awt.Font;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

public class WiredHTMLEditorComponent implements DocumentListener, WiredComponent, PropertyChangeListener
{
   private HTMLEditorComponent ta ;
   private WiredDataModel dataModel ;
   private int id ;
   /**
    * True whenever the document listener is expected to be attached; propertyChange does nothing
    * while it is false.
    */
   private boolean doclisteneradded = false ;

   public WiredHTMLEditorComponent(HTMLEditorComponent ta, int id, WiredDataModel dataModel)
   {
      this.ta = ta ;
      this.dataModel = dataModel ;
      this.id = id ;

      (ta.getTextComponent()).getDocument().addDocumentListener(this) ;
      doclisteneradded = true ;
      (ta.getTextComponent()).addPropertyChangeListener("document",this) ;

      ta.setWiring(this) ;
   }

   public JComponent getBaseComponent()
   {
      return ta.getComponent() ;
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

   public void propertyChange(PropertyChangeEvent evt)
   {
      // Skipped during updateComponentFromModel, which reattaches the listener itself after
      // setContent.
      if (!doclisteneradded)
         return ;

      // The listener is moved off the replaced document so edits to it no longer reach the model.
      if (evt.getOldValue() != null && evt.getOldValue() instanceof Document)
      {
         Document old = (Document) evt.getOldValue() ;
         old.removeDocumentListener(this) ;
      }

      (ta.getTextComponent()).getDocument().addDocumentListener(this) ;
      updateModelFromComponent() ;
   }

   public String toString()
   {
      return ta.getContent() ;
   }

   public HTMLEditorComponent getHTMLEditorComponent()
   {
      return ta ;
   }

   /**
    * Blank or whitespace-only strings, null and non-strings are all replaced by the editor's
    * initial HTML built from a plain 9-point Arial FontAndColor; other strings become the content
    * as given.
    */
   public void updateComponentFromModel()
   {
       Object o = dataModel.getObject(id) ;
       (ta.getTextComponent()).getDocument().removeDocumentListener(this) ;

       doclisteneradded = false ;

       ta.setWiring(null) ;
       if (o != null && o instanceof String)
       {
          if (o.toString().trim().length() == 0)
          {
             FontAndColor fc = new FontAndColor();
             fc.setFont(new Font("Arial", Font.PLAIN, 9));
             ta.setContent(ta.getInitialHTML(fc, 2));
          }
          else
             ta.setContent(o.toString()) ;
       }
       else
       {
          FontAndColor fc = new FontAndColor();
          fc.setFont(new Font("Arial", Font.PLAIN, 9));
          ta.setContent(ta.getInitialHTML(fc, 2));
       }
       (ta.getTextComponent()).getDocument().addDocumentListener(this) ;

       doclisteneradded = true ;

       ta.setWiring(this) ;
   }

   public void updateModelFromComponent()
   {
       dataModel.updateObject(id, ta.getContent()) ;
   }

   public String getText()
   {
      return ta.getContent() ;
   }

}
