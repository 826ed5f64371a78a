/*
 * Lays out and coordinates the Swing controls for one ReportScheduleOverrides object. A
 * data-source section holds version, column and year choices, and a disposition section holds
 * store, distribute, print, overwrite and target-user options. Each control is registered with the
 * wired data model under an ID from JobSchedulerParamsWiredDataModel, so its value is read from
 * and written back to the overrides through that model. The shared Coord listener keeps the year
 * and column combos in step with their "use current" check boxes. setComponentStates decides which
 * controls are editable from the overrides' run-time flags and the current selections.
 */
package com.zalvorio.Client.Modules.Reporting.ReportPanels.Scheduler;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Wiring.AbstractWiredDataModel;
import com.zalvorio.Client.UIComponents.Wiring.AbstractWiredPanel;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Reporting.Views.ReportScheduleOverrides;
import com.zalvorio.ClientServer.Utilities.SpringUtilities;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

public class JobSchedulerParamsPanel extends AbstractWiredPanel {
	/**
	 * Supplies the combo contents and the enable rules; JobSchedulerParamsEditorPanel passes the
	 * same object that its data model edits.
	 */
	private ReportScheduleOverrides overrides;
	private JComboBox versions;
	private JComboBox columns;
	private JComboBox years;
	private JCheckBox currentYear;
	private JCheckBox currentColumn;
	private JCheckBox overrideDefaults;
	private JCheckBox storeData;
	private JCheckBox distributeData;
	private JCheckBox printData;
	private JComboBox printer;
	private JCheckBox overwriteStoredData;
	private JComboBox targetUser;
	
	public JobSchedulerParamsPanel(Application app, AbstractWiredDataModel dataModel, ReportScheduleOverrides overrides) {
		super(app, dataModel);
		this.overrides = overrides;
		setupPanel();
	}

	@Override
	protected void setupPanel() {
		setBorder(BorderFactory.createCompoundBorder(getBorder(), BorderFactory.createEmptyBorder(4, 4, 4, 4)));
		setLayout(new SpringLayout());
		
		add(createDataSourcePanel());
		add(createDispositionPanel());
		
		// Two rows and one column with no padding: the data-source panel sits above the
		// disposition panel.
		SpringUtilities.makeCompactGrid(this, 2, 1, 0, 0, 0, 0);	
	}

	/**
	 * Add the data source component panel
	 * @return JPanel
	 */
	private JPanel createDataSourcePanel() {
		JPanel panel = new JPanel(new SpringLayout());
		// One Coord instance is shared by the four year and column controls, so while it handles
		// an event it can detach itself from all of them.
		ActionListener coord = new Coord();
		
		// version and class / view
		panel.add(ComponentFactory.createFixedSizeLabel(getApplication().getLocalName("Version"), 120, 20, SwingConstants.RIGHT, false));
		versions = ComponentFactory.createFixedSizeComboBox(200, 20, new Vector(overrides.getVersions()));
		panel.add(versions);
		// Empty filler keeps the three-column grid aligned, since the version row has no check
		// box.
		panel.add(new JPanel());
		panel.add(ComponentFactory.createFixedSizeLabel(getApplication().getLocalName("View / Class column"), 120, 20, SwingConstants.RIGHT, false));
		// The column list depends on the source kind: class columns when the source is a class,
		// view columns otherwise. Coord uses the same test to pick the placeholder and the current
		// column.
		Vector classColumns = new Vector();
		if (overrides.isSourceClass())
			classColumns.addAll(overrides.getClassColumns());
		else
			classColumns.addAll(overrides.getViewColumns());
		columns = ComponentFactory.createFixedSizeComboBox(200, 20, classColumns);
		panel.add(columns);
		currentColumn = ComponentFactory.createFixedSizeCheckBox(120, 20, getApplication().getLocalName("Use current column"));
		panel.add(currentColumn);
		columns.addActionListener(coord);
		currentColumn.addActionListener(coord);
		
		panel.add(ComponentFactory.createFixedSizeLabel(getApplication().getLocalName("Year"), 120, 20, SwingConstants.RIGHT, false));
		years = ComponentFactory.createFixedSizeComboBox(75, 20, new Vector(overrides.getYears()));
		panel.add(ComponentFactory.createLeftBox(years));
		currentYear = ComponentFactory.createFixedSizeCheckBox(120, 20, getApplication().getLocalName("Use current year"));
		panel.add(currentYear);
		years.addActionListener(coord);
		currentYear.addActionListener(coord);
		
		// The nine cells added above fill the 3 by 3 grid, with a label, a combo and a check box
		// or filler in each row, and 1-pixel gaps.
		SpringUtilities.makeCompactGrid(panel, 3, 3, 0, 0, 1, 1);
		
		// wire component
		addWiredComponent(versions, JobSchedulerParamsWiredDataModel.ID_VERSION);
		addWiredComponent(columns, JobSchedulerParamsWiredDataModel.ID_COLUMN_VIEW);
		addWiredComponent(years, JobSchedulerParamsWiredDataModel.ID_YEAR);
		addWiredComponent(currentColumn, JobSchedulerParamsWiredDataModel.ID_CURRENT_COLUMN);
		addWiredComponent(currentYear, JobSchedulerParamsWiredDataModel.ID_CURRENT_YEAR);
		
		return panel;
	}
	
	private JPanel createDispositionPanel() {
		JPanel panel = new JPanel(new SpringLayout());
		panel.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName("Disposition")));
		overrideDefaults = ComponentFactory.createFixedSizeCheckBox(250, 20, getApplication().getLocalName("Override defaults"));
		panel.add(overrideDefaults);
		JPanel dispositionPanel = new JPanel(new SpringLayout());
		panel.add(dispositionPanel);
		// A titled border built from a null border uses the look-and-feel default frame and has no
		// caption text.
		Border border = null;
		dispositionPanel.setBorder(BorderFactory.createTitledBorder(border));
		storeData = ComponentFactory.createFixedSizeCheckBox(150, 20, getApplication().getLocalName("Store data"));
		distributeData = ComponentFactory.createFixedSizeCheckBox(150, 20, getApplication().getLocalName("Distribute data"));
		printData = ComponentFactory.createFixedSizeCheckBox(150, 20, getApplication().getLocalName("Print data"));
		printer = ComponentFactory.createFixedSizeComboBox(150, 20, new Vector(overrides.getAvailablePrintServices()));
		printer.setToolTipText(getApplication().getLocalName("Available printers on server"));
		overwriteStoredData = ComponentFactory.createFixedSizeCheckBox(150, 20, getApplication().getLocalName("Overwrite previous data"));
		overwriteStoredData.setToolTipText(getApplication().getLocalName("Overrwite any data from this report previously stored for this target user"));
		targetUser = ComponentFactory.createFixedSizeComboBox(150, 20, new Vector(overrides.getUsers()));
		dispositionPanel.add(storeData);
		// Zero-width struts fill the second column of rows whose option has no companion control,
		// which keeps the ten cells of the 5 by 2 grid in order.
		dispositionPanel.add(Box.createHorizontalStrut(0));
		dispositionPanel.add(distributeData);
		dispositionPanel.add(Box.createHorizontalStrut(0));
		dispositionPanel.add(printData);
		dispositionPanel.add(printer);
		dispositionPanel.add(overwriteStoredData);
		dispositionPanel.add(Box.createHorizontalStrut(0));
		dispositionPanel.add(ComponentFactory.createFixedSizeLabel(getApplication().getLocalName("Target User"), 120, 20, SwingConstants.RIGHT, false));
		dispositionPanel.add(targetUser);
		SpringUtilities.makeCompactGrid(dispositionPanel, 5, 2, 0, 0, 1, 1);
		SpringUtilities.makeCompactGrid(panel, 2, 1, 0, 0, 0, 0);

		// wire components
		addWiredComponent(storeData, JobSchedulerParamsWiredDataModel.ID_STORE_DATA);
		addWiredComponent(distributeData, JobSchedulerParamsWiredDataModel.ID_DISTRIBUTE_DATA);
		addWiredComponent(printData, JobSchedulerParamsWiredDataModel.ID_PRINT_DATA);
		addWiredComponent(printer, JobSchedulerParamsWiredDataModel.ID_PRINTER);
		addWiredComponent(overwriteStoredData, JobSchedulerParamsWiredDataModel.ID_OVERWRITE_DATA);
		addWiredComponent(targetUser, JobSchedulerParamsWiredDataModel.ID_TARGET_USER);
		addWiredComponent(overrideDefaults, JobSchedulerParamsWiredDataModel.ID_OVERRIDE_DEFAULTS);
		
		return panel;
	}

	@Override
	protected void setComponentLists() {
	}

	@Override
	public void setComponentStates() {
		// Disables the panel itself first; each child's state is then set individually below.
		setEnabled(false);
		// A data-source combo is editable only when it has entries and the overrides allow that
		// value to be chosen at run time. Each "use current" box follows its combo.
		versions.setEnabled(versions.getItemCount() > 0 && overrides.isRunTimeVersion());
		columns.setEnabled(columns.getItemCount() > 0 && overrides.isRunTimeColumn());
		currentColumn.setEnabled(columns.isEnabled());
		years.setEnabled(years.getItemCount() > 0 && overrides.isRunTimeYear());
		currentYear.setEnabled(years.isEnabled());
		overrideDefaults.setEnabled(true);
		// When Override defaults is unticked, the method stops here and leaves the disposition
		// controls as they are.
		if (!overrideDefaults.isSelected())
			return;
		storeData.setEnabled(true);
		distributeData.setEnabled(overrides.isDistributableResults());
		printData.setEnabled(false);
		printer.setEnabled(false);
		// Overwrite and target user apply only when results are stored. For example, with Store
		// data unticked both stay disabled even if users exist.
		overwriteStoredData.setEnabled(storeData.isSelected());
		targetUser.setEnabled(targetUser.getItemCount() > 0 && storeData.isSelected());
	}

	/**
	 * Coordinates wired components
	 *
	 */
	private class Coord implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent e) {
			// Listeners are detached first because setSelectedItem on a combo fires an action
			// event. Without this, a programmatic selection would re-enter this method as a combo
			// event.
			currentYear.removeActionListener(this);
			currentColumn.removeActionListener(this);
			years.removeActionListener(this);
			columns.removeActionListener(this);
			
		    // years
			if (e.getSource().equals(currentYear)) {
				// get years
				if (currentYear.isSelected())
					years.setSelectedItem(new Year(""));
				else
					years.setSelectedItem(overrides.getCurrentYear());
			}
			// The year check box and the year combo mirror each other. Ticking the box selects a
			// placeholder Year, and unticking it restores the overrides' current year. Picking a
			// year ticks the box only when the item equals that placeholder.
			if (e.getSource().equals(years)) {
				Year year = (Year)years.getSelectedItem();
				currentYear.setSelected(year.equals(new Year("")));
			}
			
			// columns
			if (e.getSource().equals(currentColumn)) {
				// Ticking selects the placeholder column for the source kind; unticking restores
				// the overrides' current class or view column.
				if (currentColumn.isSelected()) {
					if (overrides.isSourceClass())
						columns.setSelectedItem(ClassColumn.placeHolderClassColumn);
					else
						columns.setSelectedItem(ViewColumn.placeHolderViewColumn);
				}
				else {
					if (overrides.isSourceClass())
						columns.setSelectedItem(overrides.getCurrentClassColumn());
					else
						columns.setSelectedItem(overrides.getCurrentViewColumn());
				}
			}
			// A selected column whose ID is blank after trimming counts as the placeholder, so the
			// box is ticked; any real column ID unticks it.
			if (e.getSource().equals(columns)) {
				if (overrides.isSourceClass())
					currentColumn.setSelected(((ClassColumn)columns.getSelectedItem()).getColumnId().trim().length() == 0);
				else
					currentColumn.setSelected(((ViewColumn)columns.getSelectedItem()).getColumnId().trim().length() == 0);
			}
			
			// Listeners are reattached after all programmatic selections, so the next user action
			// is handled again.
			currentYear.addActionListener(this);
			currentColumn.addActionListener(this);
			years.addActionListener(this);
			columns.addActionListener(this);
		}
	}
}
