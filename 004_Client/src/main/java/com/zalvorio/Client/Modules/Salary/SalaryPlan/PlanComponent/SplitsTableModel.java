package com.zalvorio.Client.Modules.Salary.SalaryPlan.PlanComponent;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Interfaces.ComponentState;
import com.zalvorio.Client.Modules.Salary.SalaryPlanDataModel;
import com.zalvorio.Client.Modules.Salary.SalaryPlanTableModel;
import com.zalvorio.Client.UIComponents.Table.Renderers.BaseTextFieldCellRenderer;
import com.zalvorio.Client.UIComponents.Text.DecimalField;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.Employee;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.EmployeePositionSplit;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.EmployeePosStepPayPeriodSplit;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.SPCompensationCalculator;

import java.awt.Component;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellRenderer;

/**
 * Read-only table of compensation and benefit amounts per department, summed over all employee
 * split details, with a total row last.
 */
public class SplitsTableModel extends SalaryPlanTableModel {

	private Vector<EmployeePositionSplit> departmentalSplits = new Vector<EmployeePositionSplit>();

	/**
	 * Default constructor.
	 */
	public SplitsTableModel(Application application, SalaryPlanDataModel dm, ComponentState componentState) {

		super(application, dm, componentState);
	}


	/**
     * Returns the current renderer for the column.
     * @param col the column number.
     * @return the renderer.
     */
	public TableCellRenderer getColumnRenderer(int col){

		TableCellRenderer cr = null;

		switch (col) {
			case 0: // nothing
				break;
			case 1:
			{
				cr = new BaseTextFieldCellRenderer(getApplication()) {
					public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
						String currencySymbol = dm.getOrganization().getCurrency();
			        	String pattern = "#,##0.00";
		        		pattern = currencySymbol + pattern;
		        		// The negative subpattern shows negatives in parentheses, for example a
		        		// currency symbol of $ yields "$#,##0.00;($#,##0.00)".
		        		pattern = pattern + ";(" + pattern + ")";
		        		// The renderer label is rebuilt on every cell paint so currency changes in
		        		// the organization show without rebuilding the renderer.
		        		setLabel(new DecimalField(0.0, 15, new DecimalFormat(pattern), 0.00, 9999999999.0));
						return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
					}
				};
				((BaseTextFieldCellRenderer) cr).getLabel().setHorizontalAlignment(JTextField.RIGHT);
				break;
			}
			case 2:
			{
				cr = new BaseTextFieldCellRenderer(getApplication()) {
					public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
						String currencySymbol = dm.getOrganization().getCurrency();
			        	String pattern = "#,##0.00";
		        		pattern = currencySymbol + pattern;
		        		pattern = pattern + ";(" + pattern + ")";
		        		setLabel(new DecimalField(0.0, 15, new DecimalFormat(pattern), 0.00, 9999999999.0));
						return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
					}
				};
				((BaseTextFieldCellRenderer) cr).getLabel().setHorizontalAlignment(JTextField.RIGHT);
				break;
			}
			case 3:
			{
				cr = new BaseTextFieldCellRenderer(getApplication()) {
					public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
						String currencySymbol = dm.getOrganization().getCurrency();
			        	String pattern = "#,##0.00";
		        		pattern = currencySymbol + pattern;
		        		pattern = pattern + ";(" + pattern + ")";
		        		setLabel(new DecimalField(0.0, 15, new DecimalFormat(pattern), 0.00, 9999999999.0));
						return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
					}
				};
				((BaseTextFieldCellRenderer) cr).getLabel().setHorizontalAlignment(JTextField.RIGHT);
				break;
			}
		}
		return cr;
	}

    /**
     * Test if a cell can be modified.
     * @param row the row number.
     * @param col the column number.
     * @return true if modifiable.
     */
    public boolean isCellEditable(int row, int col) {
        return false;
    }


    /**
     * Returns the number of columns required.
     * @return the column count.
     */
    public int getColumnCount() {
        return 4;
    }

    /**
     * Returns the preferred column width for the specified column.
     * Returns <code>-1</code> if the width is to be calculated.
     * @param columnIndex the column index.
     * @return the column width.
     */
    public int getPreferredColumnWidth(int columnIndex) {
        switch (columnIndex) {
        	case 0: return 270;
            case 1: return 120;
        	case 2: return 120;
        	case 3: return 120;
        }
        return -1;
    }

    /**
     * Returns the name for the specified column.
     * @param columnIndex the index of the column.
     * @return the column name.
     */
    public String getColumnName(int columnIndex) {
    	switch (columnIndex) {
    		case 0: return getApplication().getLocalName("Department");
        	case 1: return getApplication().getLocalName("Compensation");
        	case 2: return getApplication().getLocalName("Benefits");
        	case 3: return getApplication().getLocalName("Total");
    	}
        return null;
    }

    /**
     * Returns the total number of rows this model has.
     * @return the total number of rows this model has.
     */
    public int getRowCount() {
        return getPopulatedRowCount();
    }

    /**
     * Returns the number of rows that contain values.
     * @return the number of rows that contain values.
     */
    public int getPopulatedRowCount() {
        // One extra row beyond the department splits holds the totals, so the count is 1 even with
        // no splits.
        return departmentalSplits.size() + 1;
    }

    /**
     * Returns the value in the cell.
     * @param row the row number.
     * @param col the column number.
     * @return the value.
     */
    public Object getValueAt(int row, int col) {

    	// Rows beyond the total row and negative rows yield null instead of an exception.
    	if (row < 0 || row > departmentalSplits.size()) return null;
    	// The last row is computed on each call by summing all splits; for example splits of comp
    	// 100 and 50 with benefits 20 and 10 give 150, 30 and a total of 180.
    	if (row == departmentalSplits.size()) {
    		if (col == 0) return "--Total--";
    		double totBen = 0.0;
    		double totComp = 0.0;
    		for (EmployeePositionSplit split: departmentalSplits) {
    			totBen += split.getBenefitAmt();
    			totComp += split.getCompAmt();
    		}
    		// Values are returned as strings from doubles; the renderer then formats them with the
    		// currency pattern.
    		if (col == 1) return Double.toString(totComp);
    		if (col == 2) return Double.toString(totBen);
    		if (col == 3) return Double.toString(totBen + totComp);
    		return null;
    	}
		EmployeePositionSplit split = departmentalSplits.get(row);
		if (col == 0) return split.getDepartment();
		if (col == 1) return Double.toString(split.getCompAmt());
		if (col == 2) return Double.toString(split.getBenefitAmt());
		if (col == 3) return Double.toString(split.getBenefitAmt() + split.getCompAmt());
		return null;
   }

    /**
     * Sets the value in the cell.
     * @param value the new value of the cell.
     * @param row the row number.
     * @param col the column number.
     */
    public void setValueAt(Object value, int row, int col) {

    }

   /**
     * Test if a row can be inserted above the given row.
     * @param row the row number.
     * @return true if row can be inserted.
     */
    public boolean canInsertRowAbove(int row) {
        return false;
    }

    /**
     * Test if a row can be inserted below the given row.
     * @param row the row number.
     * @return true if row can be inserted.
     */
    public boolean canInsertRowBelow(int row) {
        return false;
    }

    /**
     * Determines if a row can be deleted.
     * @return true if the row can be deleted.
     */
    public boolean canDeleteRow(int row) {
        return false;
    }

    public boolean shouldAppend(int row, int col) {
    	return false;
    }

    /**
     * Inserts a blank row above the specified row.
     * @param row the row number.
     */
    public void insertRowAbove(int row) {
    }

    /**
     * Inserts a blank row below the specified row.
     * @param row the row number.
     */
    public void insertRowBelow(int row) {
    }

    /**
     * Deletes the row.
     * @param row the row number.
     * @param warning the warning flag.
     */
    public void deleteRow(int row, boolean warning) {
    }

    /**
     * Appends a blank row to the end of the table.
     * @param col the editing column.
     */
    public void appendRow(int col) {
    }

    /**
     * Returns the row object at the specified row number.
     * @param rowNo the row number.
     * @return the row object.
     */
    public Object getRowObject(int rowNo) {

    	return null;
    }

    /**
     * Splits are recalculated before listeners are notified, so the table never shows stale rows
     * after a data change.
     */
    public void fireTableDataChanged() {
    	calcDepartmentalSplits();
    	super.fireTableDataChanged();
    }

    // calc splits for displaying
    private void calcDepartmentalSplits() {
    	departmentalSplits.clear();
    	for (Employee employee: dm.getEmployeesForEmpPos()) {
    		// A calculator is created lazily for the selected year, fiscal year end and department
    		// element, then calculated once.
    		if (employee.getCalculator() == null) {
    			employee.setCalculator(new SPCompensationCalculator(employee, dm.getSelectedYear().getYear().getYear(), dm.getOrganization().getYearEnd(), dm.getElementMapping().getDepartment()));
    			employee.getCalculator().calculate();
    		}
    		// Existing calculators that are not yet calculated are calculated before splits are
    		// derived, because splits depend on the calculation.
    		if (!employee.getCalculator().isCalculated()) employee.getCalculator().calculate();
    		employee.getCalculator().calculateSplits();
    		for (EmployeePosStepPayPeriodSplit employeeSplit: employee.getCalculator().getDetailSplitsVector()) {
    			EmployeePositionSplit split = new EmployeePositionSplit(employee, employeeSplit.getEmployeePosStep().getPositionStep().getPosition(), employeeSplit.getSplit().getDepartment(), 0.0, 0);
    			// Splits are merged through equals on the probe object, whose amounts start at
    			// zero; a match reuses the existing entry so amounts accumulate rather than adding
    			// a duplicate row.
    			int i = departmentalSplits.indexOf(split);
    			if (i >= 0) {
    				split = departmentalSplits.elementAt(i);
    			} else {
    				departmentalSplits.add(split);
    			}
    			double comp = employeeSplit.getSplit().getCompAmt();
    			double benefit = employeeSplit.getSplit().getBenefitAmt();
    			split.increaseBenefitAmt(benefit);
    			split.increaseCompAmt(comp);
    		}
    	}
    	// Sorting uses the natural order of EmployeePositionSplit and happens after all amounts
    	// are summed.
    	Collections.sort(departmentalSplits);
    }
}
