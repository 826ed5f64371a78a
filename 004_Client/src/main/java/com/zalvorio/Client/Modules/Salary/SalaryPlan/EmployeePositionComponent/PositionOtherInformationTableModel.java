/*
 * Shows six fixed, read-only facts about one position as a two-column table, with a localized
 * category label in column 0 and the position's value in column 1. The row order is hard-coded in
 * getValueAt and must line up with getRowRenderer, where row 2, Standard Hours, alone gets a
 * right-aligned whole-number renderer. getCellRenderer gathers the six row renderers into a
 * VariableRowRenderer keyed by row index. setPosition swaps the displayed position and fires a
 * full data change; until a position is set the six rows still exist but every cell is null.
 */
package com.zalvorio.Client.Modules.Salary.SalaryPlan.EmployeePositionComponent;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Interfaces.ComponentState;
import com.zalvorio.Client.Modules.Salary.SalaryPlanDataModel;
import com.zalvorio.Client.Modules.Salary.SalaryPlanTableModel;
import com.zalvorio.Client.UIComponents.Table.Renderers.BaseTextFieldCellRenderer;
import com.zalvorio.Client.UIComponents.Table.Renderers.VariableRowRenderer;
import com.zalvorio.Client.UIComponents.Text.DecimalField;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.Position;

import java.text.DecimalFormat;

import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

public class PositionOtherInformationTableModel extends SalaryPlanTableModel
{
   private Position position;

   public PositionOtherInformationTableModel(Application application, SalaryPlanDataModel dm, ComponentState componentState)
   {
      super(application, dm, componentState);
   }

   public TableCellRenderer getCellRenderer()
   {
      // One renderer per row index 0 to 5, matching getPopulatedRowCount; adding a row means
      // adding an entry here and a case in getValueAt.
      VariableRowRenderer cellRenderer = new VariableRowRenderer();
      cellRenderer.add(0,getRowRenderer(0));
      cellRenderer.add(1,getRowRenderer(1));
      cellRenderer.add(2,getRowRenderer(2));
      cellRenderer.add(3,getRowRenderer(3));
      cellRenderer.add(4,getRowRenderer(4));
      cellRenderer.add(5,getRowRenderer(5));
      return cellRenderer;
   }

   public TableCellRenderer getRowRenderer(int row)
   {
      switch(row)
      {
         case 2:
            // Standard hours use a grouped, whole-number pattern and right alignment so the figure
            // reads as a number rather than text.
            DecimalField df = new DecimalField(0, 15, new DecimalFormat("#,##0;"), 0,99999d);
            BaseTextFieldCellRenderer cr = new BaseTextFieldCellRenderer(getApplication(),df);
            cr.getLabel().setHorizontalAlignment(SwingConstants.RIGHT);
            return cr;
         default:
            // Every other row, including the label column of row 2, falls back to the plain text
            // renderer.
            return new BaseTextFieldCellRenderer(getApplication());
      }

   }

   @Override
   public boolean isCellEditable(int rowIndex, int colIndex)
   {
      // Every cell is read-only and setValueAt ignores input, so this table never changes the
      // position.
      return false;
   }

   @Override
   public int getColumnCount()
   {
      return 2;
   }

   @Override
   public int getPreferredColumnWidth(int columnIndex)
   {
      switch(columnIndex)
      {
         case 0:
            return 250;
         case 1:
            return 150;
      }
      return -1;
   }

   @Override
   public String getColumnName(int columnIndex)
   {
      switch (columnIndex)
      {
         case 0:
            return getApplication().getLocalName("Category");
         case 1:
            return getApplication().getLocalName("");
      }
      return null;
   }

   @Override
   public int getRowCount()
   {
      return getPopulatedRowCount();
   }

   @Override
   public int getPopulatedRowCount()
   {
      // Fixed at six whatever the position is, so getRowCount also returns six while position is
      // still null.
      return 6;
   }

   @Override
   public Object getValueAt(int row, int col)
   {
      // Without a position even the category labels are blank, since this check runs before the
      // label lookup.
      if(position == null)
         return null;
      if(col == 0)
      {
         if(row == 0)
            return getApplication().getLocalName("Pay Cycle");
         if(row == 1)
            return getApplication().getLocalName("Home Group");
         if(row == 2)
            return getApplication().getLocalName("Standard Hours");
         if(row == 3)
            return getApplication().getLocalName("Hourly / Salary");
         if(row == 4)
            return getApplication().getLocalName("Classification");
         if(row == 5)
            return getApplication().getLocalName("Status");
      }

      if(col == 1)
      {
         // Rows 0 to 2 return the stored values as they are, while rows 3 to 5 pass the stored
         // strings through getLocalName before display.
         if(row == 0)
            return position.getPayCycleOverride();
         if(row == 1)
            return position.getHomeGroup();
         if(row == 2)
            return position.getStdHrsOverride();
         if(row == 3)
            return getApplication().getLocalName(position.getHrlyOrSalary());
         if(row == 4)
            return getApplication().getLocalName(position.getClassification());
         if(row == 5)
            return getApplication().getLocalName(position.getStatus());
      }

      return null;
   }


   @Override
   public void setValueAt(Object aValue, int row, int col)
   {
   }

   @Override
   public boolean canInsertRowAbove(int row)
   {
      return false;
   }

   @Override
   public boolean canInsertRowBelow(int row)
   {
      return false;
   }

   @Override
   public boolean canDeleteRow(int row)
   {
      return false;
   }

   @Override
   public boolean shouldAppend(int row, int col)
   {
      return false;
   }

   public void insertRowAbove(int row)
   {
   }

   public void insertRowBelow(int row)
   {
   }

   @Override
   public void deleteRow(int row,boolean warning)
   {
   }

   public void appendRow(int row)
   {
   }

   public void setPosition(Position position)
   {
      this.position = position;
      fireTableDataChanged();
   }

   @Override
   public Object getRowObject(int rowNo)
   {
      return null;
   }

}
