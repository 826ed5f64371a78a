/*
 * Table model for the periods of one PayCycle, with five columns: name, last work day, pay day,
 * budget period and work-day count. The date columns open a date picker dialog, the budget column
 * uses a month combo box, and the count column opens a DateSelectorCellEditorPanel dialog. This
 * model is registered as that dialog's listener and loads the row's period into the panel in
 * beforeDialog. Accepted edits set dirty flags on the pay cycle, the data model and the component
 * state. Structural row changes are refused when the year version access level is 4 or less, or
 * when the model is not locked for update. setPayCycle must be called before any rows appear.
 */
package com.zalvorio.Client.Modules.Salary.ModelAdmin.PayCyclesComponent;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Interfaces.ComponentState;
import com.zalvorio.Client.Modules.Salary.SalaryPlanDataModel;
import com.zalvorio.Client.Modules.Salary.SalaryPlanTableModel;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Table.Editors.DatePickerCellEditorPanel;
import com.zalvorio.Client.UIComponents.Table.Editors.DialogCellEditor;
import com.zalvorio.Client.UIComponents.Table.Editors.DialogCellEditorListener;
import com.zalvorio.Client.UIComponents.Table.Renderers.BaseTextFieldCellRenderer;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.PayCycle;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.PayCyclePeriod;
import com.zalvorio.ClientServer.Utilities.CommonLists;

import java.text.DateFormat;
import java.util.Date;

import javax.swing.DefaultCellEditor;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class PayCyclePeriodsTableModel
extends SalaryPlanTableModel
implements DialogCellEditorListener {
	private PayCycle payCycle;
	/**
	 * Holds the panel created by the most recent getColumnEditor(4) call; beforeDialog depends on
	 * it, so that editor must already have been built.
	 */
	private DateSelectorCellEditorPanel dateSelectorPanel;

	public PayCyclePeriodsTableModel(Application application, SalaryPlanDataModel dm, ComponentState componentState) {
		super(application, dm, componentState);
	}
	
	public void setPayCycle(PayCycle payCycle) {
		this.payCycle = payCycle;
	}

	@Override
	public TableCellEditor getColumnEditor(int col) {
		DatePickerCellEditorPanel panel;
		DialogCellEditor dlg;
		// Each call builds a new editor. Columns 0 and 5 or higher get null here. Both dialog
		// editors open their dialog on the first click.
		switch (col) {
		case 1:
		case 2: // Date picker
			panel = new DatePickerCellEditorPanel(getApplication());
			dlg = new DialogCellEditor(getApplication(), panel);
			dlg.setClickCountToStart(1);
			dlg.setInvokeDialogImmediately(true);
			return dlg;
		case 3: // Period selector
			return new DefaultCellEditor(ComponentFactory
					.createFixedSizeComboBox(10, 10, CommonLists.getMonthsList()));
		case 4:
			// Date selector
			dateSelectorPanel = new DateSelectorCellEditorPanel(getApplication());
			dlg = new DialogCellEditor(getApplication(), dateSelectorPanel);
			dlg.addListener(this);
			dlg.setClickCountToStart(1);
			dlg.setInvokeDialogImmediately(true);
			return dlg;
		}
		return null;
		
	}

	public TableCellRenderer getColumnRenderer(int col) {
		// Only the work-day count column gets a custom renderer, and its text is right-aligned.
		switch (col) {
		case 4: // Number of work days
			BaseTextFieldCellRenderer cr = new BaseTextFieldCellRenderer(getApplication());
			cr.getLabel().setHorizontalAlignment(SwingConstants.RIGHT);
			return cr;
		default:
			return null;
		}
	}

	/**
	 * @see javax.swing.table.AbstractTableModel#isCellEditable(int, int)
	 */
	@Override
	public boolean isCellEditable(int rowIndex, int colIndex) {
		// The period name stays read-only at access level 4 or below; every other case is left to
		// the superclass.
		if (colIndex == 0 && dm.getSelectedYearVersionAccess() <= 4)
			return false;

		return super.isCellEditable(rowIndex, colIndex);
	}

	/**
	 * @see javax.swing.table.TableModel#getColumnCount()
	 */
	public int getColumnCount() {
		return 5;
	}

	/**
	 * return preferred column width in pixels
	 */
	public int getPreferredColumnWidth(int columnIndex) {
		switch (columnIndex) {
		case 0:
			return 100;
		case 1:
			return 120;
		case 2:
			return 120;
		case 3:
			return 90;
		case 4:
			return 70;
		default:
			return -1;
		}
	}

	/**
	 * @see javax.swing.table.TableModel#getColumnName(int)
	 */
	public String getColumnName(int columnIndex) {
		switch (columnIndex) {
			case 0 :
				return getApplication().getLocalName("Period Name");
			case 1 :
				return getApplication().getLocalName("Last Work\nDay");
			case 2 :
				return getApplication().getLocalName("Pay Day");
			case 3 :
				return getApplication().getLocalName("Budget\nPeriod");
			case 4 :
				return getApplication().getLocalName("No. Work\nDays");
			default :
				return null;
		}
	}

	/**
	 * @see com.zalvorio.Client.Modules.Salary.SalaryPlanTableModel#getPopulatedRowCount()
	 */
	public int getPopulatedRowCount() {
		// With no pay cycle set, the table has no populated rows.
		return payCycle == null ? 0 : payCycle.getPayCyclePeriods().size();
	}
	
	/**
	 * @see javax.swing.table.TableModel#getValueAt(int, int)
	 */
	public Object getValueAt(int rowIndex, int columnIndex) {
		PayCyclePeriod periodCyclePeriod = (PayCyclePeriod)getRowObject(rowIndex);
		if (periodCyclePeriod == null) {
			return null;
		}

		switch (columnIndex) {
			case 0 :
				return periodCyclePeriod.getPeriodDescription();
			case 1 :
				// The dates are returned as locale-formatted MEDIUM strings, while setValueAt
				// expects Date objects from the date picker.
				return
					DateFormat.getDateInstance(
						DateFormat.MEDIUM,
						getApplication().getLocaleManager().getLocale()
					).format(periodCyclePeriod.getLastWorkDay());
			case 2 :
				return
					DateFormat.getDateInstance(
						DateFormat.MEDIUM,
						getApplication().getLocaleManager().getLocale()
					).format(periodCyclePeriod.getPayDay());
			case 3 :
				// The stored budget period is shown through the localized name lookup.
				return getApplication().getLocalName(periodCyclePeriod.getBudgetPeriod());
			case 4 :
				return periodCyclePeriod.getNoWorkDays();
			default :
				return null;
		}
	}

	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		PayCyclePeriod periodCyclePeriod = (PayCyclePeriod)getRowObject(rowIndex);
		// A null value is ignored, so a cell cannot be cleared through this method.
		if (periodCyclePeriod == null || aValue == null) {
			return;
		}
		switch (columnIndex) {
			case 0 :
				periodCyclePeriod.setPeriodDescription(
						(String) aValue);
				break;
			case 1 :
				// Last work day
				periodCyclePeriod.setLastWorkDay(
					(Date) aValue);
				break;
			case 2 :
				// Pay date
				periodCyclePeriod.setPayDay((Date)aValue);
				break;
			case 3 :
				// Budget Period
				if(getValueAt(rowIndex, columnIndex)
						.equals(
								getApplication().getLocalName(aValue.toString())))
					return; // No change
				
				periodCyclePeriod.setBudgetPeriod((String)aValue);
				break;
			case 4 :
				// No work days
				periodCyclePeriod.setNoWorkDays(
					((Integer) aValue).intValue());
				break;
			default :
				break;
		}

		// This line is reached only when a pay cycle is set, because getRowObject returns null
		// otherwise. Every accepted edit, in any column, marks all three levels dirty.
		payCycle.setPayCyclePeriodsChanged(true);
		dm.setPayCyclesDirty(true);
		componentState.setDirty(true);
	}

	/**
	 * @see com.zalvorio.Client.Modules.Salary.SalaryPlanTableModel#canInsertRowAbove(int)
	 */
	public boolean canInsertRowAbove(int row) {
		// The same two checks guard every structural change below: refuse at access level 4 or
		// below, refuse when not locked for update, and otherwise defer to the superclass.
		if (dm.getSelectedYearVersionAccess() <= 4)
			return false;
		
		if (!isLockedForUpdate()) {
			return false;
		}
		return super.canInsertRowAbove(row);
	}
	
	/**
	 * @see com.zalvorio.Client.Modules.Salary.SalaryPlanTableModel#canInsertRowBelow(int)
	 */
	public boolean canInsertRowBelow(int row) {
		// Same access and lock checks as canInsertRowAbove.
		if (dm.getSelectedYearVersionAccess() <= 4)
			return false;

		if (!isLockedForUpdate()) {
			return false;
		}
		return super.canInsertRowBelow(row);
	}

	/**
	 * @see com.zalvorio.Client.Modules.Salary.SalaryPlanTableModel#canDeleteRow(int)
	 */
	public boolean canDeleteRow(int row) {
		// Same access and lock checks as canInsertRowAbove.
		if (dm.getSelectedYearVersionAccess() <= 4)
			return false;

		if (!isLockedForUpdate()) {
			return false;
		}
		return super.canDeleteRow(row);
	}

	/**
	 * @see com.zalvorio.Client.Modules.Salary.SalaryPlanTableModel#shouldAppend(int, int)
	 */
	public boolean shouldAppend(int row, int col) {
		// Same access and lock checks as canInsertRowAbove.
		if (dm.getSelectedYearVersionAccess() <= 4)
			return false;

		if (!isLockedForUpdate()) {
			return false;
		}
		return super.shouldAppend(row, col);
	}

	public void insertRowAbove(int row) {
		// Inserts a blank period at the given index. No dirty flags are set here.
		payCycle.getPayCyclePeriods().insertElementAt(createPayCyclePeriod() , row);
		fireTableDataChanged();
	}
	
	/**
	 * @see com.zalvorio.Client.Modules.Salary.SalaryPlanTableModel#insertRowBelow(int)
	 */
	public void insertRowBelow(int row) {
		// Example: a call with row 2 inserts the new period at index 3.
		insertRowAbove(row + 1);
	}

	/**
	 * @see com.zalvorio.Client.Modules.Salary.SalaryPlanTableModel#deleteRow(int, boolean)
	 */
	public void deleteRow(int row, boolean warning) {
		PayCyclePeriod periodCyclePeriod = (PayCyclePeriod)getRowObject(row);
		if (payCycle == null || periodCyclePeriod == null) {
			return;
		}
		// Confirmation is asked only for a named period when warning is true. New periods have an
		// empty description, so they are deleted without asking.
		if (
			periodCyclePeriod.getPeriodDescription().trim().length() > 0
			&& warning) {
			int ret =
				JOptionPane.showConfirmDialog(
					getApplication().getFrame(),
					getApplication().getLocalName("Are you sure you want to delete") //$NON-NLS-1$
					+ "\n" //$NON-NLS-1$
					+ periodCyclePeriod.getPeriodDescription()
					+ getApplication().getLocalName("?"), //$NON-NLS-1$
					getApplication().getLocalName("Warning"), JOptionPane.YES_NO_OPTION //$NON-NLS-1$
					);
			// Zero is YES_OPTION, so No or closing the dialog keeps the row.
			if (ret != 0) {
				return;
			}
		}

		payCycle.getPayCyclePeriods().removeElementAt(row);
		// A delete without warning removes the row but leaves every dirty flag unchanged.
		if (warning) {
			payCycle.setPayCyclePeriodsChanged(true);
			dm.setPayCyclesDirty(true);
			componentState.setDirty(true);
		}
		fireTableDataChanged();
	}

	/**
	 * @see com.zalvorio.Client.Modules.Salary.SalaryPlanTableModel#appendRow(int)
	 */
	public void appendRow(int row) {
		if (payCycle == null) {
			return;
		}
		// Adds at the end, whatever the row argument, without firing a table change or setting
		// dirty flags.
		payCycle.getPayCyclePeriods().addElement(createPayCyclePeriod());
	}

	/**
	 * @see com.zalvorio.Client.Modules.Salary.SalaryPlanTableModel#getRowObject(int)
	 */
	public Object getRowObject(int rowNo) {
		if (rowNo >= 0
			&& payCycle != null
			&& rowNo < payCycle.getPayCyclePeriods().size()) {
			return payCycle.getPayCyclePeriods().get(rowNo);
		}
		return null;
	}

	private PayCyclePeriod createPayCyclePeriod() {
		// A new period has an empty name, the current time as both last work day and pay day, an
		// undefined budget period and zero work days.
		PayCyclePeriod payCyclePeriod = new PayCyclePeriod("", new Date(), new Date(), "<Undefined>", 0);
		return payCyclePeriod;
	}
	
	@Override
	public void rowSelectionChanged(Object ro, int row) {
		super.rowSelectionChanged(ro, row);
	}

	@Override
	public Object beforeDialog(Object data, int row, int col) {
		// Loads the row's period into the panel, which clones its work days, and passes the same
		// period on as the dialog's data.
		dateSelectorPanel.setPayCyclePeriod((PayCyclePeriod)getRowObject(row));
		return getRowObject(row);
	}

	@Override
	public void endDialog(Object data) {
		// No change
	}

	@Override
	public void cancelDialog(Object data) {
		// No change
	}
}
