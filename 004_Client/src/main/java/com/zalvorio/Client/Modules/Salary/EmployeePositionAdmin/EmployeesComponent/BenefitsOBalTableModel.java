/*
 * Table model with one row for each benefit in the data model, in the data model's order. Each row
 * shows whether the current employee has an opening-balance record for that benefit, whether the
 * record is calendar-based, and its opening balance. A record is found by building a probe
 * EmployeeBenefitOpeningBalance from the benefit and calling indexOf on the employee's list, so
 * matching rests on that class's equals. Edits change the employee's list in place, then set the
 * dirty flags on the employee, the data model and the component state. Rows can't be inserted,
 * deleted or appended.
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
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.EmployeeBenefitOpeningBalance;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.Benefit;

import java.awt.Component;
import java.text.DecimalFormat;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class BenefitsOBalTableModel extends SalaryPlanTableModel{

	/**
	 * Set only through setEmployee, which fires no table event. While it is null, every cell reads
	 * null and no cell is editable.
	 */
	private Employee employee;
	
	public BenefitsOBalTableModel(Application application, SalaryPlanDataModel dm, ComponentState componentState){
		super(application, dm, componentState);
	}
	
	@Override
	public TableCellEditor getColumnEditor(int col) {
		switch(col){
		// Columns 1 and 2 edit with a centred checkbox. Column 3 edits a decimal from 0 to
		// 9999999, with negatives shown in parentheses. Column 0 and any other column get a null
		// editor.
		case 1 : case 2 :  
			JCheckBox cb = new JCheckBox();
			cb.setHorizontalAlignment(SwingConstants.CENTER);
			return new DefaultCellEditor(cb);
		case 3 : 			
			DecimalField df = new DecimalField(0,15, new DecimalFormat("#,##0.00;(#,##0.00)"), 0.00, 9999999.00);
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
					// The pattern is rebuilt on every paint, so a change to the organization's
					// currency shows on the next repaint. For example, currency "$" gives
					// "$#,##0.00;($#,##0.00)".
					String pattern = dm.getOrganization().getCurrency() + "#,##0.00";
					pattern += ";(" + pattern + ")";
					setLabel(new DecimalField(0, 15, new DecimalFormat(pattern), 0.00, 9999999.00));
					return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
				} 
			};
			cr.getLabel().setHorizontalAlignment(SwingConstants.RIGHT);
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
		
		// Probe lookup: a fresh record for this benefit is equal to the stored one, if there is
		// one, so index is -1 when the employee has none.
		int index = employee.getEmployeeBenefitsOpeningBals().indexOf(new EmployeeBenefitOpeningBalance(benefit));
		EmployeeBenefitOpeningBalance ebob = index < 0 ?  null: employee.getEmployeeBenefitsOpeningBals().get(index);
		// Include can always be toggled. Calendar-based and opening balance can be edited only
		// after the benefit has been included.
		switch(colIndex){
		case 0 : return false;
		case 1 : return true;
		case 2 : return ebob != null;
		case 3 : return ebob != null;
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
			case 2 :	return 100;
			case 3 :	return 100;
		}
		return -1;
	}

	@Override
	public String getColumnName(int columnIndex) {
		switch (columnIndex) {
			case 0 : return getApplication().getLocalName("Benefit");
			case 1 : return getApplication().getLocalName("Include");
			case 2 : return getApplication().getLocalName("Calendar-based");
			case 3 : return getApplication().getLocalName("Opening Balance");
		}
		return null;
	}

	@Override
	public int getPopulatedRowCount() {
		return dm.getBenefits().size();
	}

	@Override
	public Object getValueAt(int row, int col) {
		Benefit benefit = (Benefit)getRowObject(row);
		if(benefit == null || employee == null) 
			return null;	
		EmployeeBenefitOpeningBalance ebob = new EmployeeBenefitOpeningBalance(benefit);
		int index = employee.getEmployeeBenefitsOpeningBals().indexOf(ebob);
		if(index >= 0)
			ebob = employee.getEmployeeBenefitsOpeningBals().get(index);
		
		switch(col){
		case 0 : return benefit.toString();
		// Included means a matching record exists in the employee's list.
		case 1 : return index >= 0;
		// When the benefit is not included, ebob is still the unattached probe, so columns 2 and 3
		// show a fresh record's values instead of null.
		case 2 : return ebob.isCalendarBased();
		case 3 : return ebob.getOpeningBal();
		}
		
		return null;
	}	

	@Override
	public void setValueAt(Object aValue, int row, int col) {
		Benefit benefit = (Benefit)getRowObject(row);
		if(benefit == null || employee == null) 
			return;

		EmployeeBenefitOpeningBalance ebob = new EmployeeBenefitOpeningBalance(benefit);
		int index = employee.getEmployeeBenefitsOpeningBals().indexOf(ebob);
		// If the benefit is already included, the stored record is used, so edits to columns 2 and
		// 3 change the employee's data directly. Otherwise the probe is the object that ticking
		// Include adds.
		ebob = index < 0 ? ebob : employee.getEmployeeBenefitsOpeningBals().get(index);

		switch(col){		
		case 1 : 
			// Unticking removes by equals, so the probe is enough to remove the stored record.
			// Firing a row update repaints columns 2 and 3, whose editability depends on
			// inclusion.
			if((Boolean)aValue)
				employee.getEmployeeBenefitsOpeningBals().add(ebob);
			else
				employee.getEmployeeBenefitsOpeningBals().remove(ebob);
			fireTableRowsUpdated(row, row);
			break;
		case 2 : ebob.setCalendarBased((Boolean)aValue);break;
		// The text is trimmed and parsed as a double. A value that can't be parsed throws
		// NumberFormatException before any dirty flag is set.
		case 3 : ebob.setOpeningBal(Double.parseDouble(aValue.toString().trim()));break;
		}
		// Reached for every handled column, so any successful edit marks the employee, the
		// employee data and the component as changed.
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
		// Row numbers map directly onto indices in dm.getBenefits(). A negative or too-large row
		// gives null, which getValueAt and isCellEditable treat as no data.
		if(rowNo >= 0 && rowNo < dm.getBenefits().size())
			return dm.getBenefits().get(rowNo);
		return null;
	}

	public void setEmployee(Employee employee) {
		this.employee = employee;		
	}
}
