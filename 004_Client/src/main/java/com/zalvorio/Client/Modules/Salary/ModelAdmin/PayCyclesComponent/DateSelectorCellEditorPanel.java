/*
 * Lets the user edit the list of work days for one pay cycle period, with a calendar on the left
 * and a table of the chosen days on the right. setPayCyclePeriod clones the period's work days
 * into the local workDays vector, and the table model displays that vector. Clicking a calendar
 * day adds it, the remove button deletes the selected row, and the two roll buttons shift every
 * listed day by one day. All of these edits act only on the clones until updateData copies the
 * list and its size back into the period, which getData then reports. setData and getData do
 * nothing useful until setPayCyclePeriod has been called.
 */
package com.zalvorio.Client.Modules.Salary.ModelAdmin.PayCyclesComponent;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Dialogs.StdDialog;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.Client.UIComponents.Table.Editors.DialogCellEditorListener;
import com.zalvorio.Client.UIComponents.Table.Editors.DialogCellEditorPanel;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.PayCyclePeriod;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.PayCyclePeriodWorkDay;
import com.zalvorio.ClientServer.Utilities.SpringUtilities;
import com.toedter.calendar.JCalendar;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SpringLayout;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class DateSelectorCellEditorPanel
extends DialogCellEditorPanel
implements ActionListener, ListSelectionListener, DialogCellEditorListener {
	private EditorCalendar calendar;
	/**
	 * Working copy shared by the calendar subclass, the button actions and the table model, which
	 * receives this same vector through setWorkDays.
	 */
	protected Vector<PayCyclePeriodWorkDay> workDays = new Vector<PayCyclePeriodWorkDay>();
	private PayCyclePeriod payCyclePeriod;
	protected WorkDaysTableModel workDaysTableModel;
	protected JButton removeButton;
	protected String periodName = " ";
	protected JButton incrementButton;
	protected JButton decrementButton;

	public DateSelectorCellEditorPanel(Application application) {
		super(application);
		initialize();
	}

	private void initialize() {
		calendar = new EditorCalendar(0);
		calendar.setLocale(getApplication().getLocaleManager().getLocale());
		removeButton = ComponentFactory.createFixedSizeButton("<< "
				+ getApplication().getLocalName("Remove"), null, 90, 20);
		removeButton.setToolTipText(getApplication().getLocalName(
		"Remove day from workday list"));
		removeButton.addActionListener(this);
		incrementButton = ComponentFactory.createFixedSizeButton(
				getApplication().getLocalName("Dates") + " >>", null, 80, 20);
		incrementButton.setToolTipText(getApplication().getLocalName(
		"Roll dates forward"));
		incrementButton.addActionListener(this);
		decrementButton = ComponentFactory.createFixedSizeButton("<< "
				+ getApplication().getLocalName("Dates"), null, 80, 20);
		decrementButton.setToolTipText(getApplication().getLocalName(
		"Roll dates back"));
		decrementButton.addActionListener(this);
		JPanel headerPanel = new JPanel(new SpringLayout());
		headerPanel.add(removeButton);
		headerPanel.add(incrementButton);
		headerPanel.add(decrementButton);
		SpringUtilities.makeCompactGrid(headerPanel, 1, 3, 0, 0, 5, 0);

		// Create the table
		workDaysTableModel = new WorkDaysTableModel(getApplication());
		BaseTable workDaysTable = new BaseTable(workDaysTableModel);
		workDaysTable.setRowHeight(20);
		workDaysTable.setHeaderHeight(40);
		// The viewport height is the calendar's preferred height less 20 pixels, which is the
		// height of the button row placed above the table.
		workDaysTable.setPreferredScrollableViewportSize(new Dimension(250,
				calendar.getPreferredSize().height - 20));
		// Keeps the remove button's enabled state in step with whether a table row is selected.
		workDaysTable.getSelectionModel().addListSelectionListener(this);
		JPanel tablePanel = new JPanel(new BorderLayout());
		tablePanel.add(new JScrollPane(workDaysTable), BorderLayout.CENTER);
		tablePanel.add(headerPanel, BorderLayout.NORTH);
		setLayout(new BorderLayout());
		add(calendar, BorderLayout.WEST);
		add(tablePanel, BorderLayout.EAST);
	}

	// *******************************************************************************************
	// Interface implementations
	// *******************************************************************************************
	// DialogCellEditorPanel
	public void setData(Object data) {
		// The data argument is ignored. The calendar is moved to the period's last work day while
		// selections are off, so this programmatic move does not add that day to the list.
		if (payCyclePeriod == null) {
			return;
		}
		calendar.setAllowSelections(false);
		calendar.setDate(payCyclePeriod.getLastWorkDay());
		calendar.setAllowSelections(true);
	}

	public Object getData() {
		if (payCyclePeriod == null) {
			return null;
		}
		// The period's count changes only in updateData, so edits made since the last updateData
		// are not reflected here.
		return payCyclePeriod.getNoWorkDays();
	}

	public void updateData() {
		// Requires setPayCyclePeriod to have run. After this call the period holds the same clone
		// objects as workDays, so a later roll would change the period's days directly.
		payCyclePeriod.getPayCyclePeriodWorkDays().clear();
		payCyclePeriod.getPayCyclePeriodWorkDays().addAll(workDays);
		payCyclePeriod.setNoWorkDays(workDays.size());
	}

	public String toString() {
		return payCyclePeriod == null
		? "" : String.valueOf(payCyclePeriod.getNoWorkDays());
	}

	public String getToolTip() {
		return getApplication().getLocalName("Define Work Days");
	}

	/**
	 * 
	 * @see com.zalvorio.Client.UIComponents.Table.Editors.DialogCellEditorPanel#setDialog(com.zalvorio.Client.UIComponents.Dialogs.StdDialog)
	 */
	public void setDialog(StdDialog dlg) {
		super.setDialog(dlg);
		// The parent class sets the dialog up first; the dialog is then given normal window
		// decorations.
		dlg.setUndecorated(false);
	}

	public JCalendar getCalendar() {
		return calendar;
	}

	/**
	 * JCalendar subclass that turns a change of the selected day into a new entry in workDays.
	 */
	private class EditorCalendar extends JCalendar {
		private boolean allowSelections = true;

		public EditorCalendar(int style) {
			super(true);
		}

		public void setAllowSelections(boolean state) {
			allowSelections = state;
		}

		public void propertyChange(PropertyChangeEvent evt) {
			// The parent handles the event first, so the calendar's internal date is already
			// updated when it is read below.
			super.propertyChange(evt);

			if (!allowSelections) {
				return;
			}
			// This getCalendar is JCalendar's own java.util.Calendar accessor, not the outer
			// getCalendar method.
			if (getCalendar() == null) {
				return;
			}
			if (evt.getPropertyName().equals("day")) { //$NON-NLS-1$
				Date dt = getCalendar().getTime();
				PayCyclePeriodWorkDay wd = new PayCyclePeriodWorkDay(dt, Boolean.TRUE);
				// Duplicates are detected with the work day's equals. Clicking a day that is
				// already listed changes nothing, so the only way to remove a day is the remove
				// button.
				int index = workDays.indexOf(wd);
				if (index < 0) {
					// Selecting
					workDays.addElement(wd);
					// Keeps the list in the work day's natural order after each insertion.
					Collections.sort(workDays);
					// The calendar is built and localized before the table model exists, so day
					// events can arrive while the model is still null.
					if (workDaysTableModel != null) {
						workDaysTableModel.fireTableDataChanged();
					}
				}
			}
		}
	}

	// ActionListener
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == removeButton) {
			removeDay();
		}
		if (e.getSource() == incrementButton) {
			rollDates(true);
		}
		if (e.getSource() == decrementButton) {
			rollDates(false);
		}
	}

	// ListSelectionListener
	public void valueChanged(ListSelectionEvent e) {
		// Ignores intermediate events while a drag selection is still changing.
		if (e.getValueIsAdjusting()) {
			return;
		}
		if (e.getSource() == workDaysTableModel.getBaseTable()
				.getSelectionModel()) {
			// Work day table selection
			ListSelectionModel lsm = (ListSelectionModel) e.getSource();
			removeButton.setEnabled(!lsm.isSelectionEmpty());
		}
	}

	// *****************************************************************
	// Button actions
	// *****************************************************************
	private void removeDay() {
		int row = workDaysTableModel.getSelectedRow();
		// Example of the reselection below: with three days, removing row 2 leaves a size of 2.
		// Row 2 is then out of range, so the selection moves to row 1 and stays on the last
		// remaining day.
		if (row < 0 || row >= workDays.size()) {
			return; // No selection or selection exceed record size
		}

		workDays.removeElementAt(row);
		workDaysTableModel.fireTableDataChanged();
		if (workDays.size() <= 0) {
			return;
		}
		if (row < workDays.size()) {
			workDaysTableModel.getBaseTable().setRowSelectionInterval(row, row);
		}
		else {
			workDaysTableModel.getBaseTable().setRowSelectionInterval(row - 1,
					row - 1);
		}
	}

	private void rollDates(boolean foreward) {
		// Every day is shifted by the same amount, so the sorted order is kept without re-sorting.
		// Calendar.add carries across month and year ends, for example 31 January plus one day
		// gives 1 February.
		for (PayCyclePeriodWorkDay workDay : workDays) {
			Calendar c = Calendar.getInstance();
			c.setTime(workDay.getDay());
			c.add(Calendar.DATE, foreward ? 1 : -1);
			workDay.setDay(c.getTime());
		}
		workDaysTableModel.fireTableDataChanged();
	}

	public void setPayCyclePeriod(PayCyclePeriod payCyclePeriod) {
		this.payCyclePeriod = payCyclePeriod;
		// The same vector is cleared and refilled, so a reference already held by the table model
		// stays valid. Cloning means a cancelled dialog leaves the period's own days untouched.
		workDays.clear();
		for (PayCyclePeriodWorkDay workDay : payCyclePeriod
				.getPayCyclePeriodWorkDays()) {
			workDays.add((PayCyclePeriodWorkDay) workDay.clone());
		}
		workDaysTableModel.setWorkDays(workDays);
	}
	
	// **************************************************************** 
	// DialogCellEditorListener methods
	// **************************************************************** 
	@Override
	public Object beforeDialog(Object data, int row, int col) {
		return data; // No change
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
