package com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.CellRenderers;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewDataCellFormatter;
import com.zalvorio.Client.UIComponents.Table.Renderers.ToggleButtonRenderer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;

public class ViewExpandCollapseRenderer extends ToggleButtonRenderer
{
   private JPanel spacer = new JPanel();

   public ViewExpandCollapseRenderer(Application application, Icon offIcon, Icon onIcon)
   {
      super(application, offIcon, onIcon);

      // We need a spacer before the button.  Remove it from the base class panel and replace it in a panel of its own.
      // And then put this before the button
      getPanel().remove(getButton());
      JPanel innerPanel = new JPanel();
      innerPanel.setLayout(new BoxLayout(innerPanel, BoxLayout.X_AXIS));
      innerPanel.setOpaque(false);
      innerPanel.add(spacer);
      innerPanel.add(getButton());
      getPanel().add(innerPanel, BorderLayout.WEST);
      getPanel().doLayout();
      // The indent step below is derived from this width: 18 / 3 = 6 pixels for each level.
      Dimension buttonSize = new Dimension(18, 18);
      getButton().setMinimumSize(buttonSize);
      getButton().setMaximumSize(buttonSize);
      getButton().setPreferredSize(buttonSize);


      Dimension spacerSize = new Dimension(0, 0);
      spacer.setMaximumSize(spacerSize);
      spacer.setMinimumSize(spacerSize);
      spacer.setPreferredSize(spacerSize);
      spacer.setOpaque(false);

      // Need to set property for selected headers
      if (UIManager.get("TableHeader.cellBorder") == null)
      {
         UIManager.put("TableHeader.cellBorder", BorderFactory.createBevelBorder(BevelBorder.RAISED));
      }

      // Need to set property for selected headers
      if (UIManager.getColor("TableHeader.background") == null)
      {
         UIManager.put("TableHeader.background", new Color(235, 235, 235));
      }

      if (UIManager.getColor("TableHeader.foreground") == null)
      {
         UIManager.put("TableHeader.foreground", Color.black);
      }

   }

   public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col)
   {
      if (value == null || !(value instanceof ViewDataCellFormatter))
      {
         // This would be an error.  This renderer should only be used in a view
         return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
      }

      ViewDataCellFormatter formatter = (ViewDataCellFormatter) value;

      // The returned header is not used.
      table.getTableHeader();

      // Because these won't be table properties we need to do this for each cell.
      Dimension spacerSize = new Dimension(0, 0);
      spacer.setMaximumSize(spacerSize);
      spacer.setMinimumSize(spacerSize);
      spacer.setPreferredSize(spacerSize);

      if (!table.isCellEditable(row, col) && !formatter.isShowDisabled())
      {
         // Not editable with no disabled, then empty header
         Component c = super.getTableCellRendererComponent(table, null, isSelected, hasFocus, row, col);

         // set the back ground to header color.
         c.setBackground(UIManager.getColor("TableHeader.background"));

         if (c instanceof JComponent)
         {
            // Set the border of the component
            ViewAbstractCellRenderer.createBorder(null, (JComponent) c, table.getShowHorizontalLines() || table.getShowVerticalLines(), null, table, value, isSelected, hasFocus, row, col);
         }
         return c;
      }

      Boolean b = formatter.getBooleanValue();

      Component c = super.getTableCellRendererComponent(table, b, isSelected, hasFocus, row, col);

      // Set the back ground to header color
      c.setBackground(UIManager.getColor("TableHeader.background"));

      // Indent equals the formatter's integer value times a third of the button width. For
      // example, level 2 gives 2 * 6 = 12 pixels.
      spacerSize = new Dimension(formatter.getIntegerValue() * (getButton().getMaximumSize().width / 3), 0);
      spacer.setMinimumSize(spacerSize);
      spacer.setPreferredSize(spacerSize);
      spacer.setMaximumSize(spacerSize);
      spacer.setSize(spacerSize);


      // Now check to see what style of border we should display.  If not defined by the user then use the current
      boolean isGrid = table.getShowHorizontalLines() || table.getShowVerticalLines();
      // The border goes on the panel rather than on the component c that is returned.
      ViewAbstractCellRenderer.createBorder(null, getPanel(), isGrid, null, table, value, isSelected, hasFocus, row, col);

      // This button is bound in the super class
      if (b && formatter.getOnIcon() != null)
      {
         setIcon(formatter.getOnIcon());
      }
      if (!b && formatter.getOffIcon() != null)
      {
         setIcon(formatter.getOffIcon());
      }

      if (formatter.getTooltipText() != null)
      {
         setTooltipText(formatter.getTooltipText());
      }

      // Shows the toggle greyed out when the cell is read-only but marked to be shown disabled.
      if (!table.isCellEditable(row, col) && formatter.isShowDisabled())
      {
         setEnabled(false);
      }
      getPanel().doLayout();

      return c;

   }
}
