/*
 * Table model for the planning years in the shared data model, with one row per year and five
 * columns. Column 0 is the read-only year text, and columns 1 to 4 are Boolean checkboxes for
 * current year and the three lock flags. Edits write straight into the SalaryPlanYear objects and
 * raise the data model's years flag and the owning component's dirty flag. Rows cannot be
 * inserted, deleted or appended.
 */
package com.zalvorio.Client.Modules.Salary.SystemAdmin.OrganizationYearComponent;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Interfaces.ComponentState;
import com.zalvorio.Client.Modules.Salary.SalaryPlanDataModel;
import com.zalvorio.Client.Modules.Salary.SalaryPlanTableModel;
import com.zalvorio.Client.UIComponents.Table.Renderers.CheckBoxCellRenderer;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanYear;

import java.util.Iterator;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class YearTableModel extends SalaryPlanTableModel {

	public YearTableModel(Application application, SalaryPlanDataModel dm, ComponentState componentState) {
		super(application, dm, componentState);
	}
	

	@Override
	public Class getColumnClass(int col){
		// Columns 1 to 4 hold Booleans, which gives them checkbox behaviour.
		if (col > 0){
			return Boolean.class;
		}
		return super.getColumnClass(col);
	}
	@Override
	public TableCellEditor getColumnEditor(int col) {
		// Column 0 gets no custom editor or renderer; isCellEditable also refuses it.
		if (col == 0){
			return null;
		}
		JCheckBox cbox = new JCheckBox();
		cbox.setHorizontalAlignment(SwingConstants.CENTER);
		return new DefaultCellEditor(cbox);
	}

	@Override
	public TableCellRenderer getColumnRenderer(int col) {
		if (col == 0){
			return null;
		}
		return new CheckBoxCellRenderer(getApplication());
	}

	
	@Override
	public boolean isCellEditable(int rowIndex, int colIndex) {
		if (!super.isCellEditable(rowIndex, colIndex))return false;
		// Rows outside the years list are never editable.
		if (rowIndex < 0 || rowIndex >= dm.getYears().size()) return false;
		return (colIndex > 0);
	}

	@Override
	public int getColumnCount() {
		return 5;
	}

	
	@Override
	public int getPreferredColumnWidth(int columnIndex){
		// Columns 0 and 1 are 82 wide and columns 2 to 4 are 110, for a total of 82*2 + 110*3 =
		// 494.
		if (columnIndex < 2){
			return 82;
		}else{
			return 110;
		}
	}
	
	@Override
	public String getColumnName(int columnIndex) {
		switch (columnIndex){
			case 0: return getApplication().getLocalName("Year");
			case 1: return getApplication().getLocalName("Current");
			case 2: return getApplication().getLocalName("Locked for\nPlanners");
			case 3: return getApplication().getLocalName("Locked for\nHR Admin.");
			case 4: 
				// The last header depends on whether the localized SP_ADMIN_ALL_ACCESS text equals
				// the localized "Yes", ignoring case.
				boolean sysAdminUnrestricted = (getApplication().getLocalName("SP_ADMIN_ALL_ACCESS").equalsIgnoreCase(getApplication().getLocalName("Yes")));
				if (sysAdminUnrestricted){
					return getApplication().getLocalName("Locked for\nModel Admin.");
				}					
				return getApplication().getLocalName("Locked for\nModel / Sys. Admin.");
				
		}
		return null;
	}

	@Override
	public int getPopulatedRowCount() {
		// The populated row count is the years count, which is the same bound that getRowObject
		// and isCellEditable use.
		return dm.getYears().size();
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		// getRowObject returns null out of range, so such cells show nothing.
		SalaryPlanYear year = (SalaryPlanYear)getRowObject(rowIndex);
		if (year == null) return null;
		switch (columnIndex){
			case 0: return year.toString();
			case 1: return year.isCurrent();
			case 2: return year.isLockPlanners();
			case 3: return year.isLockHRAdministrators();
			case 4: return year.isLockModelAdministrators();
		}
		return null;
	}
	
	
	
	
	
	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		
		SalaryPlanYear year = (SalaryPlanYear) getRowObject(rowIndex);
		if (year == null)
			return;
		// Null values and column 0 are ignored.
		if (aValue == null)
			return;
		if (columnIndex <= 0)
			return;
		// The cast relies on columns 1 to 4 being edited only through the Boolean checkbox editor.
		Boolean selected = (Boolean)aValue;
		
		
		switch (columnIndex) {
		case 1:// current year
			// Unchecking Current is ignored; a year stops being current only when another year is
			// checked.
			if (selected == false)
				return;
			// Clears Current on every year that has it and marks each one changed so the cleared
			// flag is saved as well; this includes the edited row, which is set again just below.
			Iterator<SalaryPlanYear> it = dm.getYears().iterator();
			while (it.hasNext()) {
				SalaryPlanYear oyear = it.next();
				if (!oyear.isCurrent())
					continue;
				// Deselect the current year
				oyear.setCurrent(false);
				oyear.setChanged(true);
			}
			year.setCurrent(true);
			break;
		case 2:// lock for planners
			year.setLockPlanners(selected);
			
			break;
		case 3:// lock for HR administrators
			year.setLockHRAdministrators(selected);
			
			break;
		case 4:// lock for model administrators
			year.setLockModelAdministrators(selected);
			
			break;
		default:
			return;
		}
		// Reached by all four editable columns; the row, the data model and the owning component
		// are all flagged.
		year.setChanged(true);
		dm.setYearsDirty(true);
		componentState.setDirty(true);

		// A full refresh is needed because a Current change can alter other rows too.
		fireTableDataChanged();
	}

	/**
	 * The row set is fixed to the years in the data model, so every row operation is refused or
	 * does nothing.
	 */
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
		return;

	}

	public void insertRowBelow(int row) {
		return;
	}

	@Override
	public void deleteRow(int row, boolean warning) {
		return;

	}

	public void appendRow(int row) {
		return;

	}


	@Override
	public Object getRowObject(int rowNo) {
		// Bounds are checked against the years list; any row outside it maps to null.
		if (rowNo < 0 || rowNo >= dm.getYears().size()) return null;
		return dm.getYears().get(rowNo);
	}
}
