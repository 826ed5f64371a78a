/*
 * Builds and drives the salary planning module. initialize loads the default year and version into
 * a SalaryPlanDataModel and then builds a left menu of task pane groups next to a tabbed
 * ModuleComponentGroup holding four components in a fixed order. Menu entries are SalaryPlanAction
 * objects that call taskMenuSelected with a tab index and a card index. Tab changes come back
 * through stateChanged, which expands the matching group, and the adjustTaskPane flag mutes that
 * feedback while tabs are built or switched from the menu. Save prompts, model reloads and edit
 * locks for the two admin tabs (indices 0 and 1) are handled here too.
 */
package com.zalvorio.Client.Modules.Salary;

import com.l2fprod.common.swing.JTaskPane;
import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.MenuManager.MenuManager;
import com.zalvorio.Client.Modules.ModuleBase;
import com.zalvorio.Client.Modules.ModuleComponentGroup;
import com.zalvorio.Client.Modules.Salary.Common.YearVersionPanel;
import com.zalvorio.Client.Modules.Salary.EmployeePositionAdmin.EmployeePositionAdminComponent;
import com.zalvorio.Client.Modules.Salary.ModelAdmin.ModelAdminComponent;
import com.zalvorio.Client.Modules.Salary.SalaryPlan.SalaryPlanComponent;
import com.zalvorio.Client.Modules.Salary.SystemAdmin.SystemAdminComponent;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Image.CompositeIcon;
import com.zalvorio.Client.UIComponents.Misc.MenuSplitter;
import com.zalvorio.Client.UIComponents.Panel.JXTaskPaneGroup;
import com.zalvorio.ClientServer.Data.Locking.SalaryPlanComponentLock;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.ElementMapping;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanVersion;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanYear;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.VersionYearEntry;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SalaryPlanModule extends ModuleBase implements ChangeListener {

    private SalaryPlanDataModel         dm; // the data model

    private MenuSplitter                menuSplitter;
    private ModuleComponentGroup        grp;
    /**
     * When false, stateChanged ignores tab change events. It is cleared while tabs are added and
     * while taskMenuSelected switches tabs, then set back to true.
     */
    private boolean                     adjustTaskPane = true;
    /**
     * Holds one group per tab, in tab order, including groups left out of the task pane, so a
     * position in this vector equals a tab index in grp.
     */
    private Vector<JXTaskPaneGroup>     tpGroups = new Vector<JXTaskPaneGroup>();
    private YearVersionPanel            yearVersionPanel;
    /**
     * The card index that was showing before flipDetailReportComponent switched to the detail
     * report; it is restored when flipping back.
     */
    private int                         subComponentIndexForDetailReportFlipping = 0;
    // locking
    private SystemAdminComponent        systemAdminComponent;
    private ModelAdminComponent         modelAdminComponent;
    /**
     * Set by createComponentLock: true when this session holds the lock for that tab, false when
     * another user holds it.
     */
    private boolean                     isSystemComponentLocked;
    private boolean                     isModelComponentLocked;
    
    public SalaryPlanModule(Application application) {
        super(application);
    }

    @Override
    public boolean initialize() {
        // Repeated calls return at once, so the UI is built only once.
        if (isInitialized())
            return true;

        application.setCursorWait();
        // Progress runs from 0 to 10: 2 once the data model exists, 4 before the components are
        // created, and 10 after they are added.
        application.setMessageBarMin(0);
        application.setMessageBarMax(10);

        // load the data
        super.initialize();
        dm = new SalaryPlanDataModel(application);
        
        VersionYearEntry versionYear = dm.getDefaultVersionYear();
        
        application.setMessageBarVal(2);
        
        // Without both a default version and a default year nothing can be loaded, and the else
        // branch shows only a cover panel.
        if (versionYear.getVersion() != null && versionYear.getYear() != null) {
        	
        	dm.loadModel(versionYear.getYear(), versionYear.getVersion(), null);
        	// Fewer than two elements counts as a model that is not set up. The same cover panel
        	// is shown, and the method returns before any menu or tab is created.
        	if(dm.getElements().size()<2){
        		String title = getApplication().getLocalName("Set up versions / elements in Model Admin");
                getPanel().add(ComponentFactory.createCoverPanel(getPanel(), title));
                setLauncherToolbar(this);
                application.setMessageBarReset();
                application.setCursorDefault();
                return true;
        	}
            menuSplitter = new MenuSplitter(getApplication(), 150);
            menuSplitter.setBorder(null);

            JPanel mainPanel = new JPanel(new BorderLayout());
            mainPanel.setBorder(BorderFactory.createLineBorder(Color.lightGray, 1));
            mainPanel.add(menuSplitter, BorderLayout.CENTER);
            getPanel().add(mainPanel, BorderLayout.CENTER);
            yearVersionPanel = new YearVersionPanel(application, this, dm);

            JTaskPane taskPane = new JTaskPane();

            JPanel leftPanel = new JPanel(new BorderLayout());
            leftPanel.add(getYearVersionPanel(), BorderLayout.NORTH);

            JScrollPane menuSP = new JScrollPane(taskPane);
            leftPanel.add(menuSP, BorderLayout.CENTER);
            menuSplitter.addMenuComponent(leftPanel);

            // Lower values see more groups: 0 sees all four, 1 loses System Administration, 2 also
            // loses Model Administration, and 3 sees only Salary Planning.
            int planUserType = dm.getPlanUserTypeForSession();

            // System Admin
            JXTaskPaneGroup systemGroup = new JXTaskPaneGroup();
            tpGroups.clear();
            systemGroup.setTitle(application.getLocalName("System Administration"));
            systemGroup.setIcon(application.getImage(APP_SYSADMIN_SMALL));

            if (planUserType == 0) {
                // In each action, the first index is the tab in grp and the second is the card
                // inside that tab's stack.
                systemGroup.add(new SalaryPlanAction(this, 0, 0, application.getLocalName("Organization / Year"), application.getImage(ORGANIZATION)));
                systemGroup.add(new SalaryPlanAction(this, 0, 1, application.getLocalName("Users"), application.getImage(USERS_SMALL)));
                systemGroup.add(new SalaryPlanAction(this, 0, 2, application.getLocalName("Versions"), application.getImage(VERSION_SMALL)));
                systemGroup.add(new SalaryPlanAction(this, 0, 3, application.getLocalName("Elements"), application.getImage(ELEMENT_SMALL)));
                taskPane.add(systemGroup);
            }
            // The group is recorded even when it was not put in the task pane, which keeps
            // tpGroups aligned with tab indices for stateChanged.
            tpGroups.addElement(systemGroup);

            // Model Admin
            JXTaskPaneGroup modelGroup = new JXTaskPaneGroup();
            modelGroup.setTitle(application.getLocalName("Model Administration"));
            modelGroup.setIcon(application.getImage(MODEL_COMPONENTS_SMALL));

            if (planUserType <= 1) {
                modelGroup.add(new SalaryPlanAction(this, 1, 0, application.getLocalName("Compensation Types"), application.getImage(COMPENSATION)));
                modelGroup.add(new SalaryPlanAction(this, 1, 1, application.getLocalName("Pay Cycles"), application.getImage(CALENDAR_SMALL)));
                modelGroup.add(new SalaryPlanAction(this, 1, 2, application.getLocalName("Benefits"), application.getImage(BENEFIT)));
                modelGroup.add(new SalaryPlanAction(this, 1, 3, application.getLocalName("Groups"), application.getImage(GROUP)));
                taskPane.add(modelGroup);
            }            
            tpGroups.addElement(modelGroup);

            // Employee Admin
            JXTaskPaneGroup employeeGroup = new JXTaskPaneGroup();
            employeeGroup.setTitle(application.getLocalName("Employees / Positions"));
            employeeGroup.setIcon(application.getImage(EMPLOYEE_POSITION_SMALL));

            if (planUserType <= 2) {
                employeeGroup.add(new SalaryPlanAction(this, 2, 0, application.getLocalName("Employees"), application.getImage(EMPLOYEE_SMALL)));
                employeeGroup.add(new SalaryPlanAction(this, 2, 1, application.getLocalName("Positions"), application.getImage(POSITION_SMALL)));
                taskPane.add(employeeGroup); 
            }  
            tpGroups.addElement(employeeGroup);

            // Salary Plan
            JXTaskPaneGroup salaryPlanGroup = new JXTaskPaneGroup();
            salaryPlanGroup.setTitle(application.getLocalName("Salary Planning"));
            salaryPlanGroup.setIcon(application.getImage(PLAN_SMALL));

            if (planUserType <= 3) {
                salaryPlanGroup.add(new SalaryPlanAction(this, 3, 0, application.getLocalName("Employee / Position links"), application.getImage(EMPLOYEE_POSITION_SMALL)));
                salaryPlanGroup.add(new SalaryPlanAction(this, 3, 1, application.getLocalName("Plan"), application.getImage(PLAN_SMALL)));
                salaryPlanGroup.add(new SalaryPlanAction(this, 3, 2, application.getLocalName("Reports"), application.getImage(REPORT_SMALL)));
                salaryPlanGroup.add(new SalaryPlanAction(this, 3, 3, application.getLocalName("Operations"), application.getImage(OPERATIONS_SMALL)));
                taskPane.add(salaryPlanGroup);
            }
            tpGroups.addElement(salaryPlanGroup);
            
            application.setMessageBarVal(4);
            application.setMessageBarMessage("Creating Salary Plan Components...");

            grp = new ModuleComponentGroup(application, this);
            grp.setBorder(null);
            // Adding tabs fires change events; with the flag off, stateChanged does nothing until
            // initialization has finished.
            adjustTaskPane = false;
            grp.addChangeListener(this);
            grp.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
            
            systemAdminComponent = new SystemAdminComponent(application, this, dm, new BorderLayout());
            modelAdminComponent = new ModelAdminComponent(application, this, dm, new BorderLayout());
            
            // This order sets the indices used by the menu actions and the lock code: 0 system
            // admin, 1 model admin, 2 employees/positions, 3 salary plan.
            grp.add(systemAdminComponent);
            grp.add(modelAdminComponent);
            grp.add(new EmployeePositionAdminComponent(application, this, dm, new BorderLayout()));
            grp.add(new SalaryPlanComponent(application, this, dm, new BorderLayout()));
            application.setMessageBarVal(10);
                        
            // Disables the tabs below the user type, matching the groups hidden above. For
            // example, type 2 disables tabs 0 and 1 and leaves tabs 2 and 3 usable.
            for (int i = 0; i < planUserType; i++) {
                grp.setEnabledAt(i, false);
            }
            
            grp.initialize();
            adjustTaskPane = true;

            menuSplitter.add(grp, JSplitPane.BOTTOM);

            application.setMessageBarReset();
            application.setCursorDefault();
        } else {
            String title = getApplication().getLocalName("Set up versions / elements in Model Admin");
            getPanel().add(ComponentFactory.createCoverPanel(getPanel(), title));
            setLauncherToolbar(this);
            application.setMessageBarReset();
            application.setCursorDefault();
        }

        return true;
    }

    @Override
    public void enter() {
        // The state is read before super.enter(), so the model is reloaded and the current tab
        // re-entered only when the module was already initialized before this call.
        boolean init = isInitialized();
        super.enter();

        if (init) {
            if(dm.getSelectedYear() != null && dm.getSelectedVersion() != null){
            	// Reloads the model with the currently selected year, version and element mapping.
            	dm.loadModel(dm.getSelectedYear(), dm.getSelectedVersion(), dm.getElementMapping());
            }
            if (grp != null && grp.getCurrentComponent() != null) {
                grp.getCurrentComponent().enter();
            }
        }

        // reset the position of the year/version panel
        if(yearVersionPanel != null){
        	yearVersionPanel.setInitPosition();
        }
    }
    
    @Override
    public void exit() {
    	// The current tab is exited first, so its visible card runs exit before the module's own
    	// exit.
    	if (grp != null && grp.getCurrentComponent() != null) {
            grp.getCurrentComponent().exit();
    	}
        super.exit();
    }

    public String getId() {
        return "Salary"; //$NON-NLS-1$
    }

    public String getDisplayName() {
        return application.getLocalName("Salary Plan"); //$NON-NLS-1$
    }

    public ImageIcon getImageIconLarge() {
        return application.getImage(APP_SALARY);
    }

	public ImageIcon getImageIconSmall() {
		return null;
	}

    public JComponent getInitialFocusComponent() {
        return null;
    }

    public MenuManager getMenuManager() {	       
        return super.getMenuManager();
    }

    public boolean save() {
        application.setMessageBarMessage("Saving Salary Plan module ..."); //$NON-NLS-1$
        application.setCursorWait();
        
        // Editing in the tabs is ended before the data model is saved, and the dirty flag is
        // cleared afterwards.
        grp.endEditing();
        dm.save();

        application.setMessageBarReset();
        application.setCursorDefault();
        
        setIsDirty(false);
        return true;
    }

    public void setInitialFocusComponent(JComponent comp) {
    }

    public void endEditing() {

    }

    @Override
    public boolean canExit() {
        // askSave returns NO_OPTION without showing a dialog when nothing is dirty, so a clean
        // module can always be left.
        int saveOption = askSave();
        if (saveOption == JOptionPane.CANCEL_OPTION) {
        	// Cancelling, or closing the dialog, keeps the user in the module: the current tab is
        	// repainted and exit is refused.
        	grp.getCurrentComponent().repaint();
            return false;
        }

        if (saveOption == JOptionPane.YES_OPTION) {
             save();
        } else {
             // no need to revert the model module removes all objects itself
             // and reloads all the data when it is opened again
        	 if(dm != null && dm.isElementMappingDirty() ){
        		dm.setElementMapping(null);
        	 }
        }

        setIsDirty(false);
        
        return true;
    }

    @Override
    public void deInitialize() {
        super.deInitialize();
    }

    public int getAppId() {
        return 6;
    }

    public void taskMenuSelected(int componentIndex, int subComponentIndex) {
        // When switching to another tab, the target component's card is set first so it is in
        // place once the tab shows. adjustTaskPane is off during the switch, so stateChanged
        // leaves the task pane groups as they are.
        if (componentIndex != grp.getSelectedIndex()) {
        	setWaitCursorOnGroups(true);
            SalaryPlanComponentBase component = ((SalaryPlanComponentBase) grp.getComponentAt(componentIndex));
            component.setLastDisplayedSubComponentIndex(subComponentIndex);
            adjustTaskPane = false;
            grp.setSelectedIndex(componentIndex);
            
            // save pending changes when switching to the salary plan component
            if(component instanceof SalaryPlanComponent && dm.isAnyComponentDirty()){
            	dm.save();
            	setIsDirty(false);
            }
            
            adjustTaskPane = true;
            setWaitCursorOnGroups(false);
        } else{
        	setWaitCursorOnGroups(true);
            // On the same tab, displaySubComponent runs the canExit, exit and enter sequence and
            // ignores a request for the card already showing.
            SalaryPlanComponentBase component = ((SalaryPlanComponentBase) grp.getCurrentComponent());
            component.displaySubComponent(subComponentIndex);
            setWaitCursorOnGroups(false);
        }
    }

    public void stateChanged(ChangeEvent changeEvent) {
        if (!adjustTaskPane) return;
        // For example, selecting tab 2 expands the Employees / Positions group and collapses the
        // other three.
        int index = grp.getSelectedIndex();
        int i=0;
        // expand only the task pane group of the selected component
        for (JXTaskPaneGroup tpGroup : tpGroups) {
            if (i == index)
                tpGroup.setExpanded(true);
            else
                tpGroup.setExpanded(false);
            i += 1;
        }
    }
    
    /**
     * Applies to every group in tpGroups, including those not shown in the task pane.
     */
    public void setWaitCursorOnGroups(boolean state){
    	for(JXTaskPaneGroup tpGroup : tpGroups){
    		tpGroup.setWaitCursor(state);
    	}
    }

    public YearVersionPanel getYearVersionPanel() {
        return yearVersionPanel;
    }

    public boolean reloadModel(SalaryPlanYear year, SalaryPlanVersion version, ElementMapping elementMapping) {
        // A cancelled prompt aborts the reload and returns false with nothing loaded; answering
        // yes saves first.
        int ret = askSave();
        if (ret == JOptionPane.CANCEL_OPTION) {
            return false;
        }
        if (ret == JOptionPane.YES_OPTION) {
            save();
        }
        
        int index = grp.getSelectedIndex();
        // The model admin lock (tab 1) is keyed by year and version. It is released using the
        // selection before loadModel and recreated using the selection after it.
        if(index == 1){
        	releaseComponentLock(modelAdminComponent.getId());
        }       
        dm.loadModel(year, version, elementMapping);
        if(index == 1){
        	createComponentLock(modelAdminComponent.getId());
        }
        setIsDirty(false);
        if (grp != null && grp.getCurrentComponent() != null) {
        	grp.getCurrentComponent().repaint();
        }
        return true;
    }

    private int askSave() {
        if (!isDirty())
            return JOptionPane.NO_OPTION;

        int ret = JOptionPane.showConfirmDialog(getApplication().getAppFrame(),
                getApplication().getLocalName("Save") + getApplication().getLocalName("?"),            //$NON-NLS-1$ $NON-NLS-2$
                getDisplayName(),
                JOptionPane.YES_NO_CANCEL_OPTION,
                JOptionPane.QUESTION_MESSAGE, getApplication().getImage(USERS_SMALL));
        // Closing the dialog with the window button counts as cancel.
        return ret == JOptionPane.CLOSED_OPTION ? JOptionPane.CANCEL_OPTION : ret;
    }

    public void flipDetailReportComponent(boolean toDetailReport, String backButtonString, String indicatorString){
    	// Going to the detail report remembers the visible card, sets the report header and shows
    	// card 4 of the same tab; going back restores the remembered card. The cast requires the
    	// current tab to be a SalaryPlanComponent.
    	if(toDetailReport){
    		SalaryPlanComponentBase component = ((SalaryPlanComponentBase) grp.getCurrentComponent());
    		subComponentIndexForDetailReportFlipping = component.getLastDisplayedSubComponentIndex();
    		((SalaryPlanComponent)component).setDetailReportHeader(backButtonString, indicatorString);
            taskMenuSelected(grp.getSelectedIndex(), 4);    		
    	}else{
    		taskMenuSelected(grp.getSelectedIndex(), subComponentIndexForDetailReportFlipping);
    	}
    }
    
    public void createComponentLock(String componentId){
    	// Any existing lock on this component is released first, which also resets the tab's look
    	// before the new state is applied.
    	releaseComponentLock(componentId);
    	String version = "";
    	String year = "";
    	// Only the model admin lock carries the selected version and year; the system admin lock
    	// uses empty strings for both.
    	if(modelAdminComponent.getId().equals(componentId)){
    		version = dm.getSelectedVersion().getVersion().getVersionId();
    		year = dm.getSelectedYear().getYear().getYear();
    	}
    	
    	SalaryPlanComponentLock componentLock =  new SalaryPlanComponentLock(componentId, version, year);
    	dm.createLock(componentLock);
    	// If this session holds the lock, the tab turns blue with its normal icon and the flag is
    	// set. Otherwise it turns red, gets its icon overlaid with a lock badge and a tooltip
    	// naming the holding user, and the flag is cleared.
    	if(componentLock.isLockedBy(application.getSessionManager().getSession())){
    		if(systemAdminComponent.getId().equals(componentId)){
    			grp.setForegroundAt(0, Color.BLUE);
    			grp.setIconAt(0, application.getImage(APP_SYSADMIN));
    			grp.setToolTipTextAt(0, "");
    			isSystemComponentLocked = true;
    		}
    		if(modelAdminComponent.getId().equals(componentId)){
    			grp.setForegroundAt(1, Color.BLUE);
    			grp.setIconAt(1, application.getImage(MODEL_COMPONENTS));
    			grp.setToolTipTextAt(1, "");
    			isModelComponentLocked = true;
    		}
    	}else{
    		String  toolTipText = application.getLocalName("Locked by "+componentLock.whoHasLock().getUser().getId());
    		if(systemAdminComponent.getId().equals(componentId)){
    			CompositeIcon icon = new CompositeIcon(application.getImage(APP_SYSADMIN), application.getImage(LOCKED_SMALL), 6);
    			grp.setIconAt(0, icon);
    			grp.setForegroundAt(0, Color.RED);
    			grp.setToolTipTextAt(0, toolTipText);
    			isSystemComponentLocked = false;
    		}
    		if(modelAdminComponent.getId().equals(componentId)){
    			CompositeIcon icon = new CompositeIcon(application.getImage(APP_MODELADMIN), application.getImage(LOCKED_SMALL), 6);
    			grp.setIconAt(1, icon);
    			grp.setForegroundAt(1, Color.RED);
    			grp.setToolTipTextAt(1, toolTipText);
    			isModelComponentLocked = false;
    		}
    	}
    }
    
    public void releaseComponentLock(String componentId){
    	String version = "";
    	String year = "";
    	// The key is built the same way as in createComponentLock, so the selected version and
    	// year must still be the ones the lock was created with.
    	if(modelAdminComponent.getId().equals(componentId)){
    		version = dm.getSelectedVersion().getVersion().getVersionId();
    		year = dm.getSelectedYear().getYear().getYear();
    	}
    	dm.releaseLock(new SalaryPlanComponentLock(componentId, version, year),true);
    	// The tab goes back to the unlocked look; isSystemComponentLocked and
    	// isModelComponentLocked are not changed here.
    	if(systemAdminComponent.getId().equals(componentId)){
    		grp.setForegroundAt(0, Color.BLUE);
			grp.setIconAt(0, application.getImage(APP_SYSADMIN));
			grp.setToolTipTextAt(0, "");
    	}
		if(modelAdminComponent.getId().equals(componentId)){
			grp.setForegroundAt(1, Color.BLUE);
			grp.setIconAt(1, application.getImage(MODEL_COMPONENTS));
			grp.setToolTipTextAt(1, "");
		}
    }
    
    public boolean isSystemComponentLocked(){
    	return isSystemComponentLocked;
    }
    
    public boolean isModelComponentLocked(){
    	return isModelComponentLocked;
    }
}
