package com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.TreeNodes;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.Table.Renderers.MultiSegmentCellRenderer;
import com.zalvorio.Client.Utilities.CommonUtilitiesClient;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Interfaces.ConvertStringArray;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * A {@link MultiSegmentCellRenderer} class for the indented node names.
 * 
 */
@SuppressWarnings("serial")
public class TreeDiagramTableRendererIndented extends MultiSegmentCellRenderer
{

  private DefaultTableCellRenderer standardRenderer;

  /**
   * Constructor
   */
  public TreeDiagramTableRendererIndented(Application application, int[] widths)
  {
    super(application, widths, false);
    standardRenderer = new DefaultTableCellRenderer();
  }

  /**
   * Return the Component to display - overridden to display indented segments and tool tips
   * 
   * @param table
   *          the JTable
   * @param value
   *          the value to display at the specified cell
   * @param isSelected
   *          whether the cell is selected
   * @param hasFocus
   *          whether the cell currently has focus
   * @param row
   *          the cell row
   * @param col
   *          the cell col
   * @return the component to display
   * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(JTable, Object, boolean, boolean, int, int)
   */
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col)
  {
    // This default holds a single empty first segment. If value is both a String array and
    // convertible, the conversion wins because it is checked second.
    String[] values = new String[noSegments];
    values[0] = "";
    if (value != null)
    {
      if (value instanceof String[])
      {
        // string array
        values = (String[]) value;
      }
      if (value instanceof ConvertStringArray)
      {
        // object which can be converted easily to a string array
        values = ((ConvertStringArray) value).toStringArray();
      }
    }

    standardRenderer.getTableCellRendererComponent(table, values[0], isSelected, hasFocus, row, col);
    // Fresh Color copies are used so that UIResource colours from the standard renderer are not
    // handed on to the panel as resources.
    panel.setBackground(new Color(standardRenderer.getBackground().getRGB()));
    panel.setForeground(new Color(standardRenderer.getForeground().getRGB()));
    panel.setBorder(standardRenderer.getBorder());
    if (isNoBorder())
    {
      panel.setBorder(BorderFactory.createEmptyBorder(0, 1, 0, 0));
    }

    // set icon (assume no icon unless TreeDiagramTableRendererDisplay with an icon specified)
    iconLabel.setIcon(null);
    borderLayout.setHgap(0);

    // clear the tooltip
    labels[0].setToolTipText(null);

    // font
    Font lf = Application.getStandardFontBold();
    if (table.isPaintingForPrint())
    {
      lf = CommonUtilitiesClient.convertFont(lf);
    }

    // what type of GUI
    TreeDiagramTableRendererDisplay cd = null;
    if (value instanceof TreeDiagramTableRendererDisplay)
    {
      cd = (TreeDiagramTableRendererDisplay) value;

      // get tooltip
      String tooltip = cd.getToolTipText(table, value, isSelected, hasFocus, row, col);
      if (tooltip != null && tooltip.trim().length() > 0)
      {
        labels[0].setToolTipText(tooltip);
      }

      // get icon
      ImageIcon ic = cd.getIcon(table, value, isSelected, hasFocus, row, col);
      if (ic != null)
      {
        iconLabel.setIcon(ic);
        iconLabel.setHorizontalTextPosition(SwingConstants.LEFT);
        TreeNode tn = cd.getTreeNode();
        if (tn.getLevelNo() > 0)
        {
          // indent by the level number
          borderLayout.setHgap(4);
          // The indent is 12 spaces for each level; for example, level 2 gives 24 spaces to the
          // left of the icon.
          String levelPad = CommonUtilities.lpad("", " ", (tn.getLevelNo() * 12));
          iconLabel.setText(levelPad);
        }
        else
        {
          // no padding
          iconLabel.setText(null);
        }
      }

      // segment font
      TreeNode tn = cd.getTreeNode();
      if (tn.isElementItem())
      {
        // set plain font
        lf = Application.getStandardFont();
        if (table.isPaintingForPrint())
        {
          lf = CommonUtilitiesClient.convertFont(lf);
        }
      }
    }

    //
    // put up segments
    //
    for (int i = 0; i < noSegments; i++)
    {
      labels[i].setText(null);
      if (values != null && values.length > i && values[i] != null)
      {
        labels[i].setText(values[i]);
        labels[i].setFont(lf);
        labels[i].setEnabled(table.isEnabled());
        labels[i].setForeground(standardRenderer.getForeground());
      }
    }

    //
    // get the segment widths for the cell
    //
    int[] dwidths = widths;
    if (cd != null)
    {
      // get the cell widths for the row
      dwidths = cd.getCellWidths(table, value, isSelected, hasFocus, row, col);
      // Widths of the wrong length, such as the single segment arrays from getCellWidths, are
      // replaced by the renderer defaults so that indexing by segment stays in range.
      if (dwidths == null || dwidths.length != widths.length)
      {
        // set back to the same default widths if incorrect widths returned
        dwidths = widths;
      }
    }

    // set max/min widths
    for (int i = 0; i <= noSegments - 1; i++)
    {
      // get the column width dependent on the row type
      Dimension szMin = new Dimension(dwidths[i], 0);
      Dimension szMax = new Dimension(dwidths[i], 100);
      Dimension szPrf = new Dimension(dwidths[i], 0);

      // set the max width for all labels except the final one which needs to fill the rest of the cell
      if (i <= noSegments - 2)
      {
        labels[i].setMinimumSize(szMin);
        labels[i].setPreferredSize(szPrf);
        labels[i].setMaximumSize(szMax);
      }
    }

    //
    // reset the sizes of labels that have no value
    //
    if (values.length < noSegments)
    {
      // Starts at the last segment that has a value, so its fixed size is cleared as well as the
      // sizes of the empty segments after it.
      for (int i = values.length - 1; i < noSegments; i++)
      {
        labels[i].setMinimumSize(null);
        labels[i].setMaximumSize(null);
        labels[i].setPreferredSize(null);
      }
    }
    panel.doLayout();

    return panel;
  }

}
