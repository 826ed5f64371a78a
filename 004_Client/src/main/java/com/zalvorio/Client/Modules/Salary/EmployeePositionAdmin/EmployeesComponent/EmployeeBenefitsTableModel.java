/*
 * Table model whose rows are the benefits passed to setAvailableBenefits. Each row shows whether
 * the current employee has an employee-level benefit record for that benefit, whether the record
 * overrides the fixed amount, and the override amount. Records are matched by equality with a
 * probe EmployeeLevelBenefit built from the benefit. Ticking Include adds a record that has
 * override off and a fixed amount copied from the benefit; unticking removes it. Both
 * setAvailableBenefits and setEmployee must be called before rows appear, and neither fires a
 * table event, so the table is not refreshed by this class when they are set.
 */
package com.zalvorio.Client.Modules.Salary.EmployeePositionAdmin.EmployeesComponent;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Interfaces.ComponentState;
import com.zalvorio.Client.Modules.Salary.SalaryPlanDataModel;
import com.zalvorio.Client.Modules.Salary.SalaryPlanTableModel;
import com.zalvorio.Client.UIComponents.Table.Editors.BaseTableTextField;
import com.zalvorio.Client.UIComponents.Table.Editors.BaseTextFieldCellEditor;
import com.zalvorio.Client.UIComponents.Table.Renderers.BaseTextFieldCellRenderer;
import com.zalvorio.Client.UIComponents.Table.Renderers.CheckBoxCellRenderer;
import com.zalvorio.Client.UIComponents.Text.DecimalField;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.Employee;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.EmployeeLevelBenefit;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.Benefit;

import java.awt.Component;
import java.text.DecimalFormat;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class EmployeeBenefitsTableModel extends SalaryPlanTableModel{

	/**
	 * Null until setAvailableBenefits is called; while it is null the table has zero rows.
	 */
	private Vector<Benefit> availableBenefits;
	private Employee employee;
	
	public EmployeeBenefitsTableModel(Application application, SalaryPlanDataModel dm, ComponentState componentState){
		super(application, dm, componentState);
	}
	
	@Override
	public TableCellEditor getColumnEditor(int col) {
		switch(col){
		case 1 : case 2 :  
			JCheckBox cb = new JCheckBox();
			cb.setHorizontalAlignment(SwingConstants.CENTER);
			return new DefaultCellEditor(cb);
		case 3 : 			
			// The editor accepts -9999999 to 9999999, with negatives shown in parentheses.
			DecimalField df = new DecimalField(0,15, new DecimalFormat("#,##0.00;(#,##0.00)"), -9999999.00, 9999999.00);
			BaseTableTextField btftf = new BaseTableTextField(getApplication(), getBaseTable(), df);
			return new BaseTextFieldCellEditor(getApplication(), getBaseTable(), btftf);
		}
		return null;
	}

	@Override
	public TableCellRenderer getColumnRenderer(int col) {
		switch(col){		
		case 1 : case 2 : 		
			return new CheckBoxCellRenderer(getApplication());
		case 3 :	
			BaseTextFieldCellRenderer cr = new BaseTextFieldCellRenderer(getApplication()){								
				public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col){	
					// The currency prefix is read on every paint. For example, "$" gives the
					// pattern "$#,##0.00;($#,##0.00)".
					String pattern = dm.getOrganization().getCurrency() + "#,##0.00";
					pattern += ";(" + pattern + ")";
					setLabel(new DecimalField(0, 15, new DecimalFormat(pattern), 0.00, 9999999.00));
					return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
				} 
			};cr.getLabel().setHorizontalAlignment(SwingConstants.RIGHT);
			return cr;		
		}
		return null;
	}

	@Override
	public boolean isCellEditable(int rowIndex, int colIndex) {
		if(!super.isCellEditable(rowIndex, colIndex))
			return false;
		
		Benefit benefit = (Benefit)getRowObject(rowIndex);
		if(benefit == null || employee == null)
			return false;	
		
		int index = employee.getEmployeeLevelBenefits().indexOf(new EmployeeLevelBenefit(benefit));
		EmployeeLevelBenefit elb = index < 0 ? null: employee.getEmployeeLevelBenefits().get(index);
		switch(colIndex){
		case 0 : return false;
		case 1 : return true;
		// Override can be edited only when the benefit is included and its flat amount is above
		// zero. A benefit whose flat amount is 0 can't be overridden.
		case 2 : return elb != null && benefit.getFlatAmtPerPP() > 0;
		// The amount can be edited only while override is ticked.
		case 3 : return elb != null && elb.isOverrideFixedAmt();
		}
		return true;
	}

	@Override
	public int getColumnCount() {
		return 4;
	}

	@Override
	public int getPreferredColumnWidth(int columnIndex) {
		switch (columnIndex) {
			case 0 : return 180;
			case 1 :	return 60;
			case 2 :	return 60;
			case 3 :	return 130;
		}
		return -1;
	}

	@Override
	public String getColumnName(int columnIndex) {
		switch (columnIndex) {
			case 0 : return getApplication().getLocalName("Benefit");
			case 1 : return getApplication().getLocalName("Include");
			case 2 : return getApplication().getLocalName("Override");
			case 3 : return getApplication().getLocalName("Flat Amount Override");
		}
		return null;
	}

	@Override
	public int getPopulatedRowCount() {
		return availableBenefits == null ? 0 : availableBenefits.size();
	}

	@Override
	public Object getValueAt(int row, int col) {
		Benefit benefit = (Benefit)getRowObject(row);
		if(benefit == null || employee == null) 
			return null;	
		int index = employee.getEmployeeLevelBenefits().indexOf(new EmployeeLevelBenefit(benefit));
		EmployeeLevelBenefit elb = index < 0 ? null: employee.getEmployeeLevelBenefits().get(index);
		switch(col){
		case 0 : return benefit.toString();
		case 1 : return elb != null;
		// Rows that are not included show false and 0.00 rather than null, so the checkbox cells
		// render unticked and the amount renders as zero.
		case 2 : return elb != null ? elb.isOverrideFixedAmt() : false;
		case 3 : { double overrideAmount = elb != null ? elb.getFixedAmtOverride() : 0.00;
				      return overrideAmount;
		}
		}
		
		return null;
	}	

	@Override
	public void setValueAt(Object aValue, int row, int col) {
		Benefit benefit = (Benefit)getRowObject(row);
		if(benefit == null || employee == null) 
			return;
		
		int index = employee.getEmployeeLevelBenefits().indexOf(new EmployeeLevelBenefit(benefit));
		EmployeeLevelBenefit elb = index < 0 ? null: employee.getEmployeeLevelBenefits().get(index);
		
		switch(col){			
		case 1 : 
			if((Boolean)aValue){
				// The new record starts with override false and the benefit's flat amount. For
				// example, a flat amount of 25.00 appears as 25.00 until it is edited.
				employee.getEmployeeLevelBenefits().add(new EmployeeLevelBenefit(benefit, false, benefit.getFlatAmtPerPP()));
			}else{
				employee.getEmployeeLevelBenefits().remove(elb);
			}fireTableRowsUpdated(row, row);
			break;
		case 2 : 
			// With no record there is nothing to change, so the method returns early and sets no
			// dirty flag.
			if(elb == null) return;
			elb.setOverrideFixedAmt((Boolean)aValue);
			// Repaint so that the amount column's editability follows the new override state.
			fireTableRowsUpdated(row, row);
			break;
		case 3 : 
			if(elb == null) return;
			// The text is trimmed and parsed as a double; no row event is fired because no other
			// cell depends on the amount.
			elb.setFixedAmtOverride(Double.parseDouble(aValue.toString().trim()));
			break;
		}
		// Reached after every handled edit, and also for unhandled columns, so the employee and
		// both dirty flags are set.
		employee.setChanged(true);
		dm.setEmployeeDirty(true);		
		componentState.setDirty(true);		
	}


	@Override
	public boolean canInsertRowAbove(int row) {
		return false;
	}

	@Override
	public boolean canInsertRowBelow(int row) {
		return false;
	}

	@Override
	public boolean canDeleteRow(int row) {
		return false;
	}

	@Override
	public boolean shouldAppend(int row, int col) {
		return false;
	}
	
	public void insertRowAbove(int row) {
		
	}

	public void insertRowBelow(int row) {
	
	}

	@Override
	public void deleteRow(int row, boolean warning) {
		
	}

	public void appendRow(int row) {
		
	}

	@Override
	public Object getRowObject(int rowNo){
		// A null list or an out-of-range row gives null, which the getters and setters treat as
		// nothing to show or change.
		if(rowNo >= 0 && availableBenefits != null && rowNo < availableBenefits.size())
			return availableBenefits.get(rowNo);
		return null;
	}

	public void setAvailableBenefits(Vector<Benefit> availableBenefits) {
		this.availableBenefits = availableBenefits;		
	}

	public void setEmployee(Employee employee) {
		this.employee = employee;		
	}
}
