/*
 * Table model with seven fixed rows of absence categories, each with a days-per-FTE value for the
 * current employee. Column 0 holds a localized label, and its key is used to find the matching
 * DaysUnavailable entry in the employee's list through a probe object and indexOf. The first edit
 * to a category adds its entry; later edits update that entry. A constructor flag chooses which
 * data-model dirty flag an edit sets. setEmployee refreshes the whole table.
 */
package com.zalvorio.Client.Modules.Salary.EmployeePositionAdmin.EmployeesComponent;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Interfaces.ComponentState;
import com.zalvorio.Client.Modules.Salary.SalaryPlanDataModel;
import com.zalvorio.Client.Modules.Salary.SalaryPlanTableModel;
import com.zalvorio.Client.UIComponents.Misc.LocalString;
import com.zalvorio.Client.UIComponents.Table.Editors.BaseTableTextField;
import com.zalvorio.Client.UIComponents.Table.Editors.BaseTextFieldCellEditor;
import com.zalvorio.Client.UIComponents.Table.Renderers.BaseTextFieldCellRenderer;
import com.zalvorio.Client.UIComponents.Text.DecimalField;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.DaysUnavailable;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.Employee;

import java.text.DecimalFormat;

import javax.swing.SwingConstants;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class DaysUnavailableTableModel extends SalaryPlanTableModel{

	private Employee employee;
	/**
	 * When true, edits set the data model's employees-for-employee-position dirty flag; when
	 * false, they set the employee dirty flag. The three-argument constructor passes false.
	 */
	private boolean forEmployeePosition;
	
	public DaysUnavailableTableModel(Application application, SalaryPlanDataModel dm, ComponentState componentState){
		this(application, dm, componentState, false);
	}

	public DaysUnavailableTableModel(Application application, SalaryPlanDataModel dm, ComponentState componentState, boolean forEmployeePosition){
		super(application, dm, componentState);
		this.forEmployeePosition = forEmployeePosition;
	}
	
	@Override
	public TableCellEditor getColumnEditor(int col) {
		switch(col){
		case 1 : 			
			// Days are edited with two decimals, from 0 to 9999.99.
			DecimalField df = new DecimalField(0,15, new DecimalFormat("###0.00;"), 0.00, 9999.99);
			BaseTableTextField btftf = new BaseTableTextField(getApplication(), getBaseTable(), df);
			return new BaseTextFieldCellEditor(getApplication(), getBaseTable(), btftf);
		}
		return null;
	}

	@Override
	public TableCellRenderer getColumnRenderer(int col) {
		switch(col){
		case 1 :		
			DecimalField df = new DecimalField(0,15, new DecimalFormat("###0.00;"), 0.00, 9999);
			BaseTextFieldCellRenderer cr = new BaseTextFieldCellRenderer(getApplication(), df);
			cr.getLabel().setHorizontalAlignment(SwingConstants.RIGHT);
			return cr;		
		}
		return null;
	}

	@Override
	public boolean isCellEditable(int rowIndex, int colIndex) {
		// Labels in column 0 are never editable, and nothing is editable until an employee is set.
		if(employee == null || colIndex == 0) return false;
		else return super.isCellEditable(rowIndex, colIndex);
	}
	
	@Override
	public int getColumnCount() {
		return 2;
	}

	@Override
	public int getPreferredColumnWidth(int columnIndex) {
		switch (columnIndex) {
			case 0 : return 170; 
			case 1 :	return 110;
		}
		return -1;
	}

	@Override
	public String getColumnName(int columnIndex) {
		switch (columnIndex) {
			case 0 : return getApplication().getLocalName("Category");
			case 1 : return getApplication().getLocalName("Days per FTE");
		}
		return null;
	}

	@Override
	public int getPopulatedRowCount() {
		// The row count is always 7, even when no employee is set; those rows then read as blank.
		return 7;
	}

	@Override
	public Object getValueAt(int row, int col) {
		if(employee == null || row >= 7) return null;
		// one fixed category per row
		if(col == 0){
			if(row == 0) return new LocalString("Vacation", getApplication());
			if(row == 1) return new LocalString("Sick", getApplication());
			if(row == 2) return new LocalString("Training", getApplication());
			if(row == 3) return new LocalString("Stat. Holiday", getApplication());
			if(row == 4) return new LocalString("Compassion", getApplication());
			if(row == 5) return new LocalString("Unavailable 1", getApplication());
			if(row == 6) return new LocalString("Unavailable 2", getApplication());
		}
		if(col == 1){
			// Column 1 reuses the label from column 0 so that the lookup key matches its row. For
			// example, row 2 looks up the key of the "Training" label.
			LocalString ls = (LocalString)getValueAt(row, 0);
			DaysUnavailable du = new DaysUnavailable(ls.getKey(), 0);
			int i = employee.getDaysUnavailable().indexOf(du);
			// A category the employee has no entry for shows as an empty cell rather than 0.
			if(i < 0) return null;
			du = employee.getDaysUnavailable().get(i);
			// The value is returned as a String, not a Double, so the renderer receives text.
			return Double.toString(du.getDays());
		}
		return null;
	}	

	@Override
	public void setValueAt(Object aValue, int row, int col) {
		if(employee == null || col == 0 || row >= 7) return;
		LocalString ls = (LocalString)getValueAt(row, 0);
		DaysUnavailable du = new DaysUnavailable(ls.getKey(), 0);
		int i = employee.getDaysUnavailable().indexOf(du);
		// The probe starts at 0 days and is added only when no entry matches; either way, du is
		// then the object stored in the list and receives the new value.
		if(i < 0)employee.getDaysUnavailable().add(du);
		else du = employee.getDaysUnavailable().get(i);
		// Unlike the benefit tables, the text is not trimmed before parsing.
		du.setDays(Double.parseDouble(aValue.toString()));
		
		employee.setChanged(true);
		if(forEmployeePosition) dm.setEmployeesForEmpPosDirty(true);
		else dm.setEmployeeDirty(true);		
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
		// Rows are fixed categories rather than objects, so there is no row object for any row.
		return null;
	}

	public void setEmployee(Employee employee) {
		this.employee = employee;
		// A full data-changed event makes the table redraw all seven rows for the new employee.
		fireTableDataChanged();
	}
}
