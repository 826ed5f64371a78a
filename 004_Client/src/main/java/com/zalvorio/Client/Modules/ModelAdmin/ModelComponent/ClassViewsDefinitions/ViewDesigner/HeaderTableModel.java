/*
 * Table model for the designer's three fixed header rows. Column 0 is empty, column 1 is the
 * description column with no text, the middle columns map to view columns at index minus 2, and
 * the last column is never editable. getValueAt builds a new formatter flagged as a header cell on
 * every call, so ViewDesignerCellRenderer draws header borders on it. Column descriptions have
 * their year and period tokens filled in from the class outline. An edit writes the raw text back
 * into the descriptor for that row and notifies the wiring.
 */
package com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.ClassViewsDefinitions.ViewDesigner;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.ClassViewsDefinitions.ViewDefinitionWiring;
import com.zalvorio.ClientServer.Data.General.FontAndColor;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;

import javax.swing.JLabel;

public class HeaderTableModel extends ColumnsRowsAbstractTableModel
{
  public HeaderTableModel(Application application, ViewDefinitionWiring wiring)
  {
    super(application, wiring);
  }

  @Override
  public int getPopulatedRowCount()
  {
    return 3;
  }

  @Override
  public int getRowCount()
  {
    return 3;  //Standard 3 constant rows - header
  }

  @Override
  public Object getValueAt(int rowIndex, int columnIndex)
  {
    if (columnIndex == 0)
    {
      return null;
    }
    ViewDesignerCellFormatter cellFormatter = new ViewDesignerCellFormatter();
    cellFormatter.setHeaderCell(true);
    cellFormatter.setTopCell(rowIndex == 0);
    cellFormatter.setBottomCell(rowIndex == 2);
    FontAndColor fc = new FontAndColor();

    // The background is taken from a new JLabel, so it follows the look-and-feel's label colour.
    fc.setBackgroundColor(new JLabel().getBackground());
    cellFormatter.setFontAndColor(fc);

    if (columnIndex == 1)
    { //Description column
      return cellFormatter;
    }

    ViewColumn viewColumn = getViewDefinition().getViewColumnAt(columnIndex - 2);
    if (viewColumn == null)
    {
      return cellFormatter;
    }
    ClassOutline classOutline = getViewDefinition().getView().getClassOutline();

    Year selectedYear = classOutline.getCurrentYear();
    // The selected and current year arguments both come from the outline's current year.
    Year currentYear = selectedYear;
    ClassColumn currentPeriod = classOutline.getCurrentPeriod();
    String selectedYearToken = getApplication().getLocalName("<year>");
    String currentYearToken = getApplication().getLocalName("<cyear>");
    String currentPeriodToken = getApplication().getLocalName("<cperiod>");

    String description = viewColumn.getColumnDescriptor(rowIndex).getDescription(selectedYear, currentYear, currentPeriod, selectedYearToken, currentYearToken, currentPeriodToken);
    cellFormatter.setText(description);
    // Keeps the raw description, tokens included, as the editing text, while the display text has
    // them filled in.
    cellFormatter.setEditingText(viewColumn.getColumnDescriptor(rowIndex).getDescription());
    cellFormatter.setSuppressHorizontalGrid(true);
    cellFormatter.setHorizontalAlignment(0);

    return cellFormatter;
  }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex)
    {
      // Mirrors isCellEditable; rows outside 0 to 2 are ignored.
      if (columnIndex <= 1 || columnIndex == getColumnCount() - 1) return;
      if (rowIndex < 0 || rowIndex > 2) return;

      ViewColumn viewColumn = getViewDefinition().getViewColumnAt(columnIndex - 2);
      if (viewColumn == null) return;

      // A null value is stored as an empty description.
      viewColumn.getColumnDescriptor(rowIndex).setDescription(aValue == null ? "" : aValue.toString());
      getWiring().updateObject(9999, "");
    }

  @Override
  public Object getRowObject(int rowNo)
  {
    return null;
  }

  @Override
  public boolean isCellEditable(int rowIndex, int colIndex)
  {
    // No header cell is editable while the wiring is not editable.
    if (!getWiring().isEditable())
    {
      return false;
    }
    if (colIndex <= 1 || colIndex == getColumnCount() - 1)
    {  //Row selection buttons, description and last columns are not editable
      return false;
    }
    else
    {
      return true;
    }
  }
}//class HeaderTableModel
