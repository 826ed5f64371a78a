/*
 * Shows one employee's in-year absences as start and end dates; the employee is set with
 * setEmployee. Both columns use a double-click date dialog; values are displayed as locale strings
 * and written back as Date. Edits and deletes mark the employee changed and set one of two
 * data-model dirty flags, chosen by forEmployeePosition. Inserts and appends mark only the
 * employee and the component state. Editing and row changes need the table enabled and locked for
 * update.
 */
package com.zalvorio.Client.Modules.Salary.EmployeePositionAdmin.EmployeesComponent;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Interfaces.ComponentState;
import com.zalvorio.Client.Modules.Salary.SalaryPlanDataModel;
import com.zalvorio.Client.Modules.Salary.SalaryPlanTableModel;
import com.zalvorio.Client.UIComponents.Table.Editors.DatePickerCellEditorPanel;
import com.zalvorio.Client.UIComponents.Table.Editors.DialogCellEditor;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.Employee;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.InYearAbsence;

import java.text.DateFormat;
import java.util.Date;

import javax.swing.table.TableCellEditor;

public class InYearAbsencesTableModel extends SalaryPlanTableModel
{
	/** Creates a new instance of InYearAbsencesTableModel */
	public InYearAbsencesTableModel(Application application, SalaryPlanDataModel dm, ComponentState componentState)
	{
		// Defaults forEmployeePosition to false, so changes raise the employee dirty flag instead
		// of the employee-position one.
		this(application, dm, componentState, false);
	}
	/** Creates a new instance of InYearAbsencesTableModel */
	public InYearAbsencesTableModel(Application application, SalaryPlanDataModel dm, ComponentState componentState, boolean forEmployeePosition)
	{
		super(application, dm, componentState);
		this.forEmployeePosition = forEmployeePosition;
	}

	public TableCellEditor getColumnEditor(int col)
	{
		// Both columns get the same date dialog editor, since each holds a date.
		DatePickerCellEditorPanel panel = new DatePickerCellEditorPanel(getApplication());
		DialogCellEditor dlg = new DialogCellEditor(getApplication(), panel);
		dlg.setClickCountToStart(2);
		
		return dlg;
	}

	public boolean isCellEditable(int rowIndex, int colIndex)
	{
		// Rows past the end of the absence list, or any row when no employee is set, cannot be
		// edited.
		if (employee == null ||
			rowIndex >= employee.getInYearAbsences().size())
		{
			return false;
		}
		if (!isEnabled())
		{
			return false;
		}
		if (!isLockedForUpdate())
		{
			return false;
		}
		return true;
	}

	public int getColumnCount()
	{
		return 2;
	}

	public int getPreferredColumnWidth(int columnIndex)
	{
		switch(columnIndex)
		{
			case 0:
				return 140; //"Start"
			case 1:
				return 140; // "End"
			default:
				return -1;
		}
	}

	public String getColumnName(int columnIndex)
	{
		switch(columnIndex)
		{
			case 0:
				return getApplication().getLocalName("Start");
			case 1:
				return getApplication().getLocalName("End");
		}
		return null;
	}

	public int getPopulatedRowCount()
	{
		return (employee == null)? 0:employee.getInYearAbsences().size();
	}

	public Object getValueAt(int rowIndex, int columnIndex)
	{
		InYearAbsence inYearAbsence = (InYearAbsence)getRowObject(rowIndex);
		if (inYearAbsence == null)
		{
			return null;
		}

		switch (columnIndex)
		{
			case 0:
				// Returned as a MEDIUM-style string for display, while setValueAt expects a Date.
				return DateFormat.getDateInstance(DateFormat.MEDIUM, getApplication().getLocaleManager().getLocale()).format(inYearAbsence.getStartDate());

			case 1:
				return DateFormat.getDateInstance(DateFormat.MEDIUM, getApplication().getLocaleManager().getLocale()).format(inYearAbsence.getEndDate());
			default:
				return null;
		}
	}

	public void setValueAt(Object aValue, int rowIndex, int columnIndex)
	{
		InYearAbsence inYearAbsence = (InYearAbsence)getRowObject(rowIndex);
		if (inYearAbsence == null || aValue == null)
		{
			return;
		}
		switch (columnIndex)
		{
			case 0:
				inYearAbsence.setStartDate((Date)aValue);
				break;

			case 1:
				inYearAbsence.setEndDate((Date)aValue);
				break;
		}
		
		employee.setChanged(true);
		if (forEmployeePosition)
		{
			dm.setEmployeesForEmpPosDirty(true);
		}
		else
		{
			dm.setEmployeeDirty(true);
		}
		componentState.setDirty(true);
	}

	public boolean canInsertRowAbove(int row)
	{
		if (!isLockedForUpdate() || !isEnabled())
		{
			return false;
		}
		
		// An empty list allows the first insert at row 0 without the superclass check.
		if (row == 0 && getPopulatedRowCount() == 0)
		{
			return true;
		}
		
		return super.canInsertRowAbove(row);
	}

	public boolean canInsertRowBelow(int row)
	{
		if (!isLockedForUpdate() || !isEnabled())
		{
			return false;
		}
		// Inserting below works only from an existing row: with 3 absences, rows 0 to 2 pass and
		// row 3 is refused.
		if (row < 0 || row >= getPopulatedRowCount())
		{
			return false;
		}
		return true;
	}

	public boolean canDeleteRow(int row)
	{
		if (!isLockedForUpdate() || !isEnabled())
		{
			return false;
		}
		return super.canDeleteRow(row);
	}

	public boolean shouldAppend(int row, int col)
	{
		if (!isLockedForUpdate() || !isEnabled())
		{
			return false;
		}
		return super.shouldAppend(row, col);
	}

	public void insertRowAbove(int row)
	{
		if (employee == null)
		{
			return;
		}
		employee.getInYearAbsences().insertElementAt(createInYearAbsence(), row);
		employee.setChanged(true);
		componentState.setDirty(true);
		fireTableDataChanged();
	}

	public void insertRowBelow(int row)
	{
		insertRowAbove(row + 1);
	}

	public void deleteRow(int row, boolean warning)
	{
		// Without an employee getRowObject returns null, so the employee is never null past this
		// check.
		InYearAbsence inYearAbsence = (InYearAbsence)getRowObject(row);
		if (inYearAbsence == null)
		{
			return;
		}
		employee.getInYearAbsences().removeElementAt(row);
		employee.setChanged(true);
		if (forEmployeePosition)
		{
			dm.setEmployeesForEmpPosDirty(true);
		}
		else
		{
			dm.setEmployeeDirty(true);
		}
		componentState.setDirty(true);
		fireTableDataChanged();
	}

	public void appendRow(int row)
	{
		if (employee == null)
		{
			return;
		}
		employee.getInYearAbsences().addElement(createInYearAbsence());
		employee.setChanged(true);
		componentState.setDirty(true);
	}

	public Object getRowObject(int rowNo)
	{
		if (employee == null || rowNo < 0 || rowNo >= employee.getInYearAbsences().size())
		{
			return null;
		}
		return employee.getInYearAbsences().get(rowNo);
	}

	private InYearAbsence createInYearAbsence()
	{
		// A new absence starts and ends at the moment it is created.
		return new InYearAbsence(new Date(), new Date());		
	}

	/**
	 * Passing null empties the table, because getRowObject and the row count both check the
	 * employee.
	 */
	public void setEmployee(Employee employee)
	{
		this.employee = employee;
		fireTableDataChanged();
	}
	
	private Employee employee;
	private boolean forEmployeePosition;
}
