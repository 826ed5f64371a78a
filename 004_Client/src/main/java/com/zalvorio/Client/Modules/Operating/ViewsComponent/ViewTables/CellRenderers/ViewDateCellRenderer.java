/*
 * Shows a view cell's date in the medium date style of the application's current locale, left
 * aligned on the base's styled label. A missing cell or data cell, a do-not-display flag or a null
 * date returns the label with the text the base call cleared.
 */
package com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.CellRenderers;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewDataCellFormatter;

import java.awt.Component;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.JTable;
import javax.swing.SwingConstants;

// This is the renderer used when an element having a date format is displayed.

public class ViewDateCellRenderer extends ViewAbstractCellRenderer
{
   public ViewDateCellRenderer(Application application)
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

         // Each early return below leaves the label empty but still styled and bordered.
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

         if (formatter.getViewDataCell().getDataCell().isDateNull())
         {
            return getLabel();
         }

         Date date = formatter.getViewDataCell().getDataCell().getDate();

         // The format is built on every render from the locale manager, so a locale change shows
         // up on the next repaint.
         String dateString = DateFormat.getDateInstance(DateFormat.MEDIUM, getApplication().getLocaleManager().getLocale()).format(date);
         getLabel().setText(dateString);

         return getLabel();
      }

      return getLabel();
   }
}
