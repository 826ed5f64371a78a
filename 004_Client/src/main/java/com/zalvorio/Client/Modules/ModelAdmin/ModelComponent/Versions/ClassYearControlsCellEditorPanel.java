/*
 * Edits the per-year controls of one class within one version: which update methods are allowed,
 * and which functions and columns are locked. setData takes a ClassRelationshipDetails, copies its
 * version into clonedVersion and fills the year list. Selecting a year loads or creates that
 * year's VersionClassYear on the clone and mirrors it into three check-box lists. Each check-box
 * click in actionPerformed writes to that clone, and updateData replaces the real version's
 * VersionClassYear list with the clone's. Editing is switched on only when the details are marked
 * editable.
 */
package com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.Versions;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Dialogs.StdDialog;
import com.zalvorio.Client.UIComponents.List.ScrollableCheckBoxList;
import com.zalvorio.Client.UIComponents.Misc.LocalId;
import com.zalvorio.Client.UIComponents.Table.Editors.DialogCellEditorPanel;
import com.zalvorio.Client.Utilities.CommonListsClient;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.VersionClassYear;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.VersionClassYearColumnLock;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.VersionClassYearFunctionLock;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.VersionSet;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Utilities.SpringUtilities;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SpringLayout;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ClassYearControlsCellEditorPanel extends DialogCellEditorPanel
		implements ActionListener, ListSelectionListener {

	private ClassRelationshipDetails classRelationshipDetails;
	/**
	 * Working copy built in setData; check-box edits and any VersionClassYear created while
	 * browsing years land here until updateData copies the list back.
	 */
	private Version clonedVersion;
	private Vector<Year> allYears = new Vector<Year>();
	private JList yearsList;
	private ScrollableCheckBoxList updateMethodsList;
	private ScrollableCheckBoxList functionsList;
	private ScrollableCheckBoxList columnsList;

	public ClassYearControlsCellEditorPanel(Application application) {
		super(application);
		setupPanel();
	}

	private void setupPanel() {

		setLayout(new SpringLayout());

		Dimension preferredPanelSize = new Dimension(100, 250);

		{
			JPanel yearsPanel = new JPanel();
			add(yearsPanel);
			yearsPanel.setBorder(ComponentFactory
					.createStandardTitledBorder(getApplication()
							.getLocalName("Years")));
			yearsList = new JList();
			yearsList.requestFocusInWindow();
			yearsList.setFont(Application.getStandardFont());
			yearsList.addListSelectionListener(this);
			JScrollPane yearsSP = new JScrollPane(yearsList);
			yearsSP.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
			ComponentFactory.createFixedSizeComponent(55, 220, yearsSP);
			yearsPanel.add(yearsSP);
		}
		{
			Box updateMethodsPanel = new Box(BoxLayout.Y_AXIS);
			add(updateMethodsPanel);
			updateMethodsPanel.setBorder(ComponentFactory
					.createStandardTitledBorder(getApplication()
							.getLocalName("Update Methods")));

			// the item ids match the list indexes used in actionPerformed
			Vector<LocalId> updateMethods = new Vector<LocalId>();
			for (int i = 0; i <= 3; i++) {
				// The -1 placeholder is replaced for every i from 0 to 3, so the list holds
				// exactly four entries with ids 0 to 3, in that order.
				LocalId cbLabel = new LocalId(getApplication(), -1, "");
				if (i == 0)
					cbLabel = new LocalId(getApplication(), 0, "Balances");
				if (i == 1)
					cbLabel = new LocalId(getApplication(), 1, "Line Items");
				if (i == 2)
					cbLabel = new LocalId(getApplication(), 2, "Journal Entries");
				if (i == 3)
					cbLabel = new LocalId(getApplication(), 3,
							"Track data changes");
				updateMethods.add(cbLabel);
			}
			updateMethodsList = new ScrollableCheckBoxList(updateMethods);
			updateMethodsList.addActionListener(this);
			ComponentFactory.createFixedSizeComponent(130, 110,
					updateMethodsList);
			updateMethodsPanel.add(updateMethodsList);
		}
		{
			JPanel functionLocksPanel = new JPanel();
			add(functionLocksPanel);
			functionLocksPanel.setBorder(ComponentFactory
					.createStandardTitledBorder(getApplication()
							.getLocalName("Functions")));

			// Items are LocalId objects; their ids are the function numbers stored in
			// VersionClassYearFunctionLock, both when a year is loaded and when a box is toggled.
			Vector<LocalId> fl = CommonListsClient
					.getFunctionsList(getApplication());
			functionsList = new ScrollableCheckBoxList(fl);
			functionsList.addActionListener(this);
			ComponentFactory.createFixedSizeComponent(150, 220, functionsList);
			functionLocksPanel.add(functionsList);

		}
		{
			JPanel columnLocksPanel = new JPanel();
			add(columnLocksPanel);
			columnLocksPanel.setBorder(ComponentFactory
					.createStandardTitledBorder(getApplication()
							.getLocalName("Columns")));

			// Starts empty and is refilled from the class's columns each time a year is selected.
			columnsList = new ScrollableCheckBoxList(new Vector<LocalId>());
			columnsList.addActionListener(this);
			ComponentFactory.createFixedSizeComponent(150, 220, columnsList);
			columnLocksPanel.add(columnsList);
		}
		// One row by four columns matches the four panels added above, in the order years, update
		// methods, functions, columns; adding or removing a panel means changing the column count.
		SpringUtilities.makeCompactGrid(this, 1, 4, // rows, cols
				0, 0, // initX, initY
				1, 1); // xPad, yPad

	}

	/**
	 * The dialog may be attached after setData has run, so the enabled state, including the OK
	 * button that setComponentStates skips while no dialog exists, is applied again here.
	 */
	public void setDialog(StdDialog dlg) {
		super.setDialog(dlg);
		setComponentStates();
	}

	private VersionSet getVersionSet() {
		if (classRelationshipDetails == null)
			return null;
		else
			return classRelationshipDetails.getVersionSet();
	}

	private ClassOutline getClassOutline() {
		if (classRelationshipDetails == null)
			return null;
		else
			return classRelationshipDetails.getClassOutline();
	}

	private Version getVersion() {
		if (classRelationshipDetails == null)
			return null;
		else
			return classRelationshipDetails.getVersion();
	}

	private Version getClonedVersion() {
		return clonedVersion;
	}

	@Override
	public void setData(Object data) {
		// Null or any other type clears the details and disables the controls, but leaves the year
		// list and the clone as they were.
		if (data == null || !(data instanceof ClassRelationshipDetails)) {
			classRelationshipDetails = null;
			setComponentStates();
			return;
		}

		classRelationshipDetails = (ClassRelationshipDetails) data;

		VersionSet versionSet = classRelationshipDetails.getVersionSet();
		ClassOutline classOutline = classRelationshipDetails.getClassOutline();
		Version version = classRelationshipDetails.getVersion();

		// Must be set before the year list is filled: setSelectedValue below fires valueChanged,
		// which returns early when there is no clone and would then leave the lists showing stale
		// data.
		clonedVersion = new Version(version);

		yearsList.removeAll();
		yearsList.setListData(versionSet.getAllYears());
		// Reselects the year last chosen, because valueChanged stores each selection on the
		// version set as the current year for controls.
		yearsList.setSelectedValue(versionSet.getCurrentYearForControls(), true);

		setComponentStates();

	}

	@Override
	public void cancel() {
		super.cancel();
	}

	@Override
	public Object getData() {
		return classRelationshipDetails;
	}

	@Override
	public String getToolTip() {
		return "Class Relationship Details";
	}

	@Override
	public String toString() {
		return "";
	}

	/**
	 * Does nothing for read-only details, so a non-editable version takes on none of the
	 * VersionClassYears created on the clone while browsing years.
	 */
	public void updateData() {
		if (classRelationshipDetails == null)
			return;
		if (classRelationshipDetails.isEditable() == false)
			return;
		Version version = getVersion();
		Version clonedVersion = getClonedVersion();
		if (version == null || clonedVersion == null)
			return;

		// apply back any changes from the dialog's cloned version

		// 1. apply back any new (or existing changes of) VersionClassYears
		version.getVersionClassYears().removeAllElements();
		// Only the VersionClassYear list is copied back, which is the only part of the clone this
		// panel changes.
		version.getVersionClassYears().addAll(clonedVersion.getVersionClassYears()); 
		return;
	}

	public void valueChanged(ListSelectionEvent e) {
		Year year = (Year) yearsList.getSelectedValue();
		if (year == null)
			return;
		ClassOutline classOutline = getClassOutline();
		Version version = getClonedVersion();
		VersionSet versionSet = getVersionSet();

		if (classOutline == null)
			return;
		if (version == null)
			return;
		if (versionSet == null)
			return;
		versionSet.setCurrentYearForControls(year);

		// Rebuilt for each year so it lists every column of the class before that year's locks are
		// laid over it.
		columnsList.getItemList().removeAllElements();
		for (ClassColumn col : classOutline.getClassColumns()) {
			columnsList.appendToList(col, true);
		}
		columnsList.updateListFromItems();

		// update the class year controls with the selected year
		VersionClassYear versionClassYear = getVersionClassYear(version,
				classOutline, year);
		// The ids 0 to 3 here pick the same four entries built in setupPanel, so the two
		// numberings must stay in step.
		updateMethodsList
				.setState(new LocalId(getApplication(), 0, ""),
						versionClassYear.isAllowBalancesUpdate());
		updateMethodsList.setState(new LocalId(getApplication(), 1, ""),
				versionClassYear.isAllowLinesUpdate());
		updateMethodsList.setState(new LocalId(getApplication(), 2, ""),
				versionClassYear.isAllowJEUpdate());
		updateMethodsList.setState(
				new LocalId(getApplication(), 3, ""),
				versionClassYear.isTrackDataChanges());

		// set functions available to edit
		functionsList.setState(true);
		// A checked box means editable: after setState(true), each stored lock shows its function
		// checked when unlocked and unchecked when locked, and actionPerformed stores the inverse
		// of the check state.
		for (VersionClassYearFunctionLock lock : versionClassYear
				.getFunctionLocks()) {
			LocalId lid = new LocalId(getApplication(), lock
					.getFunctionToLock(), "");
			functionsList.setState(lid, !lock.isLocked());
		}

		// set columns available to edit
		columnsList.setState(true);
		for (VersionClassYearColumnLock lock : versionClassYear
				.getColumnLocks()) {
			columnsList.setState(lock.getClassColumnToLock(), !lock.isLocked());
		}

	}

	/**
	 * Handles a toggle in any of the three check lists for the selected year, writing only to the
	 * clone; the event id is taken as the index of the toggled item within its list.
	 */
	public void actionPerformed(ActionEvent e) {
		int index = e.getID();

		Year year = (Year) yearsList.getSelectedValue();
		if (year == null)
			return;

		VersionClassYear vcy = getVersionClassYear(getClonedVersion(),
				getClassOutline(), year);
		if (e.getSource().equals(updateMethodsList)) {
			boolean state = updateMethodsList.getItemList()
					.elementAt(index).isChecked();
			if (index == 0)
				vcy.setAllowBalancesUpdate(state);
			if (index == 1)
				vcy.setAllowLinesUpdate(state);
			if (index == 2)
				vcy.setAllowJEUpdate(state);
			if (index == 3)
				vcy.setTrackDataChanges(state);
		}
		if (e.getSource().equals(functionsList)) {
			boolean state = functionsList.getItemList()
					.elementAt(index).isChecked();
			LocalId lid = (LocalId) functionsList
					.getItemList().elementAt(index).getObject();
			// The new lock is a probe: if indexOf finds a matching lock already on the year, that
			// stored one is updated instead of the probe being added.
			VersionClassYearFunctionLock lock = new VersionClassYearFunctionLock(vcy, lid.getId());
			int i = vcy.getFunctionLocks().indexOf(lock);
			if (i < 0) {
				vcy.getFunctionLocks().addElement(lock);
			} else {
				lock = vcy.getFunctionLocks().elementAt(i);
			}
			// Unchecking a function gives state false, so its lock becomes locked = true.
			lock.setLocked(!state);
		}

		if (e.getSource().equals(columnsList)) {
			boolean state = columnsList.getItemList()
					.elementAt(index).isChecked();
			ClassColumn cc = (ClassColumn) columnsList
					.getItemList().elementAt(index).getObject();
			// Same probe-then-update pattern as for functions, keyed by the ClassColumn object.
			VersionClassYearColumnLock lock = new VersionClassYearColumnLock(vcy, cc);
			int i = vcy.getColumnLocks().indexOf(lock);
			if (i < 0) {
				vcy.getColumnLocks().addElement(lock);
			} else {
				lock = vcy.getColumnLocks().elementAt(i);
			}
			lock.setLocked(!state);
		}
	}

	/**
	 * When the version has no entry for this class and year, one is created and appended, so
	 * merely selecting a year leaves a new VersionClassYear on the clone that updateData later
	 * copies back.
	 */
	private VersionClassYear getVersionClassYear(Version version,
			ClassOutline classOutline, Year year) {
		VersionClassYear versionClassYear = version.getVersionClassYear(
				classOutline, year);
		if (versionClassYear == null) {
			versionClassYear = new VersionClassYear(version,
					classOutline, year);
			version.getVersionClassYears().addElement(versionClassYear);
		}
		return versionClassYear;
	}

	/**
	 * The year list is never disabled, so read-only details can still be browsed year by year;
	 * only the three check lists and the OK button follow the editable flag.
	 */
	private void setComponentStates() {
		if (classRelationshipDetails == null
				|| classRelationshipDetails.isEditable() == false) {
			updateMethodsList.setEnabled(false);
			columnsList.setEnabled(false);
			functionsList.setEnabled(false);
			if (getDialog() != null)
				getDialog().getOkButton().setEnabled(false);
			return;
		}
		if (getDialog() != null)
			getDialog().getOkButton().setEnabled(true);
		updateMethodsList.setEnabled(true);
		columnsList.setEnabled(true);
		functionsList.setEnabled(true);
	}

}
