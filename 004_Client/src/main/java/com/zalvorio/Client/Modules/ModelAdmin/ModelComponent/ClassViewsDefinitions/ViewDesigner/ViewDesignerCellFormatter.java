/*
 * Adds designer-only cell state on top of ReportCellFormatter. The top, bottom and header flags
 * tell ViewDesignerCellRenderer how to draw header borders. The ViewCell found at the cell's
 * position makes the renderer draw a red corner mark whenever it is set. All flags start false and
 * the exception starts null.
 */
package com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.ClassViewsDefinitions.ViewDesigner;

import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewCell;
import com.zalvorio.ClientServer.Data.Reporting.ReportCellFormatter;

public class ViewDesignerCellFormatter extends ReportCellFormatter
{
  private boolean headerCell = false;
  private boolean topCell = false;
  private boolean bottomCell = false;
  private ViewCell cellException = null;
  
  public boolean isHeaderCell()
  {
    return headerCell;
  }

  public void setHeaderCell(boolean headerCell)
  {
    this.headerCell = headerCell;
  }

  public boolean isTopCell()
  {
    return topCell;
  }

  public void setTopCell(boolean topCell)
  {
    this.topCell = topCell;
  }

  public boolean isBottomCell()
  {
    return bottomCell;
  }

  public void setBottomCell(boolean bottomCell)
  {
    this.bottomCell = bottomCell;
  }

  public ViewCell getCellException()
  {
    return cellException;
  }

  public void setCellException(ViewCell cellException)
  {
    this.cellException = cellException;
  }
}
