/*
 * Builds and drives an administration screen that copies data from a source version-year to a
 * target version-year. setupPanel lays out two version/class/year selectors, three class
 * checkboxes, a tabbed pane of column-rollover tables plus a projects tab, and an Execute button,
 * and registers each with the wiring under its own id. enter refreshes the selectable versions
 * through setComponentLists and pushes values into the wired components while change registration
 * is suspended. It then enables the panel only when the owning sub-component holds its lock, and
 * sets the button and tab states. All of these methods read or adjust one shared CapitalRollover
 * held in the data model's model data set.
 */
package com.zalvorio.Client.Modules.Capital.Administration.Rollover;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Capital.Administration.AdministrationAbstractWiredPanel;
import com.zalvorio.Client.Modules.Capital.Administration.AdministrationWiredDataModel;
import com.zalvorio.Client.Modules.Capital.CapitalPlanSubComponentBase;
import com.zalvorio.Client.Modules.Capital.CapitalVersionFilter;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.Modules.UIShared.VersionClassYearSelector.VersionClassYearPanel;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableAssembly;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.CapitalPlan.SystemAdmin.CapitalRollover;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Utilities.SpringUtilities;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SpringLayout;
import javax.swing.event.ChangeEvent;

public class RolloverPanel extends AdministrationAbstractWiredPanel
{
	/**
	 * Owner whose lock state decides, in enter, whether this panel is enabled at all.
	 */
	private CapitalPlanSubComponentBase subComponent;
	/**
	 * One table model per class; setComponentLists binds each to its own class outline (capital,
	 * operating impact, fund manager).
	 */
	private ColumnRolloversTableModel planColumnsTableModel;
	private ColumnRolloversTableModel opImpactColumnsTableModel;
	private ColumnRolloversTableModel fundManagerColumnsTableModel;
	private VersionClassYearPanel sourceVcyPanel;
	private VersionClassYearPanel targetVcyPanel;
	/**
	 * Its change events re-run setComponentStates, so selecting or clearing projects immediately
	 * updates the Execute button.
	 */
	private ProjectsPanelManager projectsPanelManager;
	private JButton executeButton;
	protected JTabbedPane tabbedPane;
    private JCheckBox planCheckBox;
    private JCheckBox opImpactCheckBox;
    private JCheckBox fundManagerCheckBox;
	protected JPanel classPanel;


	public RolloverPanel(Application theApplication, AdministrationWiredDataModel theWiring, Module theModule, CapitalPlanSubComponentBase theSubComponent)
	{
		super(theApplication, theWiring, theModule);

		this.subComponent = theSubComponent;
		setBorder(BorderFactory.createEmptyBorder(2,2,2,2));
	}

	protected void setupPanel()
	{
		// Base id 25100 separates the source selector from the target (25200) in the wiring; class
		// editing is off because setComponentLists offers only the capital class.
		sourceVcyPanel = new VersionClassYearPanel(getApplication(), 25100, getWiring(), false);
		sourceVcyPanel.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName("Source")));
		sourceVcyPanel.setClassesEditable(false);
		sourceVcyPanel.addActionListener(this);
		addWiredComponent(sourceVcyPanel, sourceVcyPanel.getBaseComponentId());

		targetVcyPanel = new VersionClassYearPanel(getApplication(), 25200, getWiring(), false);
		targetVcyPanel.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName("Target")));
		targetVcyPanel.setClassesEditable(false);
		targetVcyPanel.addActionListener(this);
		addWiredComponent(targetVcyPanel, targetVcyPanel.getBaseComponentId());

		Box vcyBox = Box.createHorizontalBox();
		vcyBox.add(sourceVcyPanel);
		vcyBox.add(targetVcyPanel);
		
        planCheckBox = ComponentFactory.createFixedSizeCheckBox(50, 20, getApplication().getLocalName("Plan"));
        opImpactCheckBox = ComponentFactory.createFixedSizeCheckBox(110, 20, getApplication().getLocalName("Operating Impact"));
        fundManagerCheckBox = ComponentFactory.createFixedSizeCheckBox(100, 20, getApplication().getLocalName("Fund Manager"));

		// Fixed ids 25300, 25400 and 25500 identify each checkbox to the wiring.
		addWiredComponent(planCheckBox, 25300);
		addWiredComponent(opImpactCheckBox, 25400);
		addWiredComponent(fundManagerCheckBox, 25500);

        classPanel = new JPanel(new SpringLayout());
		classPanel.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName("Execute rollover for...")));
		classPanel.add(planCheckBox);
		classPanel.add(opImpactCheckBox);
		classPanel.add(fundManagerCheckBox);
		// One row of three cells with no padding or gaps.
		SpringUtilities.makeCompactGrid(classPanel, 1, 3, 0,0, 0,0);


		//Create the individual tab panels
		planColumnsTableModel = new ColumnRolloversTableModel(getApplication(), getWiring(), 25000);
		// All three column models and the projects manager use the same id 25000; the tables
		// differ only by the class outline set later.
		JPanel capitalColumnsPanel = createColumnsPanel(planColumnsTableModel);

		opImpactColumnsTableModel = new ColumnRolloversTableModel(getApplication(), getWiring(), 25000);
		JPanel opImpactColumnsPanel = createColumnsPanel(opImpactColumnsTableModel);

		fundManagerColumnsTableModel = new ColumnRolloversTableModel(getApplication(), getWiring(), 25000);
		JPanel fundManagerColumnsPanel = createColumnsPanel(fundManagerColumnsTableModel);

		projectsPanelManager = new ProjectsPanelManager(getApplication(), getWiring(), 25000);
		addWiredComponent(projectsPanelManager, projectsPanelManager.getBaseComponentId());
		// Routes project-selection changes into stateChanged below.
		projectsPanelManager.addChangeListener(this);
		
		//Create the tabbed pane
		tabbedPane = new JTabbedPane();
		tabbedPane.setFont(Application.getStandardFont());
		tabbedPane.setTabPlacement(JTabbedPane.TOP);
		tabbedPane.add(getApplication().getLocalName("Plan"), capitalColumnsPanel);
		tabbedPane.add(getApplication().getLocalName("Operating Impact"), opImpactColumnsPanel);
		tabbedPane.add(getApplication().getLocalName("Fund Manager"), fundManagerColumnsPanel);
		// The projects tab is wrapped in a scroll pane and takes its title and icon from the data
		// model rather than a fixed label.
		tabbedPane.add(getDataModel().getProjectsTitle(false, true),new JScrollPane(projectsPanelManager.createUI()));
		// The icon indexes follow the add order above; enter also relies on tabs 0 to 2 being the
		// plan, operating impact and fund manager tabs.
		tabbedPane.setIconAt(0, getApplication().getImage(UIConstants.CLASS_VIEWS_SMALL));
		tabbedPane.setIconAt(1, getApplication().getImage(UIConstants.CLASS_COLUMNS));
		tabbedPane.setIconAt(2, getApplication().getImage(UIConstants.FUNDS));
		tabbedPane.setIconAt(3, getDataModel().getProjectsImage());
		// Tab switches fall through to super.stateChanged, since only the projects manager is
		// handled here.
		tabbedPane.addChangeListener(this);

		executeButton = ComponentFactory.createFixedSizeButton(getApplication().getLocalName("Execute"), null, 120, 20);
		executeButton.addActionListener(this);
		executeButton.setToolTipText(getApplication().getLocalName("Execute rollover from souce to target"));

		JPanel containerPanel = new JPanel(new SpringLayout());
		containerPanel.add(vcyBox);
		containerPanel.add(classPanel);
		containerPanel.add(tabbedPane);
		containerPanel.add(Box.createVerticalStrut(4));
		// Four rows in one column: selectors, class checkboxes, tabs, then a 4-pixel strut as
		// spacing.
		SpringUtilities.makeCompactGrid(containerPanel, 4, 1, 0,0, 0,0);
		add(containerPanel, BorderLayout.WEST);
		add(ComponentFactory.createLeftPanel(executeButton), BorderLayout.SOUTH);
	}


	/**
	 * Wraps a column model in a single-selection table (mode 0) with 20-pixel rows and registers
	 * the model with the wiring under its own base id, so each of the three tabs is wired
	 * separately.
	 */
	private JPanel createColumnsPanel(ColumnRolloversTableModel columnsTableModel)
	{
		//Setup the columns table
		BaseTable columnstable = new BaseTable(columnsTableModel);
		columnstable.setRowHeight(20);
		columnstable.setPreferredHeight(400);
		columnstable.setSelectionMode(0);

		BaseTableAssembly columnsTableAssembly = new BaseTableAssembly(getApplication(), columnstable);
		JPanel columnsPanel = new JPanel(new BorderLayout());
		columnsPanel.add(columnsTableAssembly);
		addWiredComponent(columnsTableModel, columnsTableModel.getBaseComponentId());
		return columnsPanel;
	}


	/**
	 * Enables Execute only when every rule below holds; each failing rule clears the flag and none
	 * restores it, so one failure is enough.
	 */
	protected void setComponentStates()
	{
        CapitalRollover rollover = getDataModel().getModelDataSet().getRollover();
		boolean canExecute = true;
		
		//Cannot be source and target the same version-year
		if (rollover.getSourceVcy().getVersion().equals(rollover.getTargetVcy().getVersion()) &&
				rollover.getSourceVcy().getYear().equals(rollover.getTargetVcy().getYear()))
		{
			// Only an identical version and year is blocked: the same version rolling from one
			// year into another stays allowed, as does the same year across two versions.
			canExecute = false;
		}
		
		// The project requirement applies only when not rolling over all source data; with all
		// source data an empty project list is fine.
		if (rollover.isRolloverAllSourceData() == false)
		{
			//If not using All Source Data then at least one project must be selected
			if (rollover.getProjectsParams().getProjects().isEmpty())
			{
				canExecute = false;
			}
		}
		
		//Must specify at least one class to update
		if (!rollover.isRolloverPlan() && !rollover.isRolloverOpImpact() && !rollover.isRolloverFundManager())
		{
			canExecute = false;
		}
		
		executeButton.setEnabled(canExecute);
	}


    /**
     * Builds the version list both selectors offer. It starts from all model versions, or from the
     * mapping's filtered list when the mapping does not cover all versions. It then drops versions
     * whose data is not viewable and those not related to the capital class. Finally it resets any
     * stored source or target version that fell out of the list.
     */
    protected void setComponentLists()
    {
    	//TODO do we need to include other classes, such as the buddy classes
		ClassOutline co = getDataModel().getCapitalClass();
    	Vector<Version> versions = new Vector<Version>(getDataModel().getModelDataSet().getVersions());

    	if (getDataModel().getModelDataSet().getMapping().isAllVersions()==false)
    	{
    		//Limit to the versions on current mapping
    		CapitalVersionFilter filter = new CapitalVersionFilter(getDataModel().getModelDataSet().getMapping());
    		versions = new Vector<Version>(filter.getVersionList());
    	}
    	

    	// Iterates a copy because removing from the vector being looped over would throw a
    	// ConcurrentModificationException.
    	List<Version> vList = new ArrayList<Version>(versions);
    	
    	//Remove versions whose data is not viewable
    	for (Version version : vList)
    	{
    		if (!version.isDataViewable())
    		{
    			versions.remove(version);
    		}
    	}
    	
    	
    	//Remove versions that do not have a mapping to the current class
    	vList = new ArrayList<Version>(versions);
    	// A fresh copy is taken because the previous pass may have shrunk the vector.
    	for (Version version : vList)
    	{
    		if (!co.getVersionRelationships().contains(version))
    		{
    			versions.remove(version);
    		}
    	}
    	

    	// Only the capital class is offered, matching setClassesEditable(false) on both selectors.
    	Vector<ClassOutline> cos = new Vector<ClassOutline>();
    	cos.add(co);
    	
		sourceVcyPanel.setVersionClassYears(versions, cos, getDataModel().getModelDataSet().getYears());
		targetVcyPanel.setVersionClassYears(versions,  cos, getDataModel().getModelDataSet().getYears());
		
		//Validate / reset field values
        CapitalRollover rollover = getDataModel().getModelDataSet().getRollover();
		// The target class is forced to the capital class on every refresh, whatever was stored
		// before.
		rollover.getTargetVcy().setClassOutline(co);
		
    	// With an empty list, stored versions are left untouched. Otherwise, if the source is
    	// version A but only B and C remain, it becomes the current version and year and the
    	// rollover is marked changed.
    	if (versions.size() > 0)
    	{
    		if (versions.contains(rollover.getSourceVcy().getVersion()) == false)
    		{
    			rollover.getSourceVcy().setVersion(getDataModel().getCurrentVersion());
    			rollover.getSourceVcy().setYear(getDataModel().getCurrentYear());
    			rollover.setChanged(true);
    		}
    	}    

    	if (versions.size() > 0)
    	{
    		if (versions.contains(rollover.getTargetVcy().getVersion()) == false)
    		{
    			rollover.getTargetVcy().setVersion(getDataModel().getCurrentVersion());
    			rollover.getTargetVcy().setYear(getDataModel().getCurrentYear());
    			rollover.setChanged(true);
    		}
    	}    

    	// Update Class values.  
    	planColumnsTableModel.setClassOutline(getDataModel().getCapitalClass());
    	// Each tab's table follows its own class, so a change of class in the data model reaches
    	// the tables here.
    	opImpactColumnsTableModel.setClassOutline(getDataModel().getOperatingImpactClass());
    	fundManagerColumnsTableModel.setClassOutline(getDataModel().getFundManagerClass());
		// Lets the projects tab rebuild its own lists after the versions change.
		projectsPanelManager.setComponentList();
    }
	

	public void exit()
	{
		// endEditing has nothing to flush, so leaving the panel does no extra work.
		endEditing();
	}			


	public void enter()
	{
		// Suspends change registration so the refresh below is not recorded as user edits.
		getWiring().registerChange(false);
		
		setComponentLists();
		// Runs after setComponentLists so the wired components show any reset source and target
		// values.
		updateWiredComponents();
		
		//Set Enabled State
		if (subComponent.isComponentLockedByMe() == false)
		{
			// A panel whose lock is held elsewhere is shown read-only and skips the state updates
			// below.
			setEnabled(false);
			return;
		}
		
		setEnabled(true);
		
		//Set UI
		setComponentStates();
		projectsPanelManager.setComponentStates();
		
		// A class tab is enabled only when its class has a non-empty id, so a model with no fund
		// manager class gets a disabled third tab.
		if (tabbedPane.getTabCount() > 2)
		{
			tabbedPane.setEnabledAt(0, getDataModel().getCapitalClass().getClassId().length() > 0);
			tabbedPane.setEnabledAt(1, getDataModel().getOperatingImpactClass().getClassId().length() > 0);
			tabbedPane.setEnabledAt(2, getDataModel().getFundManagerClass().getClassId().length() > 0);
		}
		

		//Remove the lock on the change registration
		getWiring().registerChange(true);
	}
	

	public 	void actionPerformed(ActionEvent e)
	{
		if (e.getSource().equals(executeButton))
		{
			
			//Display a warning if user specified to clear all existing target data
			if (getDataModel().getModelDataSet().getRollover().isClearExistingTargetData())
			{
				// Any answer other than Yes, including closing the dialog, aborts without running
				// the rollover.
				int ret = JOptionPane.showConfirmDialog(getApplication().getFrame(), getApplication().getLocalName("This operation will clear ALL existing data in target version-year\nbefore populating target with selected rollover data\nDo you wish to proceed?"), getApplication().getLocalName("Warning"), JOptionPane.YES_NO_OPTION);
				if (ret != JOptionPane.YES_OPTION)
				{
					return;
				}
			}
			
			//Execute the rollover
			String messages = getDataModel().executeRollover(executeButton);
			// The data model runs the rollover and returns its messages; an empty result means
			// nothing is shown.
			if (messages.length() > 0)
			{
				getApplication().Msg(messages);
			}
		}
		else
		{
			// Other actions, such as those from the source and target selectors, go to the
			// superclass handling.
			super.actionPerformed(e);
		}
	}


	public void endEditing() 
	{
		//Nothing in here
	}
	

	public void stateChanged(ChangeEvent e)
	{
		// Project changes only recompute the Execute button; every other source, including tab
		// switches, goes to the superclass.
		if (e.getSource().equals(projectsPanelManager))
		{
			setComponentStates();
		}
		else
		{
			super.stateChanged(e);
		}
	}

	
}
