package com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.CellRenderers;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewDataCellFormatter;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;

// This is the renderer used when a view cell holds plain text.

public class ViewStandardTextCellRenderer extends ViewAbstractCellRenderer
{
   public ViewStandardTextCellRenderer(Application application)
   {
      super(application);
      this.getLabel().setHorizontalAlignment(SwingConstants.LEFT);
   }

   public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col)
   {
      super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);

      if (value != null && value instanceof ViewDataCellFormatter)
      {
         ViewDataCellFormatter formatter = (ViewDataCellFormatter) value;

         if (formatter.getViewDataCell() != null && formatter.getViewDataCell().getDataCell() != null && !formatter.isDoNotDisplay())
         {
            getLabel().setText(formatter.getViewDataCell().getDataCell().getText());
         }
      }

      return getLabel();
   }
}
