/*
 * Presents one editable figure, the selected employee's maximum FTE, as a single-row, two-column
 * Swing table: column 0 holds a localized description and column 1 the number. The row is always
 * present, but it counts as populated and accepts edits only once setEmployee has supplied an
 * employee. setEmployee fires a full data change so the view redraws. Edits flow from the decimal
 * cell editor through setValueAt into the Employee, then raise three dirty flags: the salary plan
 * data model's employee flag, the employee's own changed flag and the component state.
 */
package com.zalvorio.Client.Modules.Salary.SalaryPlan.EmployeePositionComponent;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Interfaces.ComponentState;
import com.zalvorio.Client.Modules.Salary.SalaryPlanDataModel;
import com.zalvorio.Client.Modules.Salary.SalaryPlanTableModel;
import com.zalvorio.Client.UIComponents.Table.Editors.BaseTableTextField;
import com.zalvorio.Client.UIComponents.Table.Editors.BaseTextFieldCellEditor;
import com.zalvorio.Client.UIComponents.Table.Renderers.BaseTextFieldCellRenderer;
import com.zalvorio.Client.UIComponents.Text.DecimalField;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.Employee;

import java.text.DecimalFormat;

import javax.swing.SwingConstants;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class EmployeeFTETableModel extends SalaryPlanTableModel
{
   /**
    * Employee being shown; while it is null every cell reads null and nothing is editable.
    */
   private Employee employee;

   public EmployeeFTETableModel(Application application, SalaryPlanDataModel dm, ComponentState componentState)
   {
      super(application, dm, componentState);
   }

   @Override
   public TableCellEditor getColumnEditor(int col)
   {
      switch(col)
      {
         case 1:
            // Column 1 is edited through a decimal field built with the same four-decimal pattern
            // and bounds as the renderer below, so typed and displayed values agree; every other
            // column gets no custom editor.
            DecimalField df = new DecimalField(0, 15, new DecimalFormat("###0.0000;"), 0,9999.9999d);
            BaseTableTextField btftf = new BaseTableTextField(getApplication(),getBaseTable(),df);
            return new BaseTextFieldCellEditor(getApplication(),getBaseTable(),btftf);
      }
      return null;
   }

   @Override
   public TableCellRenderer getColumnRenderer(int col)
   {
      switch(col)
      {
         case 1:
            DecimalField dl = new DecimalField(0, 15, new DecimalFormat("###0.0000;"), 0,9999.9999d);
            BaseTextFieldCellRenderer cr = new BaseTextFieldCellRenderer(getApplication(),dl);
            cr.getLabel().setHorizontalAlignment(SwingConstants.RIGHT);
            return cr;
      }
      return null;
   }

   @Override
   public boolean isCellEditable(int rowIndex, int colIndex)
   {
      // A disabled model or a missing employee makes even the value column read-only; column 0 is
      // the fixed label and never editable.
      if(!isEnabled() || employee==null)
         return false;

      if(colIndex == 0)
         return false;

      return true;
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
            return 410;
         case 1:
            return 50;
      }
      return -1;
   }

   @Override
   public String getColumnName(int columnIndex)
   {
      switch (columnIndex)
      {
         case 0:
            return getApplication().getLocalName("FTE");
         case 1:
            return getApplication().getLocalName("");
      }
      return null;
   }

   @Override
   public int getRowCount()
   {
      // Always one row, so the description line stays visible even before an employee is set;
      // getPopulatedRowCount reports whether that row holds data.
      return 1;
   }

   @Override
   public int getPopulatedRowCount()
   {
      return employee == null ? 0 : 1;
   }

   @Override
   public Object getValueAt(int row, int col)
   {
      // Row 0 is the only real row; any higher index returns null.
      if(employee == null || row >=1)
         return null;

      if (col == 0)
         return getApplication().getLocalName("Employee FTE (# Physical Employees used in calculation of benefits)");

      // Returned as text built from the double, e.g. a max FTE of 1 gives "1.0".
      if(col==1)
         return new Double(employee.getMaxFTE()).toString();

      return null;
   }

   @Override
   public void setValueAt(Object aValue, int row, int col)
   {
      if(col != 1 || row != 0 || employee == null)
         return;

      // The edited value is re-parsed from its text; a non-numeric text throws
      // NumberFormatException before any dirty flag is set.
      employee.setMaxFTE(Double.parseDouble(aValue.toString()));
      // All three flags are raised together so both the data model and the screen state know this
      // employee needs saving.
      dm.setEmployeesForEmpPosDirty(true);
      employee.setChanged(true);
      componentState.setDirty(true);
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

   @Override
   public Object getRowObject(int rowNo)
   {
      return null;
   }

   public void setEmployee(Employee employee)
   {
      this.employee = employee;
      fireTableDataChanged();
   }
}
