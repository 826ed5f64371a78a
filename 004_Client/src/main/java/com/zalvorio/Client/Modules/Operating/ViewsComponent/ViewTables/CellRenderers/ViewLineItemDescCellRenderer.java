package com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.CellRenderers;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewDataCellFormatter;

import java.awt.Component;

import javax.swing.JTable;

// This is the renderer of the description column of a line item view, aligned as the formatter says.

public class ViewLineItemDescCellRenderer extends ViewAbstractCellRenderer
{
   public ViewLineItemDescCellRenderer(Application application)
   {
      super(application);
   }

   public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col)
   {
      super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);

      if (value != null && value instanceof ViewDataCellFormatter)
      {
         ViewDataCellFormatter formatter = (ViewDataCellFormatter) value;

         getLabel().setHorizontalAlignment(formatter.getAlignment());
         if (formatter.getViewDataRow() != null && !formatter.isDoNotDisplay())
         {
            getLabel().setText(formatter.getViewDataRow().getDescription());
         }
      }

      return getLabel();
   }
}
