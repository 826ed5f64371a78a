/*
 * Renders a view row's title cell as a panel. A spacer sized to the first cell width indents the
 * item. The item label is fixed to the widest value its element allows, so descriptions in
 * different rows line up. The description fills the remaining space. This class does not extend
 * the abstract renderer but reuses the formatter's font and colours and the abstract renderer's
 * static createBorder. The same panel and labels serve every cell, so sizes and texts are reset at
 * the start of each call.
 */
package com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.CellRenderers;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewDataCellFormatter;
import com.zalvorio.Client.Utilities.CommonUtilitiesClient;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.Operating.Views.ViewDataRow;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

// This is the renderer for the title cell of a view row: an indented item followed by its description.

public class ViewTitleCellRenderer implements TableCellRenderer
{
   private Application application;
   /**
    * Uses BorderLayout, with innerPanel (spacer then item, laid out horizontally) in the west and
    * the description in the centre.
    */
   private JPanel mainPanel;
   private JPanel innerPanel;
   private JLabel spacer;
   private JLabel item;
   private JLabel description;

   public ViewTitleCellRenderer(Application application)
   {
      this.application = application;

      mainPanel = new JPanel(new BorderLayout(0, 0));

      innerPanel = new JPanel();
      innerPanel.setLayout(new BoxLayout(innerPanel, BoxLayout.X_AXIS));
      // The inner panel and all labels are transparent, so the main panel's row background shows
      // through.
      innerPanel.setOpaque(false);

      mainPanel.add(innerPanel, BorderLayout.WEST);

      mainPanel.setOpaque(true);

      spacer = new JLabel();
      spacer.setOpaque(false);
      innerPanel.add(spacer);

      item = new JLabel();
      item.setOpaque(false);
      innerPanel.add(item);

      description = new JLabel();
      description.setOpaque(false);
      mainPanel.add(description, BorderLayout.CENTER);
   }

   public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col)
   {
      // Zeroing the sizes keeps one row's indent and item width from carrying over to a cell that
      // sets no sizes of its own.
      CommonUtilitiesClient.fixComponentSize(spacer, 0, 0);
      CommonUtilitiesClient.fixComponentSize(item, 0, 0);

      item.setText(null);
      description.setText(null);
      ViewDataRow dataRow;
      if (value != null && value instanceof ViewDataCellFormatter)
      {
         ViewDataCellFormatter formatter = (ViewDataCellFormatter) value;

         Font f = formatter.getFontAndColor().getFont();
         if (table.isPaintingForPrint())
         {
            // Use the font converted for printing
            f = CommonUtilitiesClient.convertFont(f);
         }

         item.setFont(f);
         description.setFont(f);
         item.setForeground(formatter.getFontAndColor().getTextColor());
         description.setForeground(formatter.getFontAndColor().getTextColor());

         mainPanel.setBackground(formatter.getFontAndColor().getBackgroundColor());

         dataRow = formatter.getViewDataRow();

         // Now set the spacers
         int[] widths = formatter.getCellWidths();
         CommonUtilitiesClient.fixComponentSize(spacer, widths[0], table.getRowHeight(row));

         // Set the text

         item.setText(CommonUtilities.rtrim(dataRow.getItem()));
         description.setText(dataRow.getDescription().trim());

         description.setHorizontalAlignment(formatter.getAlignment());

         // The item is sized to the maximum possible value the user can enter so that the descriptions
         // line up.
         if (dataRow.getItem().trim().length() > 0 && widths[1] > 0)
         {
            Element element = dataRow.getElementItem().getElement();
            int maxWidth = dataRow.getElementItem().getElement().getMaxLength();
            boolean masked = element.isMasked();
            String mask = element.getMask();
            Font font = item.getFont();
            if (table.isPaintingForPrint())
            {
               font = CommonUtilitiesClient.convertFont(font);
            }

            // The override only narrows the width and is ignored at 1 or below. For example, a
            // maximum length of 10 with override 6 gives 6, while override 12 leaves 10.
            if (formatter.getMaxItemWidthOverride() > 1)
            {
               maxWidth = Math.min(maxWidth, formatter.getMaxItemWidthOverride());
            }

            // Four pixels of padding are added to the measured width of a string of maxWidth
            // characters in this font and mask.
            int w = CommonUtilitiesClient.getDisplayWidthForMaskedString(maxWidth, font, masked, mask, true) + 4;

            // The height matches the row, so the item fills the full cell height.
            CommonUtilitiesClient.fixComponentSize(item, w, table.getRowHeight(row));
         }

         // Now check to see what style of border we should display.  If not defined by the user then use the current
         boolean isGrid = table.getShowHorizontalLines() || table.getShowVerticalLines();
         // Passing the application applies the standard renderer border, and the formatter adds
         // any under or over scores around it.
         ViewAbstractCellRenderer.createBorder(application, mainPanel, isGrid, formatter, table, value, isSelected, hasFocus, row, col);

         return mainPanel;
      }

      // A value that is not a formatter gets the panel with empty texts and zero sizes, but keeps
      // the fonts and background from the last formatter cell.
      return mainPanel;
   }
}
