/*
 * Shows a view cell's numeric value, rounded to the formatter's number of decimals, and formats it
 * with a CurrencyFormat built from those decimals and the currency indicator. The formatter can
 * also flip the sign or mark the value as a percentage. The label keeps the base's right
 * alignment. Results equal to zero stay blank, as do missing cells and do-not-display cells.
 */
package com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.CellRenderers;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewDataCellFormatter;
import com.zalvorio.ClientServer.Data.General.CurrencyFormat;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;

import java.awt.Component;

import javax.swing.JTable;

// This is the renderers used when an element having a numeric format is displayed.

public class ViewNumberCellRenderer extends ViewAbstractCellRenderer
{
   public ViewNumberCellRenderer(Application application)
   {
      super(application);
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

         if (formatter.isDoNotDisplay())
         {
            return getLabel();
         }

         int noDecimals = formatter.getNoDecimals();
         String currencySign = formatter.getCurrencyIndicator();
         CurrencyFormat currencyFormat = new CurrencyFormat(noDecimals, currencySign);

         double number = formatter.getViewDataCell().getValue();
         // Rounding happens before the sign flip and the percent scaling.
         number = CommonUtilities.round(number, noDecimals);
         if (formatter.isReverseDisplayedSign())
         {
            // For example, 150 is shown as -150 when the reversed sign flag is set.
            number = -number;
         }

         if (currencySign.equals("%"))
         {
            // With the "%" indicator the value is scaled down before formatting, so 25 becomes
            // 0.25.
            number = number / 100;
         }

         // Zero amounts are not displayed.
         if (number != 0)
         {
            getLabel().setText(currencyFormat.format(number));
         }

         return getLabel();
      }

      return getLabel();
   }
}
