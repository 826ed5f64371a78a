/*
 * Builds and runs the model administration screen: a splitter with a task pane of four collapsible
 * groups on one side and a tabbed group of four components on the other. Each task-pane entry is a
 * ModelAdminAction carrying a component and sub-component index, and taskMenuSelected turns those
 * into a tab switch or a sub-component switch. When the tab changes, stateChanged expands the
 * task-pane group at the same index and collapses the rest, so group order in tpGroups must match
 * tab order in grp. The adjustTaskPane flag suppresses that syncing while the module changes tabs
 * itself, and one ModelAdminDataModel backs every component.
 */
package com.zalvorio.Client.Modules.ModelAdmin;

import com.l2fprod.common.swing.JTaskPane;
import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.MenuManager.MenuManager;
import com.zalvorio.Client.Modules.ModelAdmin.InterfacesComponent.InterfacesComponent;
import com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.ModelComponent;
import com.zalvorio.Client.Modules.ModelAdmin.OperationsComponent.OperationsComponent;
import com.zalvorio.Client.Modules.ModelAdmin.TasksComponent.TasksComponent;
import com.zalvorio.Client.Modules.ModuleBase;
import com.zalvorio.Client.Modules.ModuleComponentGroup;
import com.zalvorio.Client.UIComponents.Misc.MenuSplitter;
import com.zalvorio.Client.UIComponents.Panel.JXTaskPaneGroup;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ModelAdminModule extends ModuleBase implements ChangeListener
{
    private MenuSplitter menuSplitter;
    private ModelAdminDataModel dm;
    private ModuleComponentGroup grp;

    /**
     * When false, stateChanged leaves the task pane alone; this class sets it false around tab
     * changes it makes itself.
     */
    private boolean adjustTaskPane = true;
    /**
     * Task-pane groups in tab order; index i here corresponds to tab i in grp.
     */
    private Vector<JXTaskPaneGroup> tpGroups = new Vector<JXTaskPaneGroup>();

    public ModelAdminModule(Application application)
    {
        super(application);
    }

    public void enter()
    { 
        // Read before super.enter(); the current tab component is entered again here only when the
        // module was already initialized.
        boolean init = isInitialized();
        
        super.enter();

        if(init)
        {
            if(grp != null && grp.getCurrentComponent() != null)
            {
                grp.getCurrentComponent().enter();
            }
        }
    }

    public void exit()
    { 
        if(grp != null && dm != null)
        {
            // The current component is cast to ModelComponentBase, so every tab added to grp must
            // extend it.
            ModelComponentBase mc = (ModelComponentBase)grp.getCurrentComponent();
            
            if(mc != null)
            {
                int selectedSubComponent = mc.getLastDisplayedSubComponentIndex();
                int selectedComponent = grp.getSelectedIndex();

                //on sub component 6 of the model component, switch to sub component 2 without reloading the model
                if (selectedComponent == 0 && selectedSubComponent == 6)
                {
                    // Reloading is turned off only for this switch and turned back on right after
                    // it, so the flag is true again once taskMenuSelected returns.
                    dm.setReloadModel(false);
                    this.taskMenuSelected(0, 2, null);
                    dm.setReloadModel(true);
                }
             }
        }
        
        if(grp != null && grp.getCurrentComponent() != null)
        {
            // The current tab component is left before the dirty flags are reset and the base
            // class exits.
            grp.getCurrentComponent().exit();
        }
        
        dm.resetDirtyFlags();
        super.exit();
    }

    public String getId()
    {
        return "ModelAdmin";
    }

    /**
     * Gets the display name
     * @return
     */
    public String getDisplayName()
    {
        return getApplication().getLocalName("Model Administration");
    }

    /**
     * Gets the image icon large
     * @return
     */
    public ImageIcon getImageIconLarge()
    {
        return getApplication().getImage(APP_MODELADMIN);
    }

    /**
     * Gets the image icon small
     * @return
     */
    public ImageIcon getImageIconSmall()
    {
        return null;
    }

    /**
     * Gets the initial focus component
     * @return
     */
    public JComponent getInitialFocusComponent()
    {
        return null;
    }

    public MenuManager getMenuManager()
    {
        return super.getMenuManager();
    }

    /**
     * Initializes the module
     */
    public boolean initialize()
    {
        // Repeated calls return at once, so the UI is built only on the first call.
        if(isInitialized())
        {
            return true;
        }

        getApplication().setCursorWait();

        super.initialize();

        JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.setBorder(BorderFactory.createLineBorder(Color.lightGray, 1));

        menuSplitter = new MenuSplitter(this.getApplication(), 150);
	menuSplitter.setBorder(null);
        mainPanel.add(menuSplitter, BorderLayout.CENTER);
        this.getPanel().add(mainPanel, BorderLayout.CENTER);

        JTaskPane taskPane = new JTaskPane();
        menuSplitter.addMenuComponent(new JScrollPane(taskPane));

        //model components group
        JXTaskPaneGroup modelGroup = new JXTaskPaneGroup();
        taskPane.add(modelGroup);
        tpGroups.clear();

        modelGroup.setTitle(getApplication().getLocalName("Model Components"));
        modelGroup.setIcon(getApplication().getImage(MODEL_COMPONENTS_SMALL));
        // The second and third arguments must match the tab index in grp and the order in which
        // that component adds its sub-components, since addSubComponent numbers them 0, 1, 2 in
        // insertion order; here "Classes" is sub-component 2 of tab 0.
        modelGroup.add(new ModelAdminAction(this, 0, 0, application.getLocalName("Elements"), application.getImage(ELEMENT_SMALL)));
        modelGroup.add(new ModelAdminAction(this, 0, 1, application.getLocalName("Trees"), application.getImage(TREE_SMALL)));
        modelGroup.add(new ModelAdminAction(this, 0, 2, application.getLocalName("Classes"), application.getImage(CLASS_SMALL)));
        modelGroup.add(new ModelAdminAction(this, 0, 3, application.getLocalName("Versions"), application.getImage(VERSION_SMALL)));
        tpGroups.addElement(modelGroup);

        JXTaskPaneGroup interfacesGroup = new JXTaskPaneGroup();
        taskPane.add(interfacesGroup);
        interfacesGroup.setTitle(application.getLocalName("Interfaces"));
        interfacesGroup.setIcon(application.getImage(INTERFACES_SMALL));
        interfacesGroup.add(new ModelAdminAction(this, 1, 0, application.getLocalName("Imports"), application.getImage(IMPORT_SMALL)));
        interfacesGroup.add(new ModelAdminAction(this, 1, 1, application.getLocalName("Exports"), application.getImage(EXPORT_SMALL)));
        tpGroups.addElement(interfacesGroup);

        JXTaskPaneGroup operationsGroup = new JXTaskPaneGroup();
        taskPane.add(operationsGroup);
        operationsGroup.setTitle(application.getLocalName("Operations"));
        operationsGroup.setIcon(application.getImage(OPERATIONS_SMALL));
        operationsGroup.add(new ModelAdminAction(this, 2, 0, application.getLocalName("Workflow"), application.getImage(WORKFLOW_SMALL)));
        operationsGroup.add(new ModelAdminAction(this, 2, 1, application.getLocalName("Allocations"), application.getImage(ALLOCATION_SMALL)));
        operationsGroup.add(new ModelAdminAction(this, 2, 2, application.getLocalName("Reforecasts"), application.getImage(REFORECAST_SMALL)));
        operationsGroup.add(new ModelAdminAction(this, 2, 3, application.getLocalName("Calculations"), application.getImage(CALCULATION_SMALL)));
        operationsGroup.add(new ModelAdminAction(this, 2, 4, application.getLocalName("Add-in Routines"), application.getImage(ADD_IN_ROUTINE_SMALL)));
        tpGroups.addElement(operationsGroup);

        JXTaskPaneGroup tasksGroup = new JXTaskPaneGroup();
        taskPane.add(tasksGroup);
        tasksGroup.setTitle(application.getLocalName("Tasks"));
        tasksGroup.setIcon(application.getImage(TASKS_SMALL));
        tasksGroup.add(new ModelAdminAction(this, 3, 0, application.getLocalName("Set Current Year / Period"), application.getImage(CURRENT_YEAR_PERIOD_SMALL)));
        tpGroups.addElement(tasksGroup);

        // One data model is created here and handed to all four components.
        dm = new ModelAdminDataModel(this.getApplication());

        getApplication().setMessageBarMessage("Creating Model Administration components...");
        grp = new ModuleComponentGroup(this.getApplication(), this);
        grp.setBorder(null);
        // Tab change events fired while the tabs are added and initialized are ignored by
        // stateChanged; syncing is turned back on once grp is ready.
        adjustTaskPane = false;
        grp.addChangeListener(this);

        grp.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
        // Tab order here (model, interfaces, operations, tasks) matches the order of the groups in
        // tpGroups and the first index in each action.
        grp.add(new ModelComponent(this.getApplication(), this, dm, new BorderLayout()));
        grp.add(new InterfacesComponent(this.getApplication(), this, dm, new BorderLayout()));
        grp.add(new OperationsComponent(this.getApplication(), this, dm, new BorderLayout()));
        grp.add(new TasksComponent(this.getApplication(), this, dm, new BorderLayout()));

        grp.initialize();
        adjustTaskPane = true;

        menuSplitter.add(grp, "bottom");

        this.getApplication().setMessageBarReset();
        this.getApplication().setCursorDefault();
        return true;
    }

    public boolean save()
    {
        getApplication().setMessageBarMessage("Saving Model Administrator module ...");
        getApplication().setCursorWait();

        // Group editing is ended before the data model saves; the dirty flag is cleared only when
        // save returns true, while cursor and message bar are restored either way and the result
        // goes back to the caller.
        grp.endEditing();
        boolean ret = dm.save();

        if(ret)
        {
            setIsDirty(false);
        }

        getApplication().setCursorDefault();
        getApplication().setMessageBarReset();
        getApplication().repaintAppPanelNow();

        return ret;
    }


    public void setInitialFocusComponent(JComponent comp)
    { }

    public void endEditing()
    { }

    public boolean canExit()
    {
        return super.canExit();
    }


    public void deInitialize()
    {
        super.deInitialize();
    }

    public int getAppId()
    {
        return 3;
    }

    public void taskMenuSelected(int componentIndex, int subComponentIndex, ActionEvent actionEvent)
    {
        // A different tab: its sub-component index is recorded and its card shown without enter or
        // exit, then the tab is selected. For example, choosing Allocations (2, 1) from the
        // Elements screen marks sub-component 1 on the operations tab before switching to it.
        if(componentIndex != grp.getSelectedIndex())
        {
            setWaitCursorOnGroups(true);
            ModelComponentBase mc = (ModelComponentBase)grp.getComponentAt(componentIndex);
            mc.setLastDisplayedSubComponentIndex(subComponentIndex);

            // Syncing is off so that stateChanged does not expand or collapse groups for a change
            // that came from the task pane itself.
            adjustTaskPane = false;
            grp.setSelectedIndex(componentIndex);
            adjustTaskPane = true;
            
            setWaitCursorOnGroups(false);
            return;
        }
        else
        {
            setWaitCursorOnGroups(true);
            ModelComponentBase mc = (ModelComponentBase)grp.getCurrentComponent();
            // Same tab: displaySubComponent first asks the shown sub-component whether it can
            // exit, so a cancelled save prompt keeps the current screen.
            mc.displaySubComponent(subComponentIndex);
            setWaitCursorOnGroups(false);
            return;
        }
    }

    /**
     * This adjusts the task pane selection so that it matches the module's tab component
     * @param e
     */
    public void stateChanged(ChangeEvent e)
    {
        if(!adjustTaskPane) return;

        // Only the group whose position equals the selected tab is expanded; for tab 2 the
        // operations group opens and the other three close.
        int index = grp.getSelectedIndex();
        int i = 0;
        for(JXTaskPaneGroup tpGroup : tpGroups)
        {
            if(i == index)
            {
                tpGroup.setExpanded(true);
            }
            else
            {
                tpGroup.setExpanded(false);
            }
            i++;
        }
    }

    public void setWaitCursorOnGroups(boolean state)
    {
        // Turns the wait cursor on or off for every group; taskMenuSelected wraps each switch in a
        // pair of these calls.
        for(JXTaskPaneGroup tpGroup : tpGroups)
        {
            tpGroup.setWaitCursor(state);
        }
    }
}
