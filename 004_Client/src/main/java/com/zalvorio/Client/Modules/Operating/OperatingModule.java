package com.zalvorio.Client.Modules.Operating;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.MenuManager.MenuManager;
import com.zalvorio.Client.Modules.ModuleBase;
import com.zalvorio.Client.Modules.ModuleComponentGroup;
import com.zalvorio.Client.Modules.Operating.InterfacesComponent.InterfacesComponent;
import com.zalvorio.Client.Modules.Operating.OperationsComponent.OperationsComponent;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewsComponent;
import com.zalvorio.Client.Modules.Operating.WorkflowComponent.WorkflowComponent;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Operating plan module
 */
public class OperatingModule extends ModuleBase implements ChangeListener {
    private OperatingDataModel dm;
    private ModuleComponentGroup grp;
    private ViewsComponent viewsComponent;
    private WorkflowComponent workflowComponent;
    private InterfacesComponent interfacesComponent;
    private OperationsComponent operationsComponent;

    /**
     * Constructor initializes the Operating module
     * @param application a pointer to the Application instance
     */
    public OperatingModule(Application application) {
        super(application);
    }

    // IMPLEMENTATION

    /**
     * Overrides initialization, and creates all the sub components
     * @return true if the initialization succeeded, else false
     */
    public boolean initialize() {
        // ensure not already initialized
        if (isInitialized())
            return true;
        // Shows the wait cursor and a status message while the components are built; both are
        // reset before returning.
        application.setCursorWait();
        super.initialize();
        
        // create and display the panel
        JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.setBorder(BorderFactory.createLineBorder(Color.lightGray, 1));
        getPanel().add(mainPanel, BorderLayout.CENTER);
        
        // The data model is created before the components, because each component takes it in its
        // constructor.
        dm = new OperatingDataModel(application);
        dm.setModule(this);
        
        application.setMessageBarMessage("Creating Operating components...");
        
        // create the ModuleComponentGroup and add the modules
        grp = new ModuleComponentGroup(application, this);
        grp.setBorder(null);
        grp.addChangeListener(this);
        grp.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
        
        // create the components 
        viewsComponent        = new ViewsComponent(application, this, dm, new BorderLayout());
        workflowComponent     = new WorkflowComponent(application, this, dm, new BorderLayout());
        interfacesComponent   = new InterfacesComponent(application, this, dm, new BorderLayout());
        operationsComponent   = new OperationsComponent(application, this, dm, new BorderLayout());
        
        // add them to the group
        grp.add(viewsComponent);
        grp.add(workflowComponent);
        grp.add(interfacesComponent);
        grp.add(operationsComponent);
        
        // now initialize the whole group
        grp.initialize();
        
        // add the group as the main component of the panel
        mainPanel.add(grp, BorderLayout.CENTER);
        
        application.setMessageBarReset();
        application.setCursorDefault();
        return true;
    }
    
    /**
     * Called when we enter this module
     */
    public void enter() {
        // Captured before super.enter(), which may initialize the module; the current tab is
        // re-entered only when it was already initialized, since a first entry shows it itself.
        boolean init = isInitialized();
        super.enter();
        if (init && grp != null && grp.getCurrentComponent() != null) {
            grp.getCurrentComponent().enter();
        }
        // Views and workflow get module-level enter and exit calls in addition to the normal tab
        // enter and exit.
        viewsComponent.enterModule();
        workflowComponent.enterModule();
        // The data model cache is released on every entry.
        dm.releaseCache();
    }
    
    /**
     * Cleanup the module
     */
    public void exit() {
        getApplication().setMessageBarMessage("Releasing locked / cached data...");
        // exit the module
        if (grp != null && grp.getCurrentComponent() != null) 
            grp.getCurrentComponent().exit();
        dm.exit();
        // exit the views and workflow components
        getApplication().setMessageBarMessage("Closing versions...");
        // Views and workflow close after the data model exits and before the base class exit.
        viewsComponent.exitModule();
        workflowComponent.exitModule();
        super.exit();
        getApplication().setMessageBarReset();
    }
    
    /**
     * Get the id of the module
     * @return the module Id
     */
    public String getId() {
        return "Operating";
    }
    
    /**
     * Get the display name for the module
     * @return the name
     */
    public String getDisplayName() {
        return application.getLocalName("Operating Plan");
    }

    /**
     * Get an Image to represent the module
     * @return an Image Icon
     */
    public ImageIcon getImageIconLarge() {
        return application.getImage(APP_OPERATING);
    }
    
    /**
     * Get an Image to represent the module
     * @return an Image Icon
     */
    public ImageIcon getImageIconSmall() {
        return null;
    }
    
    /**
     * Get the component within the module that should receive the initial focus
     * @return the initial focussed component
     */
    public JComponent getInitialFocusComponent() {
        return null;
    }
    /**
     * Get the menu manager for the module's panel
     * @return a MenuManager object
     */
    public MenuManager getMenuManager() {
        return super.getMenuManager();
    }
    
    /**
     * Save the module data
     * @return true if the save succeeded, else false
     */
    public boolean save() {
        application.setMessageBarMessage("Saving Operating module ...");
        application.setCursorWait();
        // Open edits are ended before saving so they are included in the save.
        grp.endEditing();
        boolean ret = dm.save();
        // The dirty flag is cleared only when the save succeeds; a failed save leaves it set so
        // the user is prompted again.
        if (ret)
            setIsDirty(false);
        application.setCursorDefault();
        application.setMessageBarReset();
        application.repaintAppPanelNow();
        return ret;
    }
        
    /**
     * Release all cached edit objects and save / unlock any locked objects
     */
    public void endEditing() {
        // do nothing
    }
    
    /**
     * Set the component within the module that should recieve the initial focus
     * @param comp the component
     */
    public void setInitialFocusComponent(JComponent comp) {
        // do nothing
    }
    
    /**
     * Check whether the module can exit
     * @return true if the module can exit, else false
     */
    public boolean canExit() {
        return super.canExit();
    }
    /**
     * Deinitializes the component
     */
    public void deInitialize() {
        super.deInitialize();
    }
    
    /**
     * Handles changes to the selected tab
     * @param changeEvent the event
     */
    public void stateChanged(ChangeEvent changeEvent) {
    }
    
    /**
     * Get the Application Id
     * @return the application Id
     */
    public int getAppId() {
        // Fixed application id for this module.
        return 4;
    }
    
    /**
     * Get the data model
     * @return the operating data model
     */
    public OperatingDataModel getOperatingDataModel() {
        return dm;
    }
}
