/*
 * Renders a view cell as a centred check box that is ticked when the trimmed cell text equals "Y"
 * in any case. The base method styles the shared label first, and the check box then copies that
 * label's border and background. Cells flagged do-not-display, and values that are not formatters,
 * get the plain label instead.
 */
package com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.CellRenderers;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewDataCellFormatter;
import com.zalvorio.ClientServer.Data.Operating.Views.ViewDataCell;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicCheckBoxUI;

// This is the renderer used when a check box style editor is displayed.

public class ViewCheckBoxCellRenderer extends ViewAbstractCellRenderer
{
   private JCheckBox checkBox = new JCheckBox();

   public ViewCheckBoxCellRenderer(Application application)
   {
      super(application);
      checkBox.setBorder(null);
      checkBox.setOpaque(true);
      checkBox.setBorderPaintedFlat(true);
      checkBox.setHorizontalAlignment(SwingConstants.CENTER);
      checkBox.setVerticalAlignment(SwingConstants.CENTER);
      checkBox.setContentAreaFilled(true);
      checkBox.setBorderPainted(true);
      // Check boxes whose default preferred height is 15 pixels or more are switched to the basic
      // UI delegate.
      if (checkBox.getPreferredSize() != null && checkBox.getPreferredSize().getHeight() >= 15)
      {
         checkBox.setUI(new BasicCheckBoxUI());
      }
      checkBox.setFont(Application.getStandardFont());
      checkBox.setIconTextGap(0);
   }

   public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col)
   {
      // Must run first, so that the label's border and background belong to this cell before they
      // are copied below.
      super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);

      if (value != null && value instanceof ViewDataCellFormatter)
      {
         ViewDataCellFormatter formatter = (ViewDataCellFormatter) value;

         if (formatter.isDoNotDisplay())
         {
            return getPlainLabel();
         }

         ViewDataCell cell = formatter.getViewDataCell();

         // For example, " y " trims to "y" and is ticked, while "N", an empty string, a null cell
         // or a null data cell all leave it clear.
         if (cell != null && cell.getDataCell() != null && cell.getDataCell().getText().trim().equalsIgnoreCase("Y"))
         {
            // Y means checked
            checkBox.setSelected(true);
         }
         else
         {
            // Empty or not "Y" means not checked
            checkBox.setSelected(false);
         }

         // Use the same border as the main label
         checkBox.setBorder(getLabel().getBorder());
         // Only the border and background are copied; the check box keeps its own font and
         // foreground.
         checkBox.setBackground(getLabel().getBackground());

         return checkBox;
      }
      else
      {
         return getPlainLabel();
      }
   }
}
