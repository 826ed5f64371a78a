/*
 * Table model that lists the data model's employees, one row each, followed by a totals row, in
 * eight columns: id, first name, last name, compensation, benefits, total, benefits percentage and
 * a detail button. Money values come from each employee's compensation calculator and are returned
 * as strings for the currency renderers. fireTableDataChanged creates any missing calculators and
 * recalculates every employee before notifying listeners, so the values read afterwards are
 * current. Pressing the detail button reports the row's employee to the component state. No rows
 * can be inserted, appended or deleted.
 */
package com.zalvorio.Client.Modules.Salary.SalaryPlan.PlanComponent;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Interfaces.ComponentState;
import com.zalvorio.Client.Modules.Salary.SalaryPlanDataModel;
import com.zalvorio.Client.Modules.Salary.SalaryPlanTableModel;
import com.zalvorio.Client.UIComponents.Table.Editors.ButtonEditor;
import com.zalvorio.Client.UIComponents.Table.Renderers.BaseTextFieldCellRenderer;
import com.zalvorio.Client.UIComponents.Table.Renderers.ButtonRenderer;
import com.zalvorio.Client.UIComponents.Text.DecimalField;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.Employee;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.GroupCompType;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.SPCompensationCalculator;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanElementItem;

import java.awt.Component;
import java.text.DecimalFormat;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class EmployeesTableModel extends SalaryPlanTableModel {
  private SalaryPlanElementItem departmentItem;
  private Vector<GroupCompType> positionStepCompTypes;

  public EmployeesTableModel(Application application, SalaryPlanDataModel dm, ComponentState componentState) {
    super(application, dm, componentState);
    positionStepCompTypes = new Vector<GroupCompType>();
  }
  public TableCellEditor getColumnEditor(int col) {
    switch (col) {
      // The detail column gets a button editor with a localized tooltip and the small report icon;
      // every other column gets null from this method.
      case 7: {
        ButtonEditor be = new ButtonEditor();
        be.setTooltipText(getApplication().getLocalName("Detail"));
        be.setIcon(getApplication().getImage(UIConstants.REPORT_SMALL));
        return be;
      }
      default: return null;
    }
  }
  public TableCellRenderer getColumnRenderer(int col) {
    BaseTextFieldCellRenderer cr;
    switch (col) {
      // Cases 3 and 4 have empty blocks and fall through to case 5, so compensation, benefits and
      // total share one currency renderer.
      case 3: {
      }
      case 4: {
      }
      case 5: {
        cr = new BaseTextFieldCellRenderer(getApplication()) {
          public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
            // The pattern is rebuilt on every paint from the organization's currency; with a
            // currency of "$" it becomes "$#,##0.00;($#,##0.00)", so negative amounts appear in
            // parentheses.
            String pattern =  dm.getOrganization().getCurrency() + "#,##0.00";
            pattern = pattern + ";(" + pattern + ")";
            setLabel(new DecimalField(0.0, 15, new DecimalFormat(pattern), 0.0, 9999999999.0));
            return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
          }
        }
        ;
        cr.getLabel().setHorizontalAlignment(SwingConstants.RIGHT);
        return cr;
      }
      case 6: {
        // The benefits percentage is shown as a plain number with two decimals and no currency
        // sign.
        DecimalField dl = new DecimalField(0.0, 15, new DecimalFormat("#,##0.00;"), 0.0, 9999999999.0);
        cr = new BaseTextFieldCellRenderer(getApplication(), dl);
        cr.getLabel().setHorizontalAlignment(SwingConstants.RIGHT);
        return cr;
      }
      case 7: {
        ButtonRenderer br = new ButtonRenderer(getApplication());
        br.setIcon(getApplication().getImage(UIConstants.REPORT_SMALL));
        return br;
      }
      default: return null;
    }
  }

  public boolean isCellEditable(int row, int col) {
    // Only detail buttons on employee rows are editable; the last row holds totals. With 3
    // employees there are 4 rows and only rows 0 to 2 accept edits.
    if( col == 7 && row < getRowCount()-1) {
      return true;
    }
    return false;
  }

  public int getColumnCount() {
    return 8;
  }

  public int getPreferredColumnWidth(int columnIndex) {
    switch (columnIndex) {
      //employee id
      case 0: return 80;
      //first name
      case 1: return 80;
      //last name
      case 2: return 130;
      //compensation
      case 3: return 90;
      //benefits
      case 4: return 90;
      //total
      case 5: return 90;
      //benefits (%)
      case 6: return 50;
      //detail
      case 7: return 20;
      default: return -1;
    }
  }

  public String getColumnName(int columnIndex) {
    switch (columnIndex) {
      case 0: return getApplication().getLocalName("Employee\nID");
      case 1: return getApplication().getLocalName("First\nName");
      case 2: return getApplication().getLocalName("Last\nName");
      case 3: return getApplication().getLocalName("Compensation");
      case 4: return getApplication().getLocalName("Benefits");
      case 5: return getApplication().getLocalName("Total");
      case 6: return getApplication().getLocalName("Benefits\n%");
      //detail
      case 7: return "";
      default: return null;
    }
  }

  /**
  Calculate the number of rows to display in the JTable.<br>
  @return The number of rows to display.
  */
  public int getRowCount() {
    return getPopulatedRowCount();
  }

  // one row per employee plus a total row, or none when there are no employees
  public int getPopulatedRowCount() {
    // With no employees the table is empty instead of showing a lone totals row.
    return (dm.getEmployeesForEmpPos().size() > 0) ? dm.getEmployeesForEmpPos().size()+1 : 0;
  }

  /**
   * The row equal to the employee count is the totals row; the row > 0 test keeps row 0 out of
   * that branch when the list is empty, and the call then returns null through getRowObject.
   */
  public Object getValueAt(int row, int col) {

        //This is the bottom row, which is used to show the totals
        if (row > 0 && row == dm.getEmployeesForEmpPos().size()) {
          if (col == 0) return getApplication().getLocalName("--Total--");

          if (col != 3 && col != 4 && col != 5 && col != 6 ) return null;

          // Totals are summed on each call; for example compensations 50000 and 30000 with
          // benefits 10000 and 5000 give 80000, 15000, a total of 95000 and 18.75 percent.
          double totComp = 0;
          double totBen = 0;

          for (Employee rowEmployee : dm.getEmployeesForEmpPos()) {
            // If any employee has no calculator yet, every total cell is blank rather than a
            // partial sum.
            if( rowEmployee.getCalculator() == null ) return null;
            totComp += rowEmployee.getCalculator().getTotalCompensationForEmployee();
            totBen += rowEmployee.getCalculator().getTotalBenefitsForEmployee();
          }
          if (col == 3) return Double.toString(totComp);
          if (col == 4) return Double.toString(totBen);
          if (col == 5) return Double.toString(totBen + totComp);

          // The totals percentage is omitted only when total compensation is zero, which would
          // otherwise divide by zero.
          if (col == 6 && totComp != 0)
            return Double.toString(totBen / totComp * 100.0);

          return null;
        }

        Employee employee = (Employee) getRowObject(row);

        if( employee == null ) {
          return null;
        }

        if(col == 0) return employee.getEmployeeId();
        if(col == 1) return employee.getFirstName();
        if(col == 2) return employee.getLastName();

        if( employee.getCalculator() == null ) {
          return null;
        }

        if( col == 3) return Double.toString(employee.getCalculator().getTotalCompensationForEmployee());
        if( col == 4) return Double.toString( employee.getCalculator().getTotalBenefitsForEmployee());
        if( col == 5) return Double.toString( employee.getCalculator().getTotalCompensationForEmployee() + employee.getCalculator().getTotalBenefitsForEmployee());
        if( col == 6) {
          double comp = employee.getCalculator().getTotalCompensationForEmployee();
          double benefits = employee.getCalculator().getTotalBenefitsForEmployee();
          // Per employee, the percentage is also left blank when benefits are zero or exceed
          // compensation, a stricter rule than the totals row uses.
          if( comp == 0 || benefits == 0 || benefits > comp ) {
            return null;
          } else {
            return Double.toString(benefits/comp*100.0);
          }
        }

        if( col == 7) return getApplication().getLocalName("Detail...");
        return null;
  }

  public void setValueAt(Object aValue, int row, int col) {
    // The totals row and out-of-range rows have no employee and are ignored.
    final Employee employee = (Employee) getRowObject(row);
    if( employee == null ) {
      return;
    }
    // Only a true Boolean from the detail button editor triggers any action; values for other
    // columns are discarded.
    if (col == 7 && aValue instanceof Boolean) {
      if(((Boolean)aValue).booleanValue()) {
        // The employee change is queued on the Swing event queue, so the component state is told
        // only after the current edit event has finished.
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            componentState.rowObjectChanged(employee);
          }
        });
      }
    }
  }
  public boolean canInsertRowAbove(int row) {
    return false;
  }

  public boolean canInsertRowBelow(int row) {
    return false;
  }

  public boolean canDeleteRow(int row) {
    return false;
  }

  public boolean shouldAppend(int row, int col) {
    return false;
  }

  public void insertRowAbove(int row) {}
  public void insertRowBelow(int row) {}
  public void deleteRow(int row, boolean warning) {}
  public void appendRow(int row) {}

  /**
  Retrieve an object that represents one row in the JTable.<br>
  @param rowNo
  The index of the row to be retrieved, 0-based.
  @return An object that represents the row, as known by the data model.
  */
  public Object getRowObject(int rowNo) {
    // Indices outside the employee list, including the totals row, yield null.
    if( rowNo >= 0 && rowNo < dm.getEmployeesForEmpPos().size() ) {
      return dm.getEmployeesForEmpPos().get(rowNo);
    } else {
      return null;
    }
  }

  public void fireTableDataChanged() {
    for (Employee employee : dm.getEmployeesForEmpPos()) {
      // Calculators are created lazily from the employee, the selected year number, the
      // organization's year end and the mapped department.
      if( employee.getCalculator() == null ) {
        employee.setCalculator(new SPCompensationCalculator(employee, dm.getSelectedYear().getYear().getYear(), dm.getOrganization().getYearEnd(), dm.getElementMapping().getDepartment()));
      }
      employee.getCalculator().calculate();
    }

    // Listeners are notified only after every employee has been recalculated, so repaints never
    // read results from before the recalculation.
    super.fireTableDataChanged();

  }
}
