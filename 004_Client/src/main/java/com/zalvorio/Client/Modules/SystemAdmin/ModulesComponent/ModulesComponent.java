/*
 * Shows a two-tab admin panel: a Modules tab whose table lets the user switch each module's Active
 * flag, and an Updates tab listing applied system updates, both fed from the shared
 * SystemAdminDataModel. initialize must run before enter so that the tables exist. enter reloads
 * data only while there are no unsaved edits. Edits made through ModulesTableModel call
 * setIsDirty(true), which also raises the data model's app-modules-updated flag. save pushes the
 * changes with updateAppModules and clears the dirty state only when that call returns true.
 */
package com.zalvorio.Client.Modules.SystemAdmin.ModulesComponent;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.Modules.ModuleComponentBase;
import com.zalvorio.Client.Modules.SystemAdmin.SystemAdminDataModel;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableAssembly;
import com.zalvorio.Client.UIComponents.UIConstants;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

public class ModulesComponent extends ModuleComponentBase {
    private Module module;
    private SystemAdminDataModel dm;
    private BaseTable modulesTable;

    public ModulesComponent(Application application, Module module, SystemAdminDataModel dm, LayoutManager lm) {
        super(application, module, lm);

        this.dm = dm;
        this.module = module;
    }

    public void initialize() {
        // Initialize this ModuleComponent
        JTabbedPane tabbedPane = ComponentFactory.createStandardTabbedPane();
        add(tabbedPane, BorderLayout.WEST);

        // 1. Modules
        ModulesTableModel tm = new ModulesTableModel(getApplication(), dm, this);
        modulesTable = new BaseTable(tm);
        modulesTable.setRowHeight(30);
        modulesTable.setHeaderHeight(40);
        // Column 0 holds module images; clearing the column renderer matches ModulesTableModel
        // returning no renderer for that column.
        modulesTable.getColumnModel().getColumn(0).setCellRenderer(null);

        // Create a table assembly
        BaseTableAssembly modulesAssembly = new BaseTableAssembly(getApplication(), modulesTable);
        modulesAssembly.getScrollPane().setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        modulesAssembly.removeToolBar();
        // Starts with the top-left cell selected so the table has a focused row as soon as the tab
        // is shown.
        modulesTable.setSelectedCell(0, 0);
        modulesTable.requestFocusInWindow();
        tabbedPane.add(getApplication().getLocalName("Modules"), modulesAssembly);
        tabbedPane.setForeground(Color.black);
        tabbedPane.setTabPlacement(JTabbedPane.TOP);

        // 2. System Updates
        SystemUpdatesTableModel sutm = new SystemUpdatesTableModel(getApplication(), dm);
        // Unlike the modules table, this one keeps its default row height and is given no initial
        // selection or focus.
        BaseTable systemUpdatesTable = new com.zalvorio.Client.UIComponents.Table.Base.BaseTable(sutm);
        systemUpdatesTable.setHeaderHeight(40);
        BaseTableAssembly systemUpdatesAssembly = new BaseTableAssembly(getApplication(), systemUpdatesTable);
        systemUpdatesAssembly.getScrollPane().setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        systemUpdatesAssembly.removeToolBar();
        tabbedPane.add(getApplication().getLocalName("Updates"), systemUpdatesAssembly);
    }

    public void endEditing() {

    }

    /**
     * Reloading while dirty would replace the user's unsaved Active changes, hence the isDirty
     * check. The sort is reset and listeners are notified so the table redraws in model order with
     * any reloaded rows. If nothing is selected afterwards, the top-left cell is selected again.
     * modulesTable is still null if initialize has not run.
     */
    public void enter() {
        super.enter();

        // Reload data unless there are unsaved changes
        if (! isDirty())
            dm.loadModulesComponent(this);

        if (modulesTable != null) {
            modulesTable.getBaseTableModel().resetSort();
            modulesTable.getBaseTableModel().fireTableDataChanged();

            if (modulesTable.getSelectedColumn() < 0 || modulesTable.getSelectedRow() < 0)
                modulesTable.setSelectedCell(0, 0);

            modulesTable.requestFocusInWindow();
        }
    }

    /**
     * Ends any cell edit in progress before the base class handles the exit; this is skipped when
     * initialize has not created the table.
     */
    public void exit() {
        if (modulesTable != null)
            modulesTable.endEdit();

        super.exit();
    }

    public String getDisplayName() {
        return getApplication().getLocalName("Modules");
    }

    public String getId() {
        return "Modules";
    }

    public ImageIcon getImageIcon() {
        return getApplication().getImage(UIConstants.SYSADMIN_MODULES);
    }

    /**
     * Returns true whether or not the update succeeds; on failure the component stays dirty, so
     * the changes remain pending for a later save.
     */
    public boolean save() {
        if (isDirty()) {
            boolean ret = dm.updateAppModules();

            if (ret)
                setIsDirty(false);
        }

        return true;
    }

    /**
     * Only a true state is forwarded; clearing the flag leaves the data model's
     * app-modules-updated flag as it was.
     */
    public void setIsDirty(boolean state) {
        super.setIsDirty(state);

        if (state == true)
            dm.setIsAppModulesUpdated(true);
    }

    public void menuSelected(ActionEvent e, int actionId) {

    }
}
