/*
 * Shows the import and export operation panels as two tabs, both built from the model-admin data
 * model that the shared OperatingDataModel supplies. initialize must run before enter, because
 * enter and the tab-change handler call into the panels it creates. The first enter loads the
 * interfaces and sets the data model's loaded flag, so later entries skip the load. Each enter
 * registers this component as responder for menu action 126 and exit removes it, so reloads
 * through menuSelected are tied to that window. Every entry and every tab switch resets both
 * panels' tables to their initial position.
 */
package com.zalvorio.Client.Modules.Operating.InterfacesComponent;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.InterfacesComponent.Exports.ExportOpsPanel;
import com.zalvorio.Client.Modules.ModelAdmin.InterfacesComponent.Imports.ImportOpsPanel;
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

public class InterfacesComponent extends OperatingComponentBase implements
        ChangeListener {

    /**
     * Shared with the rest of the module; it holds the interfaces-loaded flag and the model-admin
     * data model handed to both panels.
     */
    private OperatingDataModel dm;
    private ImportOpsPanel importPanel;
    private ExportOpsPanel exportPanel;

    public InterfacesComponent(Application application, Module module,
            OperatingDataModel dm, LayoutManager lm) {
        super(application, module, lm);
        this.dm = dm;
    }

    public void initialize() {
        super.initialize();

        // The panels are created here rather than in the constructor, so the panel fields stay
        // null until initialize runs.
        importPanel = new ImportOpsPanel(getApplication(), getModule(), dm
                .getModelAdminDataModel());
        exportPanel = new ExportOpsPanel(getApplication(), getModule(), dm
                .getModelAdminDataModel());

        JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.TOP);
        tabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
        tabbedPane.setFont(Application.getStandardFont());
        tabbedPane.setTabPlacement(JTabbedPane.TOP);

        tabbedPane.add(getApplication().getLocalName("Imports"), importPanel);
        tabbedPane.add(getApplication().getLocalName("Exports"), exportPanel);

        // Indices 0 and 1 follow the order of the add calls above; reordering the tabs means
        // changing these indices as well.
        tabbedPane.setIconAt(0, getApplication().getImage(UIConstants.IMPORT_SMALL));
        tabbedPane.setIconAt(1, getApplication().getImage(UIConstants.EXPORT_SMALL));

        add(tabbedPane, BorderLayout.CENTER);

        tabbedPane.addChangeListener(this);
    }

    public void enter() {
        super.enter();

        // The flag is set only after loadInterfaces returns, so the load runs once per data model;
        // menu action 126 is the way to force another load.
        if (!dm.isInterfacesLoaded()) {
            getApplication().setCursorWait();
            getApplication().setMessageBarMessage("Loading interfaces...");
            dm.loadInterfaces();
            getApplication().setMessageBarReset();
            getApplication().setCursorDefault();

            dm.setInterfacesLoaded(true);
        }

        // 126: refresh menu action
        getModule().getMenuManager().addMenuItemResponder(
                126, this, true);

        importPanel.setTableInitialPos();
        exportPanel.setTableInitialPos();
    }

    /**
     * Fires on any tab switch, and both panels are reset, not only the tab that became visible.
     */
    public void stateChanged(ChangeEvent e) {
        importPanel.setTableInitialPos();
        exportPanel.setTableInitialPos();
    }

    /**
     * Always reports success and writes nothing.
     */
    public boolean save() {
        return true;
    }

    public void endEditing() {
    }

    public void exit() {
        super.exit();

        // Pairs with the registration in enter, keeping each enter and exit balanced.
        getModule().getMenuManager().removeMenuItemResponder(
                126);
    }

    public void abandon() {
    }

    public String getDisplayName() {
        return getApplication().getLocalName("Interfaces");
    }

    public String getId() {
        return "Operating - Interfaces";
    }

    public ImageIcon getImageIcon() {
        return getApplication().getImage(UIConstants.INTERFACES);
    }

    /**
     * Reloads without checking or changing the loaded flag; any other action id is ignored.
     */
    public void menuSelected(ActionEvent e, int actionId) {
        if (actionId == 126) {
            getApplication().setMessageBarMessage("Reloading interfaces...");
            getApplication().setCursorWait();
            dm.loadInterfaces();
            getApplication().setCursorDefault();
            getApplication().setMessageBarReset();
        }
    }
}
