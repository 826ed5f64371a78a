package com.zalvorio.Client.Modules.Capital;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Interfaces.DataModelListener;
import com.zalvorio.Client.Managers.MenuManager.MenuManager;
import com.zalvorio.Client.Modules.Capital.Administration.AdministrationComponent;
import com.zalvorio.Client.Modules.Capital.Operations.OperationsComponent;
import com.zalvorio.Client.Modules.Capital.Planning.PlanningComponent;
import com.zalvorio.Client.Modules.ModuleBase;
import com.zalvorio.Client.Modules.ModuleComponentGroup;
import com.zalvorio.Client.Modules.Operating.WorkflowComponent.WorkflowComponent;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Misc.MenuSplitter;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;

/**
 * Capital plan module: builds four tabbed components over one data model and tracks dirty state
 * from data model events.
 */
public class CapitalPlanModule extends ModuleBase implements DataModelListener {

    protected CapitalPlanDataModel dm;
    protected MenuSplitter menuSplitter;
    protected ModuleComponentGroup grp;
    private AdministrationComponent systemAdminComponent;
    private PlanningComponent planningComponent;
    private WorkflowComponent workflowComponent;
    private OperationsComponent operationsComponent;

    /**
     * Constructor
     *
     * @param application client application
     */
    public CapitalPlanModule(Application application) {
        super(application);
    }


    /**
     * Repeat calls after the first return without rebuilding the components.
     */
    public boolean initialize() {
        if (isInitialized()) return true;
        super.initialize();
        return initializeModule();
    }

    /**
     * The listener is added only once the data model exists, and the planning data model gets its
     * module before any component is built on it.
     */
    protected boolean initializeModule() {
        //create the data model
        dm = new CapitalPlanDataModel(application);
        // set the Capital Plan Planning data model's module
        dm.getPlanningDataModel().setModule(this);
        // add the listener after the data model is created
        dm.addDataModelListener(this);
        // output on the message bar status
        application.setMessageBarMessage("Creating Capital Plan Components...");
        // create a module component group
        grp = new ModuleComponentGroup(application, this);
        // set the border to null
        grp.setBorder(null);
        // set the tab layout of the component group
        grp.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
        // create the administration component
        systemAdminComponent = new AdministrationComponent(application, this, dm);
        planningComponent = new PlanningComponent(application, this, dm);
        workflowComponent = new WorkflowComponent(application, this, dm.getPlanningDataModel(), new BorderLayout());
        operationsComponent = new OperationsComponent(application, this, dm);
        // add the components
        grp.add(systemAdminComponent);
        grp.add(planningComponent);
        grp.add(workflowComponent);
        grp.add(operationsComponent);
        grp.initialize();
        getPanel().add(grp, BorderLayout.CENTER);

        //reset the status bar
        application.setMessageBarReset();

        //reset cursor
        application.setCursorDefault();
        return true;
    }


    /**
     * Every entry reloads the model set, so unsaved state in memory is replaced.
     */
    public void enter() {
        //inform the superclass
        super.enter();
        enterModule();
    }

    /**
     * Cached version locks are released before the reload.
     */
    protected void enterModule() {
        // release the locks on cached versions
        dm.getPlanningDataModel().releaseCache();

        //set the cursor to wait
        application.setCursorWait();
        application.setMessageBarMessage("Loading Capital Plan data model...");
        // load the model set
        dm.loadModelSet();
        // force is dirty to false due to loading
        setIsDirty(false);
        //reset the status bar
        application.setMessageBarReset();
        //reset cursor
        application.setCursorDefault();
        // Read before the check, though it is used only on the path where initialization can go
        // ahead.
        int role = dm.getCapitalPlanRole();
        if (!dm.canInitializeCapitalPlan()) {
            String msg = getApplication().getLocalName("Insufficient data to initialize Capital Plan module");
            // When the data is insufficient, the panel is replaced by a cover message and the
            // per-component enterModule calls are skipped.
            getPanel().removeAll();
            getPanel().add(ComponentFactory.createCoverPanel(this.getPanel(), msg));
            setLauncherToolbar(this);
            return;
        }
        else {
            restoreComponentGroup();
            // enter the current component
            if (grp != null && grp.getCurrentComponent() != null)
                grp.getCurrentComponent().enter();
        }
        // enable/disable components based upon the role
        grp.setEnabledAt(0, (role < 3));
        // enter the role-based components
        systemAdminComponent.enterModule();
        planningComponent.enterModule();
        workflowComponent.enterModule();
        operationsComponent.enterModule();
        // The second tab, planning, is always selected after entry.
        grp.setSelectedIndex(1);
    }

    /**
     * Puts the component group back if a cover message replaced it on an earlier entry.
     */
    protected void restoreComponentGroup() {
        if (grp != null && grp.getParent() != getPanel()) {
            getPanel().removeAll();
            getPanel().add(grp, BorderLayout.CENTER);
            getPanel().validate();
            getPanel().repaint();
        }
    }

    public void exit() {
        exitModule();
        super.exit();
    }


    /**
     * The shown component exits before the data model does, and then each component runs its
     * module-level exit.
     */
    protected void exitModule() {
        // exit the currently displayed component
        if (grp != null && grp.getCurrentComponent() != null)
            grp.getCurrentComponent().exit();
        // exit the data model
        dm.exit();
        // set the status bar message
        getApplication().setMessageBarMessage("Closing versions...");
        // exit the role-based components
        systemAdminComponent.exitModule();
        planningComponent.exitModule();
        workflowComponent.exitModule();
        operationsComponent.exitModule();
        // reset the status bar
        getApplication().setMessageBarMessage(" ");
    }

    public String getId() {
        return "Capital";
    }


    public String getDisplayName() {
        return application.getLocalName("Capital Plan");
    }


    public ImageIcon getImageIconLarge() {
        // ask for the local image
        return application.getImage(APP_CAPITAL);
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


    /**
     * Editing ends before the data model saves, so edits still open in cells are included; it
     * always reports success.
     */
    public boolean save() {
        application.setMessageBarMessage("Saving Capital Plan module ...");
        application.setCursorWait();
        grp.endEditing();
        dm.save();
        setIsDirty(false);
        application.setMessageBarReset();
        application.setCursorDefault();
        application.repaintAppPanelNow();
        return true;
    }

    public void setInitialFocusComponent(JComponent comp) {
    }

    /**
     * For capital components only the shown sub-component ends editing; a component with none
     * shown is left alone.
     */
    public void endEditing() {
        if (grp == null) return;
        // check and see if it is capital plan component base
        if (!(grp.getCurrentComponent() instanceof CapitalPlanComponentBase)) {
            // end editing as is
            if (grp.getCurrentComponent() != null)
                grp.getCurrentComponent().endEditing();
            return;
        }
        // cast it properly
        CapitalPlanComponentBase compBase = (CapitalPlanComponentBase) grp.getCurrentComponent();
        // check for null
        if (compBase == null) return;
        int index = compBase.getLastDisplayedSubComponentIndex();
        CapitalPlanSubComponentBase subCompBase = compBase.getSubComponent(index);
        if (subCompBase != null) subCompBase.endEditing();
    }

    public boolean canExit() {
        endEditing();
        return super.canExit();
    }

    /**
     * A clean module answers no without showing a dialog; otherwise the user's yes, no or cancel
     * choice is returned.
     */
    protected int askSave() {
        if (!isDirty()) return JOptionPane.NO_OPTION;
        // ask the question if not handled
        int ret = JOptionPane.showConfirmDialog(getApplication().getAppFrame(), getApplication().getLocalName("Save") + getApplication().getLocalName("?"), getDisplayName(), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, getApplication().getImage(APP_CAPITAL));
        return ret;
    }

    public void deInitialize() {
        super.deInitialize();
    }

    public int getAppId() {
        return 7;
    }

    /**
     * Only the "dirty" and "save" commands change state; all others are ignored.
     */
    public void dataModelChanged(ActionEvent e) {
        // is the datamodel dirty?
        if (e.getActionCommand().equals("dirty"))
            setIsDirty(true);
        // was the model saved?
        if (e.getActionCommand().equals("save"))
            setIsDirty(false);
    }


    public CapitalPlanDataModel getCapitalPlanDataModel() {
        return dm;
    }

}
