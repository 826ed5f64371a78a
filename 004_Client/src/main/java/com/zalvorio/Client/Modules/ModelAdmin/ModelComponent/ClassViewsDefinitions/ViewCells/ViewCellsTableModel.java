/*
 * Backs both tables of the view-cells grid, with behaviour chosen by modelType: a ROW_HEADER
 * instance shows one column of row titles, and a BODY instance shows one checkbox per pivot row
 * and view column. A checked box means a ViewCell for that row and column is in the view
 * definition's cell list. getOutlineCell turns a position into a new skeleton cell, and findCell
 * and setValueAt match it against the list with indexOf, so every lookup depends on ViewCell
 * equality between a skeleton and a stored cell. Unchecking moves the stored cell into
 * discardedCells, and re-checking brings that same instance back. Selections and edits are passed
 * to the owning ViewCellsPanel, which keeps the two tables' selections exclusive.
 */
package com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.ClassViewsDefinitions.ViewCells;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.ClassViewsDefinitions.ViewDefinitionWiring;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel;
import com.zalvorio.Client.UIComponents.Table.Renderers.CheckBoxCellRenderer;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewCell;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewDefinition;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewLevel;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewRow;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;

import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * View Cells table model
 */
public class ViewCellsTableModel extends BaseTableModel
{
   /**
    * Model roles; the same values are passed to ViewCellsPanel.selectedCellChanged to say which
    * table a change came from.
    */
   public static final int ROW_HEADER = 0;
   public static final int BODY = 1;

   private int modelType;
   /**
    * May be null, in which case the model has no rows or columns and every cell lookup returns
    * null.
    */
   private ViewDefinition viewDefinition = null;
   /**
    * Consulted by isCellEditable alongside the wiring and the table's own state; only setEditable
    * changes it.
    */
   private boolean editable = true;
   private ViewDefinitionWiring wiring;
   /**
    * This pointer is used to reset the selected cell in the dual table on navigation through one
    */
   private ViewCellsPanel viewCellsPanel;

   // Cells that become discarded during editing are stored here in case the user then reverses
   //  decisions.
   private Vector<ViewCell> discardedCells = new Vector<ViewCell>();

//------------------------------------------------------------------------------------------------------------------
   public ViewCellsTableModel(Application application, int modelType, ViewDefinitionWiring wiring
    , ViewCellsPanel viewCellsPanel, ViewDefinition viewDefinition)
   {
      super(application);
      this.wiring = wiring;
      // Receives every selection change and edit so it can update the details panel and clear the
      // other table's selection.
      this.viewCellsPanel = viewCellsPanel;
      this.modelType = modelType;
      this.viewDefinition = viewDefinition;
   }

//------------------------------------------------------------------------------------------------------------------
   public TableCellRenderer getColumnRenderer(int col)
   {
      // Every body column renders as a checkbox with a tooltip; the header table gets null, so the
      // model supplies no renderer for it.
      if(modelType == BODY)
      {
         CheckBoxCellRenderer renderer = new CheckBoxCellRenderer(getApplication());
         renderer.setToolTipText(getApplication().getLocalName("Double-click to change checkbox"));
         return renderer;
      }

      return null;
   }

//------------------------------------------------------------------------------------------------------------------
   public TableCellEditor getColumnEditor(int col)
   {
      if(modelType == BODY)
      {
         JCheckBox checkBox = new JCheckBox();
         checkBox.setHorizontalAlignment(SwingConstants.CENTER);
         DefaultCellEditor editor = new DefaultCellEditor(checkBox);
         // Requiring two clicks means a single click only moves the selection, and with it the
         // details panel, without toggling the cell.
         editor.setClickCountToStart(2);
         return editor;
      }
      return null;
   }

//------------------------------------------------------------------------------------------------------------------
   public int getColumnCount()
   {
      // The header always has one column of row titles; the body has one column per view column,
      // or none without a definition.
      switch(modelType)
      {
         case ROW_HEADER :
            return 1;

         case BODY :
            if(viewDefinition == null)
               return 0;
            return viewDefinition.getViewColumns().size();

         default:
            return 0;
      }
   }

//------------------------------------------------------------------------------------------------------------------
   public String getColumnName(int columnIndex)
   {
      switch(modelType)
      {
         case ROW_HEADER :
            return getApplication().getLocalName("View\nRows");

         case BODY :
            if(viewDefinition == null)
               return "";
            // An out-of-range index gives an empty title rather than an exception.
            if(columnIndex >= viewDefinition.getViewColumns().size())
               return "";

            ViewColumn viewColumn = viewDefinition.getViewColumns().elementAt(columnIndex);
            ClassOutline outline = viewDefinition.getView().getClassOutline();

            Year selectedYear = outline.getCurrentYear();
            // The selected year also serves as the current year, with column offset 0;
            // ViewCellDetailsPanel builds its border title with the same call pattern.
            Year currentYear = selectedYear;
            ClassColumn currentPeriod = outline.getCurrentPeriod();

            String yearString = getApplication().getLocalName("<year>");
            String cYearString = getApplication().getLocalName("<cyear>");
            String cPeriodString = getApplication().getLocalName("<cperiod>");

            return viewColumn.getColumnDescriptionForTable(
             0, selectedYear, currentYear, currentPeriod, yearString, cYearString, cPeriodString);

         default:
            return "";
      }
   }

//------------------------------------------------------------------------------------------------------------------
   public int getPreferredColumnWidth(int columnIndex)
   {
      if(viewDefinition == null)
         return 0;

      switch(modelType)
      {
         case ROW_HEADER :
         {
            // The header width defaults to 250; when the view control overrides standard widths it
            // becomes the id width plus the description width, for example 80 + 170 = 250.
            int lhsWidth = 250;
            if(viewDefinition.getViewControl().isOverrideStandardWidths())
            {
               lhsWidth = viewDefinition.getViewControl().getElementIdColWidth()
                + viewDefinition.getViewControl().getElementDescColWidth();
            }

            return lhsWidth;
         }

         case BODY :
            if(columnIndex >= viewDefinition.getViewColumns().size())
               return 0;

            ViewColumn viewColumn = viewDefinition.getViewColumns().elementAt(columnIndex);

            // If this column overrides standard formats then use its value. Otherwise set its
            //  cell width to the value of the default width from the view control.
            int colWidth = 65;

            // Later settings win over earlier ones: a view-control override with a standard width
            // of 80 gives 80, and a column that overrides formatting with a width of 120 then
            // gives 120, whatever the control says.
            if(viewDefinition.getViewControl().isOverrideStandardWidths())
               colWidth = viewDefinition.getViewControl().getStdColWidth();
            if(viewColumn.isOverrideStandardFormatting())
               colWidth = viewColumn.getColumnWidth();

            return colWidth;

         default:
            return 0;
      }
   }

//------------------------------------------------------------------------------------------------------------------
   public Object getRowObject(int rowNo)
   {
      // Rows map to no object; selections are resolved from row and column indices instead.
      return null;
   }

//------------------------------------------------------------------------------------------------------------------
   public void cellSelectionChanged(Object rowObject, int rowNo, int colNo)
   {
      super.cellSelectionChanged(rowObject, rowNo, colNo);

      // The stored active cell at this position, or null when the box is unchecked.
      ViewCell cell = findCell(rowNo, colNo);

      // If this is a row header table ensure that the cell is always null - this will
      //  force a tidy up in both tables of the selected cell.
      if(modelType == ROW_HEADER)
         cell = null;

      // Records the selection even when it is null, so a header selection or an unchecked box
      // clears the definition's current cell.
      if(viewDefinition != null)
         viewDefinition.setCurrentViewCell(cell);
      viewCellsPanel.selectedCellChanged(cell, modelType);
   }

//------------------------------------------------------------------------------------------------------------------
   public boolean isCellEditable(int rowIndex, int colIndex)
   {
      // A body cell is editable only when the wiring allows edits, the model is attached to a
      // table, and that table, this model and the editable flag are all enabled.
      if(modelType == ROW_HEADER)
         return false;

      if(!wiring.isEditable())
         return false;

      // check that the table is editable
      if(getBaseTable() == null)
         return false;
      if(!getBaseTable().isEnabled() || !isEnabled() || !isEditable())
         return false;

      return true;
   }

   public int getRowCount()
   {
      // Every row is populated, so the row count is the one from getPopulatedRowCount.
      return getPopulatedRowCount();
   }

//------------------------------------------------------------------------------------------------------------------
   public int getPopulatedRowCount()
   {
      if(viewDefinition == null)
         return 0;

      ViewLevel viewLevel = viewDefinition.getPivot();
      if(viewLevel == null)
         return 0;

      // A single-row level shows one synthetic row (see getOutlineCell); otherwise there is one
      // row per level row.
      if(viewLevel.isSingleRow())
         return 1;
      else
         return viewLevel.getRows().size();
   }

//------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
   public Object getValueAt(int rowIndex, int columnIndex)
   {
      // The skeleton supplies the row for the header's title, including the synthetic "Data Row"
      // of a single-row level.
      ViewCell cell = getOutlineCell(rowIndex, columnIndex);
      if(cell == null)
         return null;

      switch(modelType)
      {
         case ROW_HEADER :
            return cell.getViewRow().getRowTitle();

         case BODY :
            cell = new ViewCell(cell.getViewRow(), cell.getViewColumn());
            // The box is checked exactly when an equal cell is in the active list.
            if(findCell(rowIndex, columnIndex) != null)
               return true;
            else
               return false;

         default:
            return null;
      }
   }

//------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
   public void setValueAt(Object value, int rowIndex, int columnIndex)
   {
      if(modelType == ROW_HEADER)
         return;

      // Only Boolean values, as produced by the body checkbox editor, are acted on.
      if(!(value instanceof Boolean))
         return;

      // A null here also covers a missing definition or pivot, so the definition is non-null from
      // here on.
      ViewCell cell = getOutlineCell(rowIndex, columnIndex);
      if(cell == null)
         return;

      // A fresh cell built from the skeleton's row and column, used as the search key below.
      cell = new ViewCell(cell.getViewRow(), cell.getViewColumn());
      if(value.equals(Boolean.TRUE))
      {
         // if the cell is already in the active list keep it as it is
         int activeIndex = viewDefinition.getViewCells().indexOf(cell);
         // Re-checking an already active cell keeps the stored instance rather than adding a
         // duplicate.
         if(activeIndex >= 0)
            cell = viewDefinition.getViewCells().elementAt(activeIndex);
         else
         {
            // try to get the discarded cell back
            int index = discardedCells.indexOf(cell);
            // Restoring from the discard list brings back the exact instance that was unchecked
            // earlier, with whatever it held, instead of a blank new cell.
            if(index >= 0)
            {
               cell = discardedCells.elementAt(index);
               discardedCells.removeElementAt(index);
               // add the cell back in to the definition of actives
               viewDefinition.getViewCells().addElement(cell);
            }
            else
               // add the cell back in to the definition of actives
               viewDefinition.getViewCells().addElement(cell);
         }
      }
      else
      {
         // remove the cell from the active list
         int index = viewDefinition.getViewCells().indexOf(cell);
         // The index is found with the search key, but the stored instance is what gets removed
         // and kept.
         if(index >= 0)
         {
            // find the cell in the active list and remove it
            cell = viewDefinition.getViewCells().elementAt(index);
            viewDefinition.getViewCells().remove(cell);
            // add it into the discarded cells but ensure that there are no other instances
            discardedCells.remove(cell);
            // Removing first keeps at most one copy of the cell in discardedCells.
            discardedCells.addElement(cell);
         }
         // After unchecking there is no current cell, so null is what gets passed on below.
         cell = null;
      }

      // notify the wiring that a cell has been created or destroyed
      viewDefinition.setCurrentViewCell(cell);
      // Passes the new current cell, or null, to the wiring under id 700, before the details panel
      // is pointed at the same cell.
      wiring.updateObject(700, cell);
      // make sure that the detail panel is set to the appropriate cell
      viewCellsPanel.selectedCellChanged(cell, modelType);
   }

//------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
   public boolean canInsertRowBelow(int row)
   {
      // The grid's shape comes from the view definition, so row insertion and deletion are refused
      // and their actions do nothing.
      return false;
   }

   public void appendRow(int row)
   {
   }

//------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
   public void insertRowAbove(int row)
   {
   }

   public void insertRowBelow(int row)
   {
   }

//------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
   public boolean canDeleteRow(int row)
   {
      return false;
   }

//------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
   public boolean canInsertRowAbove(int row)
   {
      return false;
   }

//------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
   public void deleteRow(int row, boolean prompt)
   {
   }

//------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
   public boolean isEditable()
   {
      return editable;
   }

//------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
   public void setEditable(boolean editable)
   {
      this.editable = editable;
   }

   //------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
   public ViewCell getOutlineCell(int rowIndex, int colIndex)
   {
      // Builds the cell that would sit at a position without looking at the active list; returns
      // null for no definition, negative indices or no pivot.
      if(viewDefinition == null)
         return null;
      if(rowIndex < 0 || colIndex < 0)
         return null;

      // get the level reference
      ViewLevel viewLevel = viewDefinition.getPivot();
      if(viewLevel == null)
         return null;

      // get a reference to the entity definition
      ViewRow viewRow = null;
      // A single-row level has no stored rows, so every call makes a new ViewRow with sequence
      // number 9999 and a localized "Data Row" title.
      if(!viewLevel.isSingleRow())
         viewRow = viewLevel.getRows().elementAt(rowIndex);
      else
      {
         viewRow = new ViewRow(viewLevel);
         viewRow.setSeqNo(9999);
         viewRow.setRowTitle(getApplication().getLocalName("Data Row"));
      }
      if(viewRow == null)
         return null;

      ViewColumn viewColumn;
      // The header has no real column, so it gets a new ViewColumn of the level's view; findCell
      // never searches with it.
      if(modelType == BODY)
         viewColumn = viewDefinition.getViewColumns().elementAt(colIndex);
      else
         viewColumn = new ViewColumn(viewRow.getViewLevel().getView());
      if(viewColumn == null)
         return null;

      return new ViewCell(viewRow, viewColumn);
   }

//------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
   public ViewCell findCell(int rowIndex, int colIndex)
   {
      // Header positions never map to an active cell.
      if(modelType == ROW_HEADER)
         return null;

      // build the skeleton entity
      ViewCell cell = getOutlineCell(rowIndex, colIndex);
      if(cell == null)
         return null;
      if(viewDefinition == null)
         return null;

      // search for the entity in the list
      int index = viewDefinition.getViewCells().indexOf(cell);
      // Returns the stored instance, not the skeleton, so callers work with the cell held by the
      // definition.
      if(index >= 0)
         cell = viewDefinition.getViewCells().elementAt(index);
      else
         cell = null;

      return cell;
   }
}
