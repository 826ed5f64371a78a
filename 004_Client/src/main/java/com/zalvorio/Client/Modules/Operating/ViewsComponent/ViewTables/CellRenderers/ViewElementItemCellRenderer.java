/*
 * Shows the description of the element item whose code is the cell text, optionally preceded by
 * its masked code. The item is looked up among the items of the element given at construction. A
 * missing cell or a do-not-display flag leaves the base's label empty. A code not found among the
 * element's items gives the plain label.
 */
package com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.CellRenderers;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewDataCellFormatter;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;

// This is the renderer used when an element item is displayed.

public class ViewElementItemCellRenderer extends ViewAbstractCellRenderer
{
   private Element element;
   /**
    * When true, getDisplayString puts the masked item code in front of the description.
    */
   private boolean displayId;

   public ViewElementItemCellRenderer(Application application, Element element)
   {
      // Defaults to showing descriptions only.
      this(application, element, false);
   }

   public ViewElementItemCellRenderer(Application application, Element element, boolean displayId)
   {
      super(application);
      this.element = element;
      this.displayId = displayId;

      this.getLabel().setHorizontalAlignment(SwingConstants.LEFT);
   }

   public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col)
   {
      super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);

      if (value != null && value instanceof ViewDataCellFormatter)
      {
         ViewDataCellFormatter formatter = (ViewDataCellFormatter) value;

         if (formatter.getViewDataCell() == null)
         {
            return getLabel();
         }

         if (formatter.getViewDataCell().getDataCell() == null)
         {
            return getLabel();
         }

         if (formatter.isDoNotDisplay())
         {
            return getLabel();
         }

         // Look up the ElementItem entity for the cell text so that its description can be displayed.
         ElementItem item = new ElementItem(element, formatter.getViewDataCell().getDataCell().getText());
         // indexOf matches by equals, so the probe built from the element and the cell text finds
         // a stored item only through ElementItem's equality.
         int i = element.getElementItems().indexOf(item);
         if (i < 0)
         {
            // Item not found in the element. Display an empty field.
            return getPlainLabel();
         }

         // The stored entry replaces the probe, so the description shown is the one held by the
         // element.
         item = element.getElementItems().elementAt(i);

         getLabel().setText(getDisplayString(item));

         return getLabel();
      }

      return getLabel();
   }

   protected String getDisplayString(ElementItem item)
   {
      // For example, masked code "01-20" with description "Sales" gives "01-20 Sales" when
      // displayId is set and "Sales" otherwise. Subclasses may override this method.
      return displayId ? item.getMaskedElementItem() + " " + item.getDescription() : item.getDescription();
   }
}
