/*
 * Shows five operation panels (allocations, reforecasts, calculations, add-in routines and job
 * schedules) as tabs, all built from the model-admin data model that the shared OperatingDataModel
 * supplies. initialize must run before enter, because enter and the tab-change handler call into
 * the panels it creates. The first enter loads the operations and sets the data model's loaded
 * flag, so later entries skip the load. Each enter registers this component as responder for menu
 * action 126 and exit removes it; menuSelected reloads the operations on that action. Every entry
 * and every tab switch resets all five panels' tables to their initial position.
 */
package com.zalvorio.Client.Modules.Operating.OperationsComponent;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.JobScheduler.ScheduleOperation.JobScheduleOpsPanel;
import com.zalvorio.Client.Modules.ModelAdmin.OperationsComponent.AddInRoutines.AddInRoutineOpsPanel;
import com.zalvorio.Client.Modules.ModelAdmin.OperationsComponent.Allocations.AllocationOpsPanel;
import com.zalvorio.Client.Modules.ModelAdmin.OperationsComponent.Calculations.CalculationOpsPanel;
import com.zalvorio.Client.Modules.ModelAdmin.OperationsComponent.Reforecasts.ReforecastOpsPanel;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.Modules.Operating.OperatingComponentBase;
import com.zalvorio.Client.Modules.Operating.OperatingDataModel;
import com.zalvorio.Client.UIComponents.UIConstants;

import java.awt.BorderLayout;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class OperationsComponent extends OperatingComponentBase implements
        ChangeListener {

    /**
     * Shared with the rest of the module; it holds the operations-loaded flag and the model-admin
     * data model given to every panel.
     */
    private OperatingDataModel dm;
    private AllocationOpsPanel allocationPanel;
    private ReforecastOpsPanel reforecastPanel;
    private CalculationOpsPanel calculationPanel;
    private AddInRoutineOpsPanel addInRoutinePanel;
    private JobScheduleOpsPanel jobSchedulePanel;

    public OperationsComponent(Application application, Module module,
            OperatingDataModel dm, LayoutManager lm) {
        super(application, module, lm);
        this.dm = dm;
    }

    public void initialize() {
        super.initialize();

        // Each panel gets the same model-admin data model, including the job schedule panel from
        // the scheduler package, so one loadOperations call serves all five tabs' data source.
        allocationPanel = new AllocationOpsPanel(getApplication(), getModule(),
                dm.getModelAdminDataModel());
        reforecastPanel = new ReforecastOpsPanel(getApplication(), getModule(),
                dm.getModelAdminDataModel());
        calculationPanel = new CalculationOpsPanel(getApplication(),
                getModule(), dm.getModelAdminDataModel());
        addInRoutinePanel = new AddInRoutineOpsPanel(getApplication(),
                getModule(), dm.getModelAdminDataModel());
        jobSchedulePanel = new JobScheduleOpsPanel(getApplication(),
                getModule(), dm.getModelAdminDataModel());

        JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.TOP);
        tabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
        tabbedPane.setFont(Application.getStandardFont());
        tabbedPane.setTabPlacement(JTabbedPane.TOP);

        tabbedPane.add(getApplication().getLocalName("Allocations"),
                allocationPanel);
        tabbedPane.add(getApplication().getLocalName("Reforecasts"),
                reforecastPanel);
        tabbedPane.add(getApplication().getLocalName("Calculations"),
                calculationPanel);
        tabbedPane.add(getApplication().getLocalName("Add-in Routines"),
                addInRoutinePanel);
        tabbedPane.add(getApplication().getLocalName("Job Schedules"),
                jobSchedulePanel);

        // Icon indices 0 to 4 follow the order of the add calls above; adding, removing or
        // reordering a tab means renumbering these calls.
        tabbedPane.setIconAt(0, getApplication().getImage(UIConstants.ALLOCATION_SMALL));
        tabbedPane.setIconAt(1, getApplication().getImage(UIConstants.REFORECAST_SMALL));
        tabbedPane.setIconAt(2, getApplication().getImage(UIConstants.CALCULATION_SMALL));
        tabbedPane.setIconAt(3, getApplication().getImage(UIConstants.ADD_IN_ROUTINE_SMALL));
        tabbedPane.setIconAt(4, getApplication().getImage(UIConstants.APP_SCHEDULER_SMALL));

        add(tabbedPane, BorderLayout.CENTER);

        tabbedPane.addChangeListener(this);
    }

    public void enter() {
        super.enter();

        // The flag is set only after loadOperations returns, so the load runs once per data model;
        // later refreshes come only through menu action 126.
        if (!dm.isOperationsLoaded()) {
            getApplication().setCursorWait();
            getApplication().setMessageBarMessage("Loading operations...");
            dm.loadOperations();
            getApplication().setMessageBarReset();
            getApplication().setCursorDefault();

            dm.setOperationsLoaded(true);
        }

        // 126: refresh menu action
        getModule().getMenuManager().addMenuItemResponder(
                126, this, true);

        allocationPanel.setTableInitialPos();
        reforecastPanel.setTableInitialPos();
        calculationPanel.setTableInitialPos();
        addInRoutinePanel.setTableInitialPos();
        jobSchedulePanel.setTableInitialPos();
    }

    /**
     * Has no pending edits to end; with save returning true, leaving this component never blocks
     * on unsaved state.
     */
    public void endEditing() {
    }

    public void exit() {
        super.exit();

        getModule().getMenuManager().removeMenuItemResponder(
                126);
    }

    public void abandon() {
    }

    public String getDisplayName() {
        return getApplication().getLocalName("Operations");
    }

    public String getId() {
        return "Operating - Operations";
    }

    public ImageIcon getImageIcon() {
        return getApplication().getImage(UIConstants.OPERATIONS);
    }

    /**
     * Reloads without checking or changing the loaded flag; any other action id is ignored.
     */
    public void menuSelected(ActionEvent e, int actionId) {
        if (actionId == 126) {
            getApplication().setMessageBarMessage("Reloading operations...");
            getApplication().setCursorWait();
            dm.loadOperations();
            getApplication().setCursorDefault();
            getApplication().setMessageBarReset();
        }
    }

    /**
     * Always reports success and writes nothing.
     */
    public boolean save() {
        return true;
    }

    /**
     * Runs on any tab switch and resets every panel, not only the newly shown one, so the same
     * five calls as in enter must be kept in step when panels change.
     */
    public void stateChanged(ChangeEvent e) {
        allocationPanel.setTableInitialPos();
        reforecastPanel.setTableInitialPos();
        calculationPanel.setTableInitialPos();
        addInRoutinePanel.setTableInitialPos();
        jobSchedulePanel.setTableInitialPos();
    }
}
