/*
 * Shows a modal dialog for choosing one class and year of a version to delete data from, or all of
 * them, and returns the choice as a VersionClassYearDelete. The constructor builds the panel once
 * around an empty VersionClassYear. Each executeDialog call points that object at the passed
 * version, fills the selector and shows a freshly built dialog. Wiring maps id 101 to the selected
 * version/class/year and id 102 to the all-class/years flag. setComponentStates locks the class
 * and year selectors while that flag is set.
 */
package com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.Versions;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.UIShared.VersionClassYearSelector.VersionClassYearPanel;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Dialogs.StdDialog;
import com.zalvorio.Client.UIComponents.Wiring.AbstractWiredDataModel;
import com.zalvorio.Client.UIComponents.Wiring.AbstractWiredPanel;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.VersionClassYear;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.VersionClassYearDelete;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Utilities.SpringUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.SpringLayout;

public class VersionDataDeleteUI extends AbstractWiredPanel
{
	private Version						version;
	/**
	 * Kept across calls, so the previous class and year are offered again when the same version is
	 * passed.
	 */
	private VersionClassYearDelete		versionClassYearDelete;
	
	// Wiring
	private Wiring						wiring	= new Wiring();
	
	// Panels
	private VersionClassYearPanel		vcyPanel;
	private JCheckBox					allCheckBox;
	
	public VersionDataDeleteUI(Application application) 
	{
		super(application, null);
		
		setWiring(wiring);

		VersionClassYear vcy = new VersionClassYear();		
		versionClassYearDelete = new VersionClassYearDelete(vcy);
		
		setupPanel();
	}

	/**
	 * Executes the dialog panel for deleting version data
	 * The user can cancel this dialog
	 * 
	 * @param version	the version to delete data from
	 * @param years		the available years
	 * @return	The version delete object or <code>null</code> if the dialog is cancelled
	 */
	public VersionClassYearDelete executeDialog(Version version, Vector<Year> years) 
	{
		this.version = version;
		
		// Returns before any dialog is shown when there is nothing to select, for example a
		// version with no class relationships.
		if (years.size() == 0 || version.getClassRelationships().size() == 0)
		{
			getApplication().Msg("Must have valid years / classes for version");
			
			return null;
		}
		
		VersionClassYear vcy = versionClassYearDelete.getVersionClassYear();
		
		// If the passed version is different, reset
		// and pick the first class
		if (!versionClassYearDelete.getVersionClassYear().getVersion().equals(version))
		{
			vcy.setVersion(version);
			
			if (version.getClassRelationships().size() > 0)
				vcy.setClassOutline(version.getClassRelationships().elementAt(0));
		}
		
		// If we don't have the year in the list
		// set up the current year
		if (!years.contains(vcy.getYear()))
		{
			if (years.size() > 0)
			{
				Year currentYear = Year.getCurrentYear(years);
				vcy.setYear(currentYear);
			}
		}
		
		// Set the version & classes in the panel
		Vector<Version> versions = new Vector<Version>();
		versions.add(version);
		vcyPanel.setVersionClassYears(versions, version.getClassRelationships(), years);
		
		// Controls load the prepared values before states are set, so the checkbox state read by
		// setComponentStates is current.
		updateWiredComponents();
		setComponentStates();
		
		StdDialog dlg = new StdDialog(getApplication().getAppFrame(), getApplication(), getApplication().getLocalName("Delete version data"), true);
		
		// Attach our panel to the dialog's content pane
		try
		{
			dlg.setupWindow();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
		// The dialog's tabbed pane is removed and this panel is placed in the center of its top
		// panel.
		dlg.getTopPanel().remove(dlg.getTabbedPane());
		dlg.getTopPanel().add(this, BorderLayout.CENTER);
			
		dlg.setDraggable(true);
		dlg.setUndecorated(true);		
		dlg.pack();
		dlg.getTopPanel().setBorder(BorderFactory.createLineBorder(Color.blue));
		dlg.centerDialog();
			
		// Execute the dialog
		dlg.setVisible(true);
		
		// If not ok then don't return any data
		if (dlg.getStatus().getCode() != StdDialog.ST_OK)
			return null;
		
		getApplication().repaintAppPanelNow();
		
		return versionClassYearDelete;
	}
	
	@Override
	protected void setupPanel() 
	{
		setLayout(new SpringLayout());
		
		
		setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName("Delete data from version")));
		
		vcyPanel = new VersionClassYearPanel(getApplication(), 101, getWiring());
		vcyPanel.setVersionsEditable(false);
		add(vcyPanel);
		// Registered under the selector's own base id, 101, which matches the Wiring case.
		addWiredComponent(vcyPanel, vcyPanel.getBaseComponentId());
		
		allCheckBox = ComponentFactory.createFixedSizeCheckBox(120, STD_COMPONENT_HEIGHT, getApplication().getLocalName("All class / years"));
		add(allCheckBox);
		addWiredComponent(allCheckBox, 102);
		
		// Two rows in one column, matching the two add calls, with 5-pixel offsets and padding.
		SpringUtilities.makeCompactGrid(this, 2, 1, 5, 5, 5 ,5);
	}

	@Override
	protected void setComponentStates() 
	{
		vcyPanel.setVersionsEditable(false);
		
		// Classes are editable only when the version has classes and All is unchecked; before any
		// version is set, the class state is left unchanged.
		if (version != null)
			vcyPanel.setClassesEditable(version.getClassRelationships().size() > 0 && !allCheckBox.isSelected());
		
		vcyPanel.setYearsEditable(!allCheckBox.isSelected());
	}

	@Override
	protected void setComponentLists() 
	{
		
	}

	/**
	 * Wiring for the panel
	 */
	private class Wiring extends AbstractWiredDataModel
	{
		/**
		 * A value of the wrong type for its id is ignored, and the delete settings stay unchanged.
		 */
		public void updateObject(int objectId, Object object) 
		{
			switch (objectId)
			{
				case 101:
					if (object instanceof VersionClassYear)
						versionClassYearDelete.setVersionClassYear((VersionClassYear) object);
					break;
				case 102:
					if (object instanceof Boolean)
						versionClassYearDelete.setAllClassYears((Boolean) object);
					break;
			}
		}

		public Object getObject(int objectId) 
		{
			switch (objectId)
			{
				case 101:
					return versionClassYearDelete.getVersionClassYear();
				case 102:
					return versionClassYearDelete.isAllClassYears();
			}
			return null;
		}		
	}
}
