/*
 * Backs a ten-column Swing table of employees taken from the data model's employee list, and it
 * shows rows only once a department has been set. getValueAt turns each Employee field into
 * display form: a combo item, a locale-formatted date or a localized status. setValueAt writes
 * edits back and marks the employee, the data model's employee flag and the component state as
 * dirty. Cell editing and row insert, delete and append depend on the data model's access level
 * for the department, the table's update lock and whether another session holds the row's lock. A
 * deleted row that has an ID is queued in the data model's delete list.
 */
package com.zalvorio.Client.Modules.Salary.EmployeePositionAdmin.EmployeesComponent;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Interfaces.ComponentState;
import com.zalvorio.Client.Modules.Salary.SalaryPlanDataModel;
import com.zalvorio.Client.Modules.Salary.SalaryPlanTableModel;
import com.zalvorio.Client.UIComponents.ComboBox.ElementItemComboDisplay;
import com.zalvorio.Client.UIComponents.ComboBox.MultiSegmentComboBoxRenderer;
import com.zalvorio.Client.UIComponents.ComboBox.SearchableComboBox;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Misc.LocalString;
import com.zalvorio.Client.UIComponents.Table.Editors.BaseTableTextField;
import com.zalvorio.Client.UIComponents.Table.Editors.BaseTextFieldCellEditor;
import com.zalvorio.Client.UIComponents.Table.Editors.DatePickerCellEditorPanel;
import com.zalvorio.Client.UIComponents.Table.Editors.DialogCellEditor;
import com.zalvorio.Client.UIComponents.Table.Renderers.BaseTextFieldCellRenderer;
import com.zalvorio.Client.UIComponents.Table.Renderers.CheckBoxCellRenderer;
import com.zalvorio.Client.UIComponents.Table.Renderers.RowLockCellRenderer;
import com.zalvorio.Client.UIComponents.Text.DecimalField;
import com.zalvorio.Client.Utilities.CommonUtilitiesClient;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.Employee;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanElementItem;
import com.zalvorio.ClientServer.Interfaces.Lockable;

import java.awt.Component;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class EmployeesTableModel extends SalaryPlanTableModel
{
	/** Creates a new instance of EmployeesTableModel */
	public EmployeesTableModel(Application application,
			SalaryPlanDataModel dm, ComponentState componentState)
	{
		super(application, dm, componentState);

	}

	/**
	 * Does not fire a table change; the new department affects later calls to getRowObject,
	 * getPopulatedRowCount and the access checks.
	 */
	public void setDepartment(SalaryPlanElementItem department)
	{
		this.department = department;
	}

	public SalaryPlanElementItem getDepartment()
	{
		return department;
	}

	public TableCellEditor getColumnEditor(int col)
	{
		switch (col)
		{
		// The combo starts empty; its items are rebuilt each time editing starts, so it reflects
		// the data model's current department list.
		case 3: {
			SearchableComboBox departmentCombo = ComponentFactory
					.createFixedSizeComboBox(10, 10, new Vector());

			// The segmented renderer is attached only when the department element's max length is
			// at most 10; otherwise the combo keeps its own renderer.
			if (dm.getElementMapping().getDepartment().getMaxLength() <= 10)
			{
				MultiSegmentComboBoxRenderer comboRenderer = new MultiSegmentComboBoxRenderer(
						getApplication(), new int[2], departmentCombo);

				departmentCombo.setRenderer(comboRenderer);
			}
			return new DefaultCellEditor(departmentCombo) {
				@SuppressWarnings("unchecked")
				public Component getTableCellEditorComponent(JTable table,
						Object value, boolean isSelected, int row, int column)
				{
					int[] widths = ElementItemComboDisplay
							.getCellWidthsElementItems(getApplication(),
									dm.getElementMapping().getDepartment());

					Vector<SalaryPlanElementItemComboDisplay> itemsDisplay = new Vector<SalaryPlanElementItemComboDisplay>();
					// Every item offered comes from the data model's ranged-department query
					// called with (false, 4), and each gets the cell widths computed just above.
					for (SalaryPlanElementItem item : dm
							.getRangedDepartmentsWithAccess(false, 4))
					{
						SalaryPlanElementItemComboDisplay cd = new SalaryPlanElementItemComboDisplay(
								getApplication(), item);
						cd.setWidths(widths);
						itemsDisplay.add(cd);
					}
					// The super call returns the combo this editor wraps; its items are replaced
					// and the value is set again, so the combo shows the cell's department against
					// the fresh list.
					SearchableComboBox comboBox = (SearchableComboBox) super
							.getTableCellEditorComponent(table, value,
									isSelected, row, column);
					comboBox.setVector(itemsDisplay);
					delegate.setValue(value);
					return comboBox;

				}
			};

		}
		case 4: {
			// Max FTE accepts 0.0 to 9999.9999 with four decimals, the same field settings the
			// renderer uses, so editing and display agree.
			DecimalField df = new DecimalField(0.0, 15, new DecimalFormat(
					"###0.0000;"), 0.0, 9999.9999);
			BaseTableTextField btftf = new BaseTableTextField(
					getApplication(), getBaseTable(), df);
			return new BaseTextFieldCellEditor(getApplication(),
					getBaseTable(), btftf);
		}
		case 5:
		case 6: {
			DatePickerCellEditorPanel panel = new DatePickerCellEditorPanel(
					getApplication());
			DialogCellEditor dlg = new DialogCellEditor(getApplication(),
					panel);
			// A double click is needed to open the date dialog, so a single click only selects the
			// cell.
			dlg.setClickCountToStart(2);
			return dlg;
		}
		case 7: {
			// The status keys put in these LocalStrings are what setValueAt stores through getKey.
			Vector<LocalString> statusList = new Vector<LocalString>();
			statusList
					.add(new LocalString("Hired", getApplication()));
			statusList.add(new LocalString("Unfilled", getApplication()));
			return new DefaultCellEditor(ComponentFactory
					.createFixedSizeComboBox(10, 10, statusList));

		}
		case 8: {
			JCheckBox cb = new JCheckBox();
			cb.setHorizontalAlignment(SwingConstants.CENTER);
			return new DefaultCellEditor(cb);
		}
		default:
			return null;
		}
	}

	public TableCellRenderer getColumnRenderer(int col)
	{
		switch (col)
		{
		case 4: {
			DecimalField df = new DecimalField(0.0, 15, new DecimalFormat(
					"###0.0000;"), 0.0, 9999.9999);
			BaseTextFieldCellRenderer cr = new BaseTextFieldCellRenderer(
					getApplication(), df);
			cr.getLabel().setHorizontalAlignment(SwingConstants.RIGHT);
			return cr;
		}
		case 8:
			return new CheckBoxCellRenderer(getApplication());
		case 9:
			// Column 9 shows the lock holder that getValueAt returns for rows locked elsewhere.
			return new RowLockCellRenderer(getApplication());
		}
		return null;
	}

	public boolean isCellEditable(int rowIndex, int colIndex)
	{
		// An access level below 4 makes the whole table read-only. Row insert and delete need a
		// level strictly above 4, so at level 4 cells can be edited but rows cannot be added or
		// removed.
		if (dm.getAccess(department) < 4)
		{
			return false;
		}

		// A row locked by another session stays read-only even for users with enough access.
		if (CommonUtilitiesClient.isObjectLockedByAnotherSession(
				getApplication(), (Lockable) getRowObject(rowIndex)))
		{
			return false;
		}
		
		// Row lock column
		if (colIndex == 9)
		{
			return false;
		}

		return super.isCellEditable(rowIndex, colIndex);
	}

	public int getColumnCount()
	{
		return 10;
	}

	public int getPreferredColumnWidth(int columnIndex)
	{
		switch (columnIndex)
		{
		case 0:
			return 70; // "Employee\nID"
		case 1:
			return 60; // "First\nName"
		case 2:
			return 100; // "Last\nName"
		case 3:
			return 150; // "Home\nDept."
		case 4:
			return 50; // "Max.\nFTE"
		case 5:
			return 70; // "Hire\nDate"
		case 6:
			return 70; // "Termination\nDate"
		case 7:
			return 50; // "Status"
		case 8:
			return 30; // "Incl.\nFTE"
		case 9:
			return 24; // Row Lock Column
		default:
			return -1;
		}
	}

	/**
	 * Column 9 has no case and returns null, so the lock column has no header text.
	 */
	public String getColumnName(int columnIndex)
	{
		switch (columnIndex)
		{
		case 0:
			return getApplication().getLocalName("Employee\nID");
		case 1:
			return getApplication().getLocalName("First\nName");
		case 2:
			return getApplication().getLocalName("Last\nName");
		case 3:
			return getApplication().getLocalName("Home\nDept.");
		case 4:
			return getApplication().getLocalName("Max.\nFTE");
		case 5:
			return getApplication().getLocalName("Hire\nDate");
		case 6:
			return getApplication().getLocalName("Termination\nDate");
		case 7:
			return getApplication().getLocalName("Status");
		case 8:
			return getApplication().getLocalName("Incl.\nFTE");
		}
		return null;
	}

	public int getPopulatedRowCount()
	{
		// The count covers the whole employee list in the data model, not only the set department;
		// a null department gives zero rows.
		return (department != null) ? dm.getEmployees().size() : 0;
	}

	public Object getValueAt(int rowIndex, int columnIndex)
	{
		Employee employee = (Employee) getRowObject(rowIndex);
		if (employee == null)
		{
			return null;
		}

		switch (columnIndex)
		{
		case 0:
			return employee.getEmployeeId();
		case 1:
			return employee.getFirstName();
		case 2:
			return employee.getLastName();
		case 3:
			// A new wrapper is built on every call; setValueAt compares it with equals to skip
			// selections that did not change.
			return new SalaryPlanElementItemComboDisplay(
					
					getApplication(), employee.getHomeDept());
		case 4:
			return employee.getMaxFTE();
		case 5:
			// The date is returned as a MEDIUM-style string, while setValueAt casts incoming
			// values for columns 5 and 6 to Date.
			return DateFormat.getDateInstance(DateFormat.MEDIUM,
					getApplication().getLocaleManager().getLocale()).format(
					employee.getHireDate());
		case 6:
			return DateFormat.getDateInstance(DateFormat.MEDIUM,
					getApplication().getLocaleManager().getLocale()).format(
					employee.getTerminationDate());
		case 7:
			return new LocalString(employee.getStatus(), getApplication());
		case 8:
			return employee.isIncludeFTE();
		case 9: {
			// The user name appears only when another session holds the lock; the current
			// session's own lock shows as null.
			if (employee.isLocked()
					&& !employee.isLockedBy(getApplication().getSessionManager().getSession()))
			{
				return employee.whoHasLock().getUser().toString();
			}
			return null;
		}
		default:
			return null;
		}
	}

	public void setValueAt(Object aValue, int rowIndex, int columnIndex)
	{
		Employee employee = (Employee) getRowObject(rowIndex);
		if (employee == null || aValue == null)
		{
			return;
		}
		switch (columnIndex)
		{
		case 0: {
			// The ID is set before the check because isEmployeeExisting examines the employee
			// itself. On a duplicate the ID is reset to "" and the method returns before any dirty
			// flag is set.
			employee.setEmployeeId(aValue.toString());
			if (dm.isEmployeeExisting(dm.getSelectedYear(),
					dm.getSelectedVersion(), employee))
			{
				getApplication().Msg("Duplicate Employee");
				employee.setEmployeeId("");
				return;
			}
			else
			{
				componentState.rowObjectChanged(employee);
			}
		}
			break;
		case 1:
			employee.setFirstName(aValue.toString());
			break;
		case 2:
			employee.setLastName(aValue.toString());
			break;
		case 3: {
			// Choosing the department already shown returns early, so no dirty flags are raised.
			if (getValueAt(rowIndex, columnIndex).equals(aValue))
			{
				return;
			}
			SalaryPlanElementItem item = ((SalaryPlanElementItemComboDisplay) aValue)
					.getSalaryPlanElementItem();
			employee.setHomeDept(item);
		}
			break;
		case 4:
			// The value is parsed from its string form; a non-numeric string throws
			// NumberFormatException.
			employee.setMaxFTE(Double.parseDouble(aValue.toString()));
			break;
		case 5:
			employee.setHireDate((Date) aValue);
			break;
		case 6:
			employee.setTerminationDate((Date) aValue);
			break;
		case 7: {
			if (getValueAt(rowIndex, columnIndex).equals(aValue))
			{
				return;
			}
			employee.setStatus(((LocalString) aValue).getKey());
		}
			break;
		case 8:
			employee.setIncludeFTE((Boolean) aValue);
			break;
		}
		// Every column whose case ends in break reaches these flags, and so does column 9, which
		// has no case.
		employee.setChanged(true);
		dm.setEmployeeDirty(true);
		componentState.setDirty(true);
	}

	public void rowSelectionChanged(Object ro, int row)
	{
		// A null or non-Employee selection clears the component's current row object, and the
		// superclass is told only about employee selections.
		if (ro != null && ro instanceof Employee)
		{
			componentState.rowObjectChanged(ro);
			super.rowSelectionChanged(ro, row);
		}
		else
		{
			componentState.rowObjectChanged(null);
		}
	}

	public boolean canInsertRowAbove(int row)
	{
		// Changing rows needs both the update lock and an access level above 4.
		if (!isLockedForUpdate())
		{
			return false;
		}
		if (dm.getAccess(department) <= 4)
		{
			return false;
		}
		return super.canInsertRowAbove(row);
	}

	public boolean canInsertRowBelow(int row)
	{
		if (!isLockedForUpdate())
		{
			return false;
		}
		if (dm.getAccess(department) <= 4)
		{
			return false;
		}
		return super.canInsertRowBelow(row);
	}

	public boolean canDeleteRow(int row)
	{
		if (!isLockedForUpdate())
		{
			return false;
		}
		if (dm.getAccess(department) <= 4)
		{
			return false;
		}
		Employee p = (Employee) getRowObject(row);

		// A row can be deleted only if it exists and is not locked by another session.
		if (p != null
				&& !CommonUtilitiesClient.isObjectLockedByAnotherSession(
						getApplication(), p))
		{
			return super.canDeleteRow(row);
		}
		return false;
	}

	public boolean shouldAppend(int row, int col)
	{
		if (!isLockedForUpdate())
		{
			return false;
		}
		if (dm.getAccess(department) <= 4)
		{
			return false;
		}
		return super.shouldAppend(row, col);
	}

	public void insertRowAbove(int row)
	{
		// Only the component state is marked dirty here; the data model's employee flag is set
		// later, by setValueAt or deleteRow.
		dm.getEmployees().insertElementAt(createEmployee(), row);
		componentState.setDirty(true);
		fireTableDataChanged();
	}

	public void insertRowBelow(int row)
	{
		// Inserting below row 2 inserts at index 3, which is just above the old row 3.
		insertRowAbove(row + 1);
	}

	public void deleteRow(int row, boolean warning)
	{
		Employee employee = (Employee) getRowObject(row);
		if (employee == null)
		{
			return;
		}
		// The ID is trimmed, so a row with a whitespace-only ID is deleted without asking.
		if (employee.getEmployeeId().trim().length() > 0 && warning)
		{
			int ret = JOptionPane.showConfirmDialog(getApplication().getFrame(), getApplication().getLocalName("Are you sure you want to delete")
					+ "\n" + employee.getEmployeeId() + getApplication().getLocalName("?"), getApplication().getLocalName("Warning"),
					JOptionPane.YES_NO_OPTION);
			if (ret != JOptionPane.YES_OPTION)
			{
				return;
			}
		}
		dm.getEmployees().removeElementAt(row);
		// Only rows that have an ID and were deleted with warning are queued for deletion and
		// flagged dirty; the others are removed from the list only.
		if (employee.getEmployeeId().trim().length() > 0 && warning)
		{
			dm.getEmployeeDeletes().add(employee);
			dm.setEmployeeDirty(true);
			componentState.setDirty(true);
		}
		fireTableDataChanged();
	}

	public void appendRow(int row)
	{
		// Unlike insertRowAbove, appending does not fire a table change event.
		dm.getEmployees().addElement(createEmployee());
		componentState.setDirty(true);
	}

	public Object getRowObject(int rowNo)
	{
		if (department == null || rowNo < 0 || rowNo >= dm.getEmployees().size())
		{
			return null;
		}
		return dm.getEmployees().get(rowNo);
	}

	private Employee createEmployee()
	{
		// The five empty strings fill the five Other Info rows shown by
		// OtherInformationTableModel.
		String[] extraInfo = { "", "", "", "", "" };
		Calendar c = Calendar.getInstance();
		// Month 11 is December, so termination defaults to 31 December 2099; the time of day stays
		// at the current time. Hire date is now, max FTE is 1.0 and the home department is the
		// current one.
		c.set(2099, 11, 31);
		Employee employee = new Employee(dm.getSelectedYear(), dm
				.getSelectedVersion(), "", "", "", department, 1.0,
				new Date(), c.getTime(), "", null, extraInfo, "Hired");

		return employee;
	}

	private SalaryPlanElementItem department;
}
