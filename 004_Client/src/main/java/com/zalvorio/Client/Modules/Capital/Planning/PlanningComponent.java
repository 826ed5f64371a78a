/*
 * Builds the capital planning screen as two tabs, views at index 0 and project details at index 1,
 * and forwards work to whichever one is active. initialize creates both children and the tabbed
 * pane, then registers eight sub-components into a "Project Details" task pane group.
 * addTaskPaneGroup and addSubComponent are overridden to delegate, so that group and its
 * sub-components belong to projectDetailsComponent, as do most sub-component and selection
 * queries. enter, exit and tab changes switch between the two children. resetState saves a dirty
 * model and reloads view selection lists before the views side is shown.
 */
package com.zalvorio.Client.Modules.Capital.Planning;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Capital.Administration.Attributes.AttributesSubComponent;
import com.zalvorio.Client.Modules.Capital.Administration.Chart.ChartSubComponent;
import com.zalvorio.Client.Modules.Capital.Administration.Description.DescriptionSubComponent;
import com.zalvorio.Client.Modules.Capital.Administration.Events.EventsSubComponent;
import com.zalvorio.Client.Modules.Capital.Administration.GalleryLinks.GalleryLinksSubComponent;
import com.zalvorio.Client.Modules.Capital.Administration.Priorities.PrioritiesSubComponent;
import com.zalvorio.Client.Modules.Capital.Administration.Tasks.TasksSubComponent;
import com.zalvorio.Client.Modules.Capital.CapitalPlanComponentBase;
import com.zalvorio.Client.Modules.Capital.CapitalPlanDataModel;
import com.zalvorio.Client.Modules.Capital.CapitalPlanModule;
import com.zalvorio.Client.Modules.Capital.CapitalPlanSubComponentBase;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewsComponent;
import com.zalvorio.Client.UIComponents.Panel.JXTaskPaneGroup;
import com.zalvorio.Client.UIComponents.UIConstants;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Acts as the tabbed pane's ChangeListener, so stateChanged runs when the selected tab changes.
 */
public class PlanningComponent extends CapitalPlanComponentBase implements ChangeListener {
	/**
	 * Null until initialize runs; enter and exit treat null the same as the views tab.
	 */
	protected JTabbedPane tabbedPane;
	
	protected ProjectDetailsComponent projectDetailsComponent;

	protected ViewsComponent viewsComponent;
	
	/**
	 * Does not call initialize, so initialize must run before enter, exit or any method that uses
	 * the children.
	 */
	public PlanningComponent(Application oin, CapitalPlanModule cpm, CapitalPlanDataModel dm) {
		super(oin, cpm, dm, new BorderLayout());
		
	}

	public void initialize() {
		// Must be created before the addTaskPaneGroup and addSubComponent calls below, which
		// delegate to it and would otherwise fail on a null field.
		this.projectDetailsComponent = new ProjectDetailsComponent(getApplication(), getCapitalPlanModule(), getDataModel());
		projectDetailsComponent.initialize();
		// The views side works on the planning data model taken from the capital plan data model,
		// not on the capital plan model itself.
		this.viewsComponent = new ViewsComponent(getApplication(), this.getModule(), 
				getDataModel().getPlanningDataModel(), new BorderLayout());		
		viewsComponent.initialize();
		this.tabbedPane = new JTabbedPane(JTabbedPane.TOP);
        this.tabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
		this.tabbedPane.setFont(getApplication().getStandardFont());
		this.tabbedPane.setTabPlacement(JTabbedPane.TOP);
				
		// The order tabs are added fixes the indices: 0 is views and 1 is project details, which
		// enter, exit and stateChanged rely on.
		this.tabbedPane.add(getApplication().getLocalName("Views"), viewsComponent);
        this.tabbedPane.add(getApplication().getLocalName("Project Details"), projectDetailsComponent);
		this.tabbedPane.setIconAt(0, getApplication().getImage(UIConstants.CLASS_VIEWS_SMALL));
        this.tabbedPane.setIconAt(1, getApplication().getImage(UIConstants.PROJECT_SMALL));
        this.add(tabbedPane, BorderLayout.CENTER);	
		// The listener is added after both tabs exist, so the selection change caused by adding
		// the first tab does not trigger stateChanged during setup.
		this.tabbedPane.addChangeListener(this);		
		// Goes through the delegating addTaskPaneGroup, so the group is created inside
		// projectDetailsComponent.
		JXTaskPaneGroup details = this.addTaskPaneGroup("Project Details", getApplication().getImage(UIConstants.PROJECT_SMALL));				
		// Each of the eight sub-components goes into the same group via the delegating
		// addSubComponent.
		this.addSubComponent(new DescriptionSubComponent(getApplication(), getCapitalPlanModule(), getDataModel()), details);
		this.addSubComponent(new AttributesSubComponent(getApplication(), getCapitalPlanModule(), getDataModel()), details);
		this.addSubComponent(new PrioritiesSubComponent(getApplication(), getCapitalPlanModule(), getDataModel()), details);
		this.addSubComponent(new GalleryLinksSubComponent(getApplication(), getCapitalPlanModule(), getDataModel()), details);
		this.addSubComponent(new EventsSubComponent(getApplication(), getCapitalPlanModule(), getDataModel()), details);
		this.addSubComponent(new TasksSubComponent(getApplication(), getCapitalPlanModule(), getDataModel()), details);
		this.addSubComponent(new DetailReportSubComponent(getApplication(), getCapitalPlanModule(), getDataModel()), details);
		this.addSubComponent(new ChartSubComponent(getApplication(), getCapitalPlanModule(), getDataModel()), details);
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zalvorio.Client.Modules.IModuleComponent#getDisplayName()
	 */
	public String getDisplayName() {
		return getApplication().getLocalName("Capital Planning");
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zalvorio.Client.Modules.IModuleComponent#getId()
	 */
	public String getId() {
		return "Capital Planning";
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zalvorio.Client.Modules.IModuleComponent#getImageIcon()
	 */
	public ImageIcon getImageIcon() {
		return getApplication().getImage(UIConstants.PLAN);
	}

	/*
	 * (non-Javadoc)
	 * @see com.zalvorio.Client.Modules.IModuleComponent#menuSelected(java.awt.event.ActionEvent, int)
	 */
	public void menuSelected(ActionEvent e, int id) {
		// Nothing to do here
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zalvorio.Client.Modules.IModuleComponent#endEditing()
	 */
	public void endEditing() {
		// Only the project details side is told to end editing.
		projectDetailsComponent.endEditing();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zalvorio.Client.Modules.IModuleComponent#enter()
	 */
	public void enter() {
		// Saving and list reloads happen before either child enters, so the child works on
		// up-to-date data.
		resetState();
		// Exactly one branch runs: a null pane or index 0 enters views, index 1 enters project
		// details.
		if (tabbedPane == null || tabbedPane.getSelectedIndex() != 1)
			viewsComponent.enter();
		if (tabbedPane != null && tabbedPane.getSelectedIndex() == 1)
			projectDetailsComponent.enter();
	}
	
	private void resetState() {
		// Does nothing unless the model is dirty or a reload is flagged; the wait cursor and
		// message bar are set only for that work and reset afterwards.
		if ( getDataModel().isModelDirty() || getDataModel().isReloadViewSelectionList()) {
			getApplication().setCursorWait();
			if (getDataModel().isModelDirty()) {
				getApplication().setMessageBarMessage("Saving Capital Plan module ...");
				getDataModel().save();
			}
			if (getDataModel().isReloadViewSelectionList()) {
				getApplication().setMessageBarMessage("Re-loading view selections...");
				getDataModel().updateViewSelectionLists();
				// The flag is cleared after the reload, so later calls skip it until it is set
				// again.
				getDataModel().setReloadViewSelectionList(false);				
			}
			getApplication().setCursorDefault();
			getApplication().setMessageBarReset();
		}
	}
	
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zalvorio.Client.Modules.IModuleComponent#exit()
	 */
	public void exit() {
		// Same dispatch as enter, so the child that was entered is the one that exits.
		if (tabbedPane == null || tabbedPane.getSelectedIndex() != 1)
			viewsComponent.exit();
		if (tabbedPane != null && tabbedPane.getSelectedIndex() == 1)
			projectDetailsComponent.exit();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zalvorio.Client.Modules.IModuleComponent#enterModule()
	 */
	public void enterModule() {
		// Both children get the module hooks whatever tab is selected.
		viewsComponent.enterModule();
		projectDetailsComponent.enterModule();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zalvorio.Client.Modules.IModuleComponent#exitModule()
	 */
	public void exitModule() {
		viewsComponent.exitModule();
		projectDetailsComponent.exitModule();
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zalvorio.Client.Modules.IModuleComponent#canExit()
	 */
	public boolean canExit() {
		// The component can exit only if both children agree.
		return viewsComponent.canExit() && projectDetailsComponent.canExit();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zalvorio.Client.Modules.Capital.CapitalPlanComponentBase#getLastDisplayedSubComponentIndex()
	 */
	public int getLastDisplayedSubComponentIndex() {
		return projectDetailsComponent.getLastDisplayedSubComponentIndex();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zalvorio.Client.Modules.Capital.CapitalPlanComponentBase#getSubComponentCount()
	 */
	public int getSubComponentCount() {
		return projectDetailsComponent.getSubComponentCount();
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zalvorio.Client.Modules.IModuleComponent#save()
	 */
	public boolean save() {
		return projectDetailsComponent.save();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zalvorio.Client.Modules.IModuleComponent#isDirty()
	 */
	public boolean isDirty() {
		// Dirty if this component's own flag is set or the project details side reports changes.
		return super.isDirty() || projectDetailsComponent.isDirty();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zalvorio.Client.Modules.Capital.CapitalPlanComponentBase#isSelected()
	 */
	public boolean isSelected() {
		return projectDetailsComponent.isSelected();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zalvorio.Client.Modules.Capital.CapitalPlanComponentBase#displaySubComponent(int)
	 */
	public void displaySubComponent(int index) {
		projectDetailsComponent.displaySubComponent(index);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zalvorio.Client.Modules.Capital.CapitalPlanComponentBase#getSubComponent(int)
	 */
	public CapitalPlanSubComponentBase getSubComponent(int index) {
		return projectDetailsComponent.getSubComponent(index);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zalvorio.Client.Modules.Capital.CapitalPlanComponentBase#setLastDisplayedSubComponentIndex(int)
	 */
	public void setLastDisplayedSubComponentIndex(int index) {
		projectDetailsComponent.setLastDisplayedSubComponentIndex(index);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zalvorio.Client.Modules.Capital.CapitalPlanComponentBase#addSubComponent(
         com.zalvorio.Client.Modules.Capital.CapitalPlanSubComponentBase, 
         com.zalvorio.Client.UIComponents.Panel.JXTaskPaneGroup)
	 */
	public com.zalvorio.Client.Modules.Capital.CapitalPlanComponentBase.ShowComponentAction addSubComponent(
			CapitalPlanSubComponentBase comp, JXTaskPaneGroup panel) {
		return projectDetailsComponent.addSubComponent(comp, panel);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zalvorio.Client.Modules.Capital.CapitalPlanComponentBase#addTaskPaneGroup(java.lang.String, javax.swing.ImageIcon)
	 */
	public JXTaskPaneGroup addTaskPaneGroup(String title, ImageIcon image) {
		return projectDetailsComponent.addTaskPaneGroup(title, image);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zalvorio.Client.Modules.Capital.CapitalPlanComponentBase#setIsDirty(boolean)
	 */
	public void setIsDirty(boolean isDirty) {
		// Keeps this component and the project details side in step.
		super.setIsDirty(isDirty);
		projectDetailsComponent.setIsDirty(isDirty);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zalvorio.Client.Modules.Capital.CapitalPlanComponentBase#setSelected(boolean)
	 */
	public void setSelected(boolean isSelected) {
		projectDetailsComponent.setSelected(isSelected);
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
	 */
	public void stateChanged(ChangeEvent e) {
		// Switching to index 0 exits details, runs resetState and enters views; for example, a
		// dirty model is saved before views appears. Any other index exits views and enters
		// details.
		if (tabbedPane.getSelectedIndex() == 0) {
			projectDetailsComponent.exit();
			resetState();
			viewsComponent.enter();
			
		} else {
			viewsComponent.exit();
			projectDetailsComponent.enter();
		}
	}
}
