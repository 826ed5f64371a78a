/*
 * Renders designer table cells on top of ReportCellRenderer. getTableCellRendererComponent stores
 * the cell value so that paintComponent, which runs afterwards, can read it; the field holds the
 * value from the most recent call. Header cells drop the inherited border for a frame with white
 * top and left edges and gray right and bottom edges. Any cell whose formatter carries a cell
 * exception gets a red triangle in its top-left corner.
 */
package com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.ClassViewsDefinitions.ViewDesigner;

import com.zalvorio.ClientServer.Data.Reporting.ReportCellFormatter;
import com.zalvorio.ClientServer.Data.Reporting.UIComponents.ReportCellRenderer;
import com.zalvorio.ClientServer.UIComponents.Border.CompositeBorder;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.border.Border;

public class ViewDesignerCellRenderer extends ReportCellRenderer
{
  private Object value = null;
  
  @Override
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
  {
    this.value = value;
    return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
  }

  @Override
  public void setBorder(JComponent comp, ReportCellFormatter cf, JTable table)
  {
    super.setBorder(comp, cf, table);
    
    if (!(cf instanceof ViewDesignerCellFormatter)) return;
    
    //Now the header rows stuff
    ViewDesignerCellFormatter viewDesignerCellFormatter = (ViewDesignerCellFormatter) cf;
    if (!viewDesignerCellFormatter.isHeaderCell()) return;

    // Removes the inherited border before the header frame is built.
    comp.setBorder(null);
    
    //Just set up borders
    Border topBorder = BorderFactory.createEmptyBorder();
    Border bottomBorder = BorderFactory.createEmptyBorder();
    Border leftBorder = BorderFactory.createMatteBorder(0, 2, 0, 0, Color.WHITE);
    Border rightBorder = BorderFactory.createMatteBorder(0, 0, 0, 2, Color.GRAY);

    //Now, if top region cell, place thicker top border
    if (viewDesignerCellFormatter.isTopCell())
    {
      topBorder = BorderFactory.createMatteBorder(2, 0, 0, 0, Color.WHITE);
    }
    else if (viewDesignerCellFormatter.isBottomCell())
    {
      bottomBorder = BorderFactory.createMatteBorder(0, 0, 2, 0, Color.GRAY);
    }
    
    Border compositeBorder = new CompositeBorder(topBorder, leftBorder, bottomBorder, rightBorder);
    comp.setBorder(compositeBorder);
  }
  
  @Override
  protected void paintComponent(Graphics g)
  {
    super.paintComponent(g);
    
    if (!(this.value instanceof ViewDesignerCellFormatter)) return;
    
    ViewDesignerCellFormatter viewCellFormatter = (ViewDesignerCellFormatter) this.value;
    g.setColor(Color.RED);
    //Mark cells with an exception with a small red triangle in the corner
    if (viewCellFormatter.getCellException() != null)
    {
      // Draws seven horizontal lines, at y from 0 to 6, each running from x 0 to 6 minus y, which
      // fills a right triangle at the top-left corner.
      for (int i = 0; i <= 6; i++)
      {
        g.drawLine(0, i, 6 - i, i);
      }
    }
  }
}
