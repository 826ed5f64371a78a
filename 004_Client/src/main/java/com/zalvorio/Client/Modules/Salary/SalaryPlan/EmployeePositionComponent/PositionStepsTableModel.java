/*
 * Lists the position steps assigned to one employee, one row per entry in the employee's
 * position-step list, with position, step, annual FTE, annual hours and start and end dates as
 * columns. Annual hours are not stored: they are computed as the position's standard hours times
 * the step's full-year FTE, and editing either column rewrites the FTE and repaints the other.
 * Every accepted edit marks the salary plan data model, the employee and the component state dirty
 * and refreshes the linked CompTypesTableModel, so setCompTypesTableModel has to be called before
 * the first edit. setEmployee only stores the employee and fires no table event.
 */
package com.zalvorio.Client.Modules.Salary.SalaryPlan.EmployeePositionComponent;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Interfaces.ComponentState;
import com.zalvorio.Client.Modules.Salary.SalaryPlanDataModel;
import com.zalvorio.Client.Modules.Salary.SalaryPlanTableModel;
import com.zalvorio.Client.UIComponents.Table.Editors.BaseTableTextField;
import com.zalvorio.Client.UIComponents.Table.Editors.BaseTextFieldCellEditor;
import com.zalvorio.Client.UIComponents.Table.Editors.DatePickerCellEditorPanel;
import com.zalvorio.Client.UIComponents.Table.Editors.DialogCellEditor;
import com.zalvorio.Client.UIComponents.Table.Renderers.BaseTextFieldCellRenderer;
import com.zalvorio.Client.UIComponents.Text.DecimalField;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.Employee;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.EmployeePositionStep;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.DecimalFormat;

import javax.swing.SwingConstants;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class PositionStepsTableModel extends SalaryPlanTableModel
{
   /**
    * Source of every row; null yields an empty table through getPopulatedRowCount and
    * getRowObject.
    */
   private Employee employee;
   /**
    * Redrawn after each edit; dereferenced without a null check in setValueAt, so it must be set
    * before editing starts.
    */
   private CompTypesTableModel compTypesTableModel;

   public PositionStepsTableModel(Application application, SalaryPlanDataModel dm, ComponentState componentState)
   {
      super(application, dm, componentState);
   }

   @Override
   public TableCellEditor getColumnEditor(int col)
   {
      DecimalField df;
      BaseTableTextField btftf;
      switch(col)
      {
         case 2:
            df = new DecimalField(0, 15, new DecimalFormat("###0.0000;"), 0,9999.9999d);
            btftf = new BaseTableTextField(getApplication(),getBaseTable(),df);
            return new BaseTextFieldCellEditor(getApplication(),getBaseTable(),btftf);
         case 3:
            // Hours are typed with a grouped, whole-number pattern, while the renderer for the
            // same column shows two decimals.
            df = new DecimalField(0, 15, new DecimalFormat("#,##0;"), 0,999999999d);
            btftf = new BaseTableTextField(getApplication(),getBaseTable(),df);
            return new BaseTextFieldCellEditor(getApplication(),getBaseTable(),btftf);
         case 4:
         case 5:
            DatePickerCellEditorPanel panel = new DatePickerCellEditorPanel(getApplication());
            DialogCellEditor dlg = new DialogCellEditor(getApplication(),panel);
            // A date opens the picker dialog only on a double click, so a single click just
            // selects the cell.
            dlg.setClickCountToStart(2);
            return dlg;
      }
      return null;
   }

   @Override
   public TableCellRenderer getColumnRenderer(int col)
   {
      DecimalField dl;
      BaseTextFieldCellRenderer cr;
      switch(col)
      {
         case 2:
            dl = new DecimalField(0, 15, new DecimalFormat("###0.0000;"), 0,9999.9999d);
            cr = new BaseTextFieldCellRenderer(getApplication(),dl);
            cr.getLabel().setHorizontalAlignment(SwingConstants.RIGHT);
            return cr;
         case 3:
            dl = new DecimalField(0, 15, new DecimalFormat("#,##0.00;"), 0,999999999d);
            cr = new BaseTextFieldCellRenderer(getApplication(),dl);
            cr.getLabel().setHorizontalAlignment(SwingConstants.RIGHT);
            return cr;
      }
      return null;
   }

   @Override
   public boolean isCellEditable(int rowIndex, int colIndex)
   {
      // Checks run in order: model enabled and row present, column is neither position nor step,
      // row locked by the current session, then department access.
      EmployeePositionStep eps = (EmployeePositionStep)getRowObject(rowIndex);

      if(!isEnabled() || eps == null)
         return false;

      if(colIndex<2)
         return false;  //position & step

      if(!eps.isLockedBy(getApplication().getSessionManager().getSession()))
         return false;

      // Since && binds tighter than ||, this reads as both employee and position including FTE, or
      // the column not being FTE: the FTE column is editable only when both flags are set, while
      // the hours and date columns skip that test. Either way both home departments need access
      // level 4 or higher.
      if(getEmployee().isIncludeFTE() && eps.getPositionStep().getPosition().isIncludeFTE() || colIndex != 2)
      {
         if(dm.getAccess(getEmployee().getHomeDept())<4)
            return false;

         if(dm.getAccess(eps.getPositionStep().getPosition().getHomeDept())<4)
            return false;

         return true;
      }

      return false;

   }

   @Override
   public int getColumnCount()
   {
      return 6;
   }

   @Override
   public int getPreferredColumnWidth(int columnIndex)
   {
      switch(columnIndex)
      {
         case 0:
            return 130;
         case 1:
            return 110;
         case 2:
            return 55;
         case 3:
            return 65;
         case 4:
            return 80;
         case 5:
            return 80;
      }
      return -1;
   }

   @Override
   public String getColumnName(int columnIndex)
   {
      switch (columnIndex)
      {
         case 0:
            return getApplication().getLocalName("Position");
         case 1:
            return getApplication().getLocalName("Step");
          case 2:
            return getApplication().getLocalName("Ann. FTE");
         case 3:
            return getApplication().getLocalName("Ann. Hours");
         case 4:
            return getApplication().getLocalName("Start Date");
         case 5:
            return getApplication().getLocalName("End Date");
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
      if(getEmployee() == null)
         return 0;
      // One row per position step in the employee's list.
      return getEmployee().getEmployeePositionSteps().size();
   }

   @Override
   public Object getValueAt(int row, int col)
   {
      EmployeePositionStep eps = (EmployeePositionStep)getRowObject(row);
      if(eps == null)
         return null;

      switch(col)
      {
         case 0:
            return eps.getPositionStep().getPosition();
         case 1:
            return eps.getPositionStep();
         case 2:
            // The FTE cell is blank unless both position and employee include FTE, which matches
            // the edit rule in isCellEditable.
            if(eps.getPositionStep().getPosition().isIncludeFTE() && getEmployee().isIncludeFTE())
               return eps.getFTEFullYear();
            return null;
         case 3:
            // Hours are derived rather than stored, e.g. standard hours 2080 and FTE 0.5 give
            // 1040.0, returned as a string.
            double allottedHrs = eps.getPositionStep().getPosition().getStdHrsOverride() * eps.getFTEFullYear();
            return Double.toString(allottedHrs);
         case 4:
            // Dates are formatted in the application locale's medium style, with a new formatter
            // built on each cell read.
            return  DateFormat.getDateInstance(DateFormat.MEDIUM,getApplication().getLocaleManager().getLocale()).format(eps.getStartDate());
         case 5:
            return DateFormat.getDateInstance(DateFormat.MEDIUM,getApplication().getLocaleManager().getLocale()).format(eps.getEndDate());
      }

      return null;
   }

   @Override
   public void setValueAt(Object aValue, int row, int col)
   {
      EmployeePositionStep eps = (EmployeePositionStep)getRowObject(row);
      if(eps == null || aValue==null)
         return;

      switch(col)
      {
         case 2:
            // Changing FTE changes the derived hours, so column 3 is repainted too.
            eps.setFTEFullYear(Double.parseDouble(aValue.toString().trim()));
            fireTableCellUpdated(row,3);
            break;
         case 3:
            // Hours are turned back into FTE by dividing by standard hours and rounding half up to
            // twelve decimals, e.g. 1040 hours over 2080 gives 0.5; with zero standard hours the
            // FTE is set to 0 instead of dividing by zero.
            double allottedHrs = Double.parseDouble(aValue.toString().trim());
            if(eps.getPositionStep().getPosition().getStdHrsOverride() != 0)
               eps.setFTEFullYear(BigDecimal.valueOf(allottedHrs / eps.getPositionStep().getPosition().getStdHrsOverride()).setScale(12,4).doubleValue());
            else
               eps.setFTEFullYear(0.0d);
            // Both cells are repainted because the hours shown are recomputed from the rounded
            // FTE, not taken from the typed value.
            fireTableCellUpdated(row,2);
            fireTableCellUpdated(row,3);
            break;
         case 4:
            // The date editor must hand back a java.util.Date; any other type throws
            // ClassCastException.
            eps.setStartDate( (java.util.Date)aValue);
            break;
         case 5:
            eps.setEndDate((java.util.Date)aValue);
            break;
      }

      // These flags are raised for every call that gets past the null checks, and the comp types
      // table is redrawn so it reflects the changed step.
      dm.setEmployeesForEmpPosDirty(true);
      getEmployee().setEmpPosStepsChanged(true);
      componentState.setDirty(true);
      compTypesTableModel.fireTableDataChanged();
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
      // Bounds-checked lookup shared by isCellEditable, getValueAt and setValueAt; any index
      // outside the step list returns null so those callers stop early.
      if(getEmployee()==null || rowNo < 0 || rowNo >= getEmployee().getEmployeePositionSteps().size())
         return null;
      return getEmployee().getEmployeePositionSteps().get(rowNo);
   }


   public void setEmployee(Employee employee)
   {
      this.employee = employee;
   }

   public void setCompTypesTableModel(CompTypesTableModel compTypesTableModel)
   {
      this.compTypesTableModel = compTypesTableModel;
   }

   @Override
   public void fireTableDataChanged()
   {
      super.fireTableDataChanged();
   }

   public Employee getEmployee()
   {
      return employee;
   }
}
