/*
 * Backs the view grids in two layouts: balance, where four leading columns come before the view
 * columns, and line items, where two do. Subclasses supply the rows, the view columns and the
 * cloned version and class outline. getCellAt turns a table position into a Cell bound to cloned
 * keys, and getStringAt formats that Cell by column kind. getNumberAt and isDataCellExisting read
 * the row's view cells directly, using the same leading-column offsets. Cell-changed add-ins
 * return update cells that processUpdates writes back through setValueAt, and a flag stops those
 * writes from firing the add-ins again.
 */
package com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.AddInManager.Interfaces.AddInViewCellEditor;
import com.zalvorio.Client.Modules.Operating.OperatingDataModel;
import com.zalvorio.Client.UIComponents.Table.FixedCol.FixedColBaseTableModel;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Operating.Views.Cell;
import com.zalvorio.ClientServer.Data.Operating.Views.CellItem;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Data.Operating.Views.ViewDataCell;
import com.zalvorio.ClientServer.Data.Operating.Views.ViewDataRow;
import com.zalvorio.ClientServer.Data.SystemAdmin.AddIn;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.table.TableColumn;

public abstract class ViewAbstractTableModel extends FixedColBaseTableModel
{
  public static final int TYPE_BALANCE = 0;
  public static final int TYPE_LINE_ITEMS = 1;

  /**
   * Keyed by id under natural String ordering, so a null id makes put and get throw
   * NullPointerException.
   */
  private Map cachedItems = new TreeMap();

  public ViewAbstractTableModel(Application application)
  {
    super(application);
  }

  public abstract int getType();

  public abstract boolean isColumnHidden(int colNo);

  public abstract ViewColumn getViewColumn(int modelViewColNo);

  public abstract ViewDataRow getViewDataRowAt(int modelRowIndex);

  public abstract boolean isDataColumn(int colNo);

  public abstract Version getClonedVersion();

  public abstract ClassOutline getClonedClassOutline();

  public abstract boolean isDataLoaded();

  public abstract Version getVersion();

  public abstract OperatingDataModel getDataModel();

  public abstract Year getSelectedYear();
  public abstract View getView();
  public abstract void refreshAfterUndo();

  /**
   * Columns are split between a locked table and a scroll table; with 2 frozen columns, model
   * column 5 is column 3 of the scroll table.
   */
  public TableColumn getTableColumn(int col)
  {
    if (col < getFixedColBaseTable().getFrozenColumns())
      return getFixedColBaseTable().getLockedTable().getColumnModel().getColumn(col);
    else
      return getFixedColBaseTable().getScrollTable().getColumnModel().getColumn(col - getFixedColBaseTable().getFrozenColumns());
  }

  public ViewDataRow getSelectedViewDataRow()
  {
    // The selected row index is passed on unchanged, so getViewDataRowAt decides what an empty
    // selection yields.
    int r = getFixedColBaseTable().getSelectedRow();
    return getViewDataRowAt(r);
  }

  public double getNumberAt(int rowIndex, int columnIndex)
  {
    ViewDataRow row = getViewDataRowAt(rowIndex);
    if (row == null)
      return 0;
    ViewColumn viewColumn = getViewColumn(columnIndex);
    // isDataColumn is checked first, so viewColumn is only dereferenced for data columns.
    if (isDataColumn(columnIndex) && viewColumn.isNumericColumn())
    {
      // View cells are numbered from zero after the leading columns: balance column 6 reads cell
      // 2, and line-items column 6 reads cell 4.
      int offset = 4;
      if (getType() == TYPE_LINE_ITEMS)
        offset = 2;
      ViewDataCell cell = row.getViewCell(columnIndex - offset);
      if (cell == null)
        return 0;
      return cell.getValue();
    }
    return 0;
  }

  public boolean isDataCellExisting(int rowIndex, int columnIndex)
  {
    ViewDataRow row = getViewDataRowAt(rowIndex);
    if (row == null)
      return false;
    if (isDataColumn(columnIndex))
    {
      int offset = 4;
      if (getType() == TYPE_LINE_ITEMS)
        offset = 2;
      ViewDataCell cell = row.getViewCell(columnIndex - offset);
      if (cell != null)
        return true;
    }
    return false;
  }

  public Cell getCellAt(int rowIndex, int columnIndex)
  {
    // Negative indices give null, but a missing row gives a Cell with a null item, so callers must
    // handle both.
    if (rowIndex < 0 || columnIndex < 0)
      return null;
    ViewDataRow row = getViewDataRowAt(rowIndex);

    if (row == null)
      return new Cell(null, -1);
    else
    {
      CellKey cellKey = row.getCellItem().getCellKey();
      Version clonedVersion = getClonedVersion();
      ClassOutline clonedClassOutline = getClonedClassOutline();
      // The key is cloned against the cloned version and class outline, so the returned Cell
      // refers to those copies rather than to the row's own objects.
      cellKey = row.getCellItem().getCellKey().clone(clonedVersion, clonedClassOutline);
      CellItem clonedItem = row.getCellItem().clone(cellKey);
      Cell cell = new Cell(clonedItem, -1);

      // Only columns in this range get content. For balance with 10 columns that is 3 to 8; for
      // line items it is every column from 1 up. Any other column returns the bare cloned cell.
      int minCol = 3;
      int maxCol = getColumnCount() - 1;
      if (getType() == TYPE_LINE_ITEMS)
      {
        minCol = 1;
        maxCol = getColumnCount();
      }
      if (columnIndex < minCol || columnIndex >= maxCol)
        return cell;

      // The balance description joins the item code and the description with a space, or uses the
      // description alone when the code is blank, and returns at once.
      if (getType() == TYPE_BALANCE && columnIndex == 3) // Desc
      {
        if (row.getItem().trim().length() == 0)
          cell.setText(row.getDescription());
        else
          cell.setText(row.getItem() + " " + row.getDescription());
        return cell;
      }
      else if (getType() == TYPE_LINE_ITEMS && columnIndex == 1) // Desc
      {
        cell.setText(row.getCellItem().getDescription());
      }

      int offset = 4;
      if (getType() == TYPE_LINE_ITEMS)
        offset = 2;

      ViewColumn viewColumn = getViewColumn(columnIndex);
      if (viewColumn == null)
        return cell;
      else if (isDataColumn(columnIndex))
      {
        ViewDataCell viewDataCell = row.getViewCell(columnIndex - offset);
        if (viewDataCell == null)
          return cell;
        else if (viewDataCell.getDataCell() != null)
          return viewDataCell.getDataCell().clone(clonedItem);
        else
        {
          // A formula cell always gets its current value as amount, but a non-numeric column then
          // also gets empty text.
          if (viewDataCell.getFormulaType() != 0)
          {
            cell.setAmount(viewDataCell.getCurrentValue());
          }
          if (viewColumn.isNumericColumn())
          {
            cell.setAmount(viewDataCell.getCurrentValue());
          }
          else
            cell.setText("");
        }
      }
      return cell;
    }
  }

  public String getStringAt(int rowIndex, int columnIndex)
  {
    ViewDataRow row = getViewDataRowAt(rowIndex);
    if (row == null)
      return "";
    Cell cell = getCellAt(rowIndex, columnIndex);
    // Leading columns and the trailing column return getCellAt's text without column-specific
    // formatting.
    if (getType() == TYPE_BALANCE && (columnIndex <= 3 || columnIndex >= (getColumnCount() - 1)))
      return cell.getText();
    if (getType() == TYPE_LINE_ITEMS && (columnIndex <= 1 || columnIndex >= getColumnCount()))
      return cell.getText();
    ViewColumn viewColumn = getViewColumn(columnIndex);
    if (isDataColumn(columnIndex))
    {
      // The add-in's output class picks the format; a class matching none of the four falls
      // through to the raw text at the end.
      if (viewColumn.isAddInColumn())
      {
        AddIn addIn = viewColumn.getClassColumn().getAddin();
        AddInViewCellEditor avce = getApplication().getAddInManager().createAddInViewCellEditor(addIn);
        if (avce.getOutputClass().equals(String.class))
          return cell.getText();
        if (avce.getOutputClass().equals(Date.class))
          return cell.isDateNull() ? "" : cell.getDate().toString();
        if (avce.getOutputClass().equals(Number.class))
          return Double.toString(cell.getAmount());
        if (avce.getOutputClass().equals(Boolean.class))
          return cell.getText().equals("Y") ? getApplication().getLocalName("true") : getApplication().getLocalName("false");
      }
      else
      if (viewColumn.isElementItemSelectionColumn())
      {
        // Shows the description of the item whose code equals the cell text; with no match, the
        // raw text is returned.
        Element element = viewColumn.getClassColumn().getElement();
        for (Iterator iterator = element.getElementItems().iterator();iterator.hasNext();)
        {
          ElementItem elementItem = (ElementItem) iterator.next();
          if (cell.getText().equals(elementItem.getElementItem()))
            return elementItem.getDescription();
        }
      }
      else
      if (viewColumn.isNumericColumn())
      {
        // A formatter from getValueAt can reverse the sign: amount 125.5 with reversal gives
        // "-125.5".
        boolean rev = false;
        Object o = getValueAt(rowIndex, columnIndex);
        if (o != null && o instanceof ViewDataCellFormatter)
        {
          ViewDataCellFormatter f = (ViewDataCellFormatter) o;
          if (f.isReverseDisplayedSign())
            rev = true;
        }
        return Double.toString(rev ? -cell.getAmount() : cell.getAmount());
      }
      else
      if (viewColumn.isDateColumn())
      {
        if (cell.isDateNull())
          return "";
        return cell.getDate().toString();
      }
      else
      if (viewColumn.isBooleanColumn())
      {
        return cell.getText().equals("Y") ? getApplication().getLocalName("true") : getApplication().getLocalName("false");
      }
      return cell.getText();
    }
    else
      return "";
  }

  /**
   * True only while add-in updates are being written back, so the setValueAt calls made then do
   * not fire the add-ins again.
   */
  private boolean doNotFireAddIns = false;

  protected void processCellChangedAddIns(int row, int col, Cell priorCell, Cell currentCell)
  {
    if (doNotFireAddIns)
      return;
    for (Iterator iterator = getView().getViewDefinition().getViewControl().getAddIns().iterator(); iterator.hasNext();)
    {
      AddIn addIn = (AddIn) iterator.next();
      // Only add-ins of type 3 are handled here; any other type is skipped.
      if (addIn.getType() != 3)
        continue;
      ArrayList<Cell> updates = getApplication().getAddInManager().processCellChangedAddIn(getApplication(), addIn, this, row, col, priorCell, currentCell);
      doNotFireAddIns = true; // keep the updates below from firing the add-ins again
      processUpdates(updates, row, col);
      // Cleared after each add-in, so later add-ins in the loop still run.
      doNotFireAddIns = false;
    }
  }

  private void processUpdates(ArrayList<Cell> updates, int row, int col)
  {
    if (updates.isEmpty())
      return;
    for (Iterator iterator1 = updates.iterator(); iterator1.hasNext();)
    {
      Cell cell = (Cell) iterator1.next();
      int ucol = cell.getTableModelColNo();
      int urow = cell.getTableModelRowNo();
      // A negative row or column in an update means the cell that triggered the change.
      if (urow < 0)
        urow = row;
      if (ucol < 0)
        ucol = col;

      // Types 0 and 1 write the amount, 2 the text, and 3 the date. Type 4 writes true when the
      // text is "Y" in any case. Type 5 wraps the text in an ElementItem of a new Element built
      // from an empty string. Other types write nothing.
      switch (cell.getCellType())
      {
      case 0:
      case 1:
        setValueAt(cell.getAmount(), urow, ucol);
        break;
      case 2:
        setValueAt(cell.getText(), urow, ucol);
        break;
      case 3:
        setValueAt(cell.getDate(), urow, ucol);
        break;
      case 4:
        boolean b = cell.getText().equalsIgnoreCase("Y");
        setValueAt(b, urow, ucol);
        break;
      case 5:
        setValueAt(new ElementItem(new Element(""), cell.getText()), urow, ucol);
      }

      // Fired for every update, including types that wrote nothing.
      fireTableCellUpdated(urow, ucol);
    }

  }

  public int classToViewColumn(int classColumnNo)
  {
    // Scans the view columns in order and takes the first of type 0 with a matching physical
    // column; -1 means no match.
    for (Iterator iterator = getView().getViewDefinition().getViewColumns().iterator(); iterator.hasNext();)
    {
      ViewColumn viewColumn = (ViewColumn) iterator.next();
      if (viewColumn.getColumnType() != 0 || viewColumn.getClassColumn().getPhysicalColNo() != classColumnNo)
        continue;
      return viewColumn.getSeqNo();
    }

    return -1;
  }

  public int viewToClassColumn(int viewColumnNo)
  {
    for (Iterator iterator = getView().getViewDefinition().getViewColumns().iterator(); iterator.hasNext();)
    {
      ViewColumn viewColumn = (ViewColumn) iterator.next();
      if (viewColumn.getColumnType() != 0 || viewColumn.getSeqNo() != viewColumnNo)
        continue;
      return viewColumn.getClassColumn().getPhysicalColNo();
    }

    return -1;
  }


  public int viewToTableModelColumn(int viewColumnNo)
  {
    // Adds the leading-column count; any other type leaves the number unchanged.
    if (getType() == TYPE_BALANCE)
      return viewColumnNo + 4;
    else
    if (getType() == TYPE_LINE_ITEMS)
      return viewColumnNo + 2;
    else
      return viewColumnNo;
  }

  public int tableModelToViewColumn(int tableModelColumnNo)
  {
    if (getType() == TYPE_BALANCE)
      return tableModelColumnNo - 4;
    else
    if (getType() == TYPE_LINE_ITEMS)
      return tableModelColumnNo - 2;
    else
      return tableModelColumnNo;
  }

  public int classToTableModelColumn(int classColumnNo)
  {
    // A miss gives -1, which becomes 3 for balance and 1 for line items, so this result alone
    // cannot signal a miss.
    return viewToTableModelColumn(classToViewColumn(classColumnNo));
  }

  public void setCachedItem(String id, Object value)
  {
    cachedItems.put(id, value);
  }

  public Object getCachedItem(String id)
  {
    return cachedItems.get(id);
  }
}
