/*
 * Shows an employee's five extra-info strings as a fixed grid of five rows and two columns. Column
 * 0 holds the localized labels Other Info. 1 to 5, and column 1 holds the matching extraInfo
 * entries. Only column 1 can be edited; trimmed text is written into the employee's array and the
 * dirty flags are set. Rows cannot be inserted, deleted or appended: the checks return false and
 * the actions do nothing.
 */
package com.zalvorio.Client.Modules.Salary.EmployeePositionAdmin.EmployeesComponent;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Interfaces.ComponentState;
import com.zalvorio.Client.Modules.Salary.SalaryPlanDataModel;
import com.zalvorio.Client.Modules.Salary.SalaryPlanTableModel;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.Employee;

public class OtherInformationTableModel extends SalaryPlanTableModel
{
	/** Creates a new instance of OtherInformationTableModel */
	public OtherInformationTableModel(Application application, SalaryPlanDataModel dm, ComponentState componentState)
	{
		super(application, dm, componentState);
	}

	public boolean isCellEditable(int rowIndex, int colIndex)
	{
		// Column 0 holds fixed labels, so it is never editable.
		if (employee == null || colIndex == 0)
		{
			return false;
		}
		return super.isCellEditable(rowIndex, colIndex);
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
				return 120; //"Category"
			case 1:
				return 320; // ""
			default:
				return -1;
		}
	}

	public String getColumnName(int columnIndex)
	{
		switch(columnIndex)
		{
			case 0:
				return getApplication().getLocalName("Category");
			case 1:
				return getApplication().getLocalName("");
				
		}
		return null;
	}

	public int getPopulatedRowCount()
	{
		// Always five rows, even with no employee; getValueAt then returns null for every cell.
		return 5;
	}

	public Object getValueAt(int row, int col)
	{
		if (employee == null || row >= 5)
		{
			return null;
		}
		if (col == 0)
		{
			if (row == 0)
			{
				return getApplication().getLocalName("Other Info. 1");
			}
			else if (row == 1)
			{
				return getApplication().getLocalName("Other Info. 2");
			}
			else if (row == 2)
			{
				return getApplication().getLocalName("Other Info. 3");
			}
			else if (row == 3)
			{
				return getApplication().getLocalName("Other Info. 4");
			}
			else if (row == 4)
			{
				return getApplication().getLocalName("Other Info. 5");
			}
		}
		String[] extraInfo = employee.getExtraInfo();
		// If the array is missing or shorter than the row index, the cell shows null.
		if (col == 1 && extraInfo != null && extraInfo.length > row)
		{
			return extraInfo[row];
		}

		return null;
	}

	public void setValueAt(Object aValue, int row, int col)
	{
		if (employee == null || row >= 5 || col != 1)
		{
			return;
		}
		// Writes into the employee's own array, so it needs at least row + 1 entries;
		// createEmployee in the employees table makes five.
		employee.getExtraInfo()[row] = aValue.toString().trim();
		employee.setChanged(true);
		dm.setEmployeeDirty(true);
		componentState.setDirty(true);
	}

	public boolean canInsertRowAbove(int row)
	{
		return false;
	}

	public boolean canInsertRowBelow(int row)
	{
		return false;
	}

	public boolean canDeleteRow(int row)
	{
		return false;
	}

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

	public void deleteRow(int row, boolean warning)
	{
	}

	public void appendRow(int row)
	{
		
	}

	public void setEmployee(Employee employee)
	{
		this.employee = employee;
		fireTableDataChanged();
	}

	public Object getRowObject(int rowNo)
	{
		// The rows have no backing object; each cell is read directly from the employee.
		return null;
	}
	
	private Employee employee;
}
