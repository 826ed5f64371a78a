/*
 * Shared base for the view-table cell renderers. One reusable right-aligned opaque label is
 * restyled for each cell from the formatter's font and colours, with the font converted when the
 * table is painting for print, and then given a border by the static createBorder. Other renderers
 * call createBorder directly, even ones that do not extend this class. Subclasses call the base
 * getTableCellRendererComponent first and then set the label's text. getPlainLabel hands out a
 * second label carrying the same styling but no text.
 */
package com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.CellRenderers;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewDataCellFormatter;
import com.zalvorio.Client.UIComponents.Table.Renderers.RendererUtilities;
import com.zalvorio.Client.Utilities.CommonUtilitiesClient;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

// This is the abstract cell renderers for a JTable containing view data.  It defaults to right justified labels with the properties of the
// view data cell being displayed.

public abstract class ViewAbstractCellRenderer extends RendererUtilities implements TableCellRenderer
{
   private Application application;
   private JLabel label;
   /**
    * Second label that is never given text; subclasses return it, restyled by getPlainLabel, for
    * cells that should appear empty.
    */
   private JLabel plainLabel = new JLabel();

   public ViewAbstractCellRenderer(Application application)
   {
      this.application = application;

      label = new JLabel();
      label.setHorizontalAlignment(SwingConstants.RIGHT);
      label.setOpaque(true);

      plainLabel.setOpaque(true);
   }

   public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col)
   {
      // The same label is returned for every cell, so the previous cell's text must be cleared;
      // subclasses set the new text after this call.
      label.setText(null);
      // Null and non-formatter values get the label with its text cleared but with the font,
      // colours and border left from the last formatter cell.
      if (value != null && value instanceof ViewDataCellFormatter)
      {
         ViewDataCellFormatter formatter = (ViewDataCellFormatter) value;

         Font f = formatter.getFontAndColor().getFont();
         if (table.isPaintingForPrint())
         {
            // Use the font converted for printing
            f = CommonUtilitiesClient.convertFont(f);
         }

         label.setFont(f);

         label.setForeground(formatter.getFontAndColor().getTextColor());
         label.setBackground(formatter.getFontAndColor().getBackgroundColor());

         // The cell counts as a grid cell when either horizontal or vertical lines are shown.
         createBorder(application, label, table.getShowHorizontalLines() || table.getShowVerticalLines(), formatter, table, value, isSelected, hasFocus, row, col);

         return label;
      }

      return label;
   }

   /**
    * With a null application the standard renderer border is skipped, and with a null formatter no
    * scores are drawn. The grid and score borders are wrapped around the standard border as the
    * outer part of a compound border.
    */
   public static void createBorder(Application application, JComponent component, boolean isGrid, ViewDataCellFormatter formatter, JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col)
   {
      boolean isUnderscore = false;
      boolean isOverscore = false;

      // Clearing first stops compound borders from nesting one level deeper each time the reused
      // component is rendered.
      component.setBorder(null);

      // Standard renderer border
      if (application != null)
      {
         setStandardRendererBorder(application, component, table, value, isSelected, hasFocus, row, col);
      }

      // The ViewDataCellFormatter defines the under and over scores
      if (formatter != null)
      {
         isUnderscore = formatter.isUnderscore();
         isOverscore = formatter.isOverscore();
         // If row 4 is underscored and row 5 is overscored, both lines would sit on the same
         // boundary, so row 5 drops its overscore. Row 0 has no row above, so the check is
         // skipped.
         if ((row > 0) && isOverscore)
         {
            // Make sure that the cell isn't underscored above
            Object o = table.getValueAt(row - 1, col);
            if (o instanceof ViewDataCellFormatter)
            {
               ViewDataCellFormatter cellAbove = (ViewDataCellFormatter) o;
               if (cellAbove.isUnderscore())
               {
                  // Cancel overscore
                  isOverscore = false;
               }
            }
         }
      }

      if (isGrid)
      {
         // Handle the fact that we have a separate right vertical grid line per component.
         Border grid = BorderFactory.createMatteBorder(0, 0, 1, 1, Color.lightGray);
         // An underscore replaces the grey bottom line with a black one and keeps the grey right
         // line.
         if (isUnderscore && !isOverscore)
         {
            Border mgrid = BorderFactory.createMatteBorder(0, 0, 0, 1, Color.lightGray);
            Border underscore = BorderFactory.createMatteBorder(0, 0, 1, 0, Color.black);
            grid = BorderFactory.createCompoundBorder(underscore, mgrid);
         }

         // An overscore adds a black top line while keeping the full grey bottom and right lines.
         if (!isUnderscore && isOverscore)
         {
            Border mgrid = BorderFactory.createMatteBorder(0, 0, 1, 1, Color.lightGray);
            Border overscore = BorderFactory.createMatteBorder(1, 0, 0, 0, Color.black);
            grid = BorderFactory.createCompoundBorder(overscore, mgrid);
         }

         // Combine under and over score
         if (isUnderscore && isOverscore)
         {
            // Both scores give black top and bottom lines, with only the right line left grey.
            Border mgrid = BorderFactory.createMatteBorder(0, 0, 0, 1, Color.lightGray);
            Border scores = BorderFactory.createMatteBorder(1, 0, 1, 0, Color.black);
            grid = BorderFactory.createCompoundBorder(scores, mgrid);
         }

         Border currentBorder = component.getBorder();
         Border comp = BorderFactory.createCompoundBorder(grid, currentBorder);
         component.setBorder(comp);
      }

      // Without a grid only the scores are drawn; for example, an underscore alone gives a 1-pixel
      // black bottom line.
      if (!isGrid)
      {
         if (isUnderscore || isOverscore)
         {
            Border border = BorderFactory.createMatteBorder(isOverscore ? 1 : 0, 0, isUnderscore ? 1 : 0, 0, Color.black);
            Border currentBorder = component.getBorder();
            Border comp = BorderFactory.createCompoundBorder(border, currentBorder);
            component.setBorder(comp);
         }
      }
   }

   /**
    * Call this after the base getTableCellRendererComponent, so that the copied font, colours and
    * border belong to the current cell.
    */
   public JLabel getPlainLabel()
   {
      plainLabel.setFont(getLabel().getFont());
      plainLabel.setBackground(getLabel().getBackground());
      plainLabel.setForeground(getLabel().getForeground());
      plainLabel.setBorder(getLabel().getBorder());
      return plainLabel;
   }

   public JLabel getLabel()
   {
      return label;
   }

   public Application getApplication()
   {
      return application;
   }

}
