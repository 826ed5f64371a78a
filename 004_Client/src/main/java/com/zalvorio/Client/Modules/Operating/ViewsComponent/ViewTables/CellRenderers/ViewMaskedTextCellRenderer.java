/*
 * Shows a view cell's text passed through a Swing MaskFormatter built from the formatter's trimmed
 * mask, left aligned. A missing cell or data cell, a do-not-display flag, or blank text leaves the
 * label empty or showing the blank text unchanged. If formatting fails, the raw text is kept.
 */
package com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.CellRenderers;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewDataCellFormatter;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.text.MaskFormatter;

// This is the renderers used when an element having a mask format is displayed.

public class ViewMaskedTextCellRenderer extends ViewAbstractCellRenderer
{
   public ViewMaskedTextCellRenderer(Application application)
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

         getLabel().setText(null);

         if (formatter.getViewDataCell() != null)
         {
            if (formatter.getViewDataCell().getDataCell() != null)
            {

               if (!formatter.isDoNotDisplay())
               {
                  String str = formatter.getViewDataCell().getDataCell().getText();
                  // The raw text is set before masking, so it stays in place if the mask cannot be
                  // applied.
                  getLabel().setText(str);

                  if (str != null)
                  {
                     // Blank or whitespace-only text skips masking and is shown as it stands.
                     if (str.trim().length() > 0)
                     {
                        try
                        {
                           // The MaskFormatter constructor rejects an invalid mask, and
                           // valueToString rejects text that does not fit the mask. Both throw
                           // ParseException, which the catch below absorbs.
                           MaskFormatter mf = new MaskFormatter(formatter.getMask().trim());
                           getLabel().setText(mf.valueToString(getLabel().getText()));
                        }
                        catch (Exception e)
                        {
                           // Unparsable value. Continue with the same text.
                        }
                     }
                  }
               }
            }
         }

         return getLabel();
      }

      return getLabel();
   }
   
}
