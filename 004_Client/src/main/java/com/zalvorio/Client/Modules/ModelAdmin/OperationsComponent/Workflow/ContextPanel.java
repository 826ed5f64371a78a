/*
 * Shows the workflow contexts of the model admin data model in an editable table and passes the
 * workflow screen's lifecycle calls on to its table model. The constructor builds a
 * ContextTableModel, wraps it in a BaseTable with 20-pixel rows and header, and places the table's
 * assembly on the west side with the module's menu manager. canExit and tabChanged commit any edit
 * in progress, while exit discards it.
 */
package com.zalvorio.Client.Modules.ModelAdmin.OperationsComponent.Workflow;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableAssembly;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class ContextPanel extends JPanel {

    private Application application;
    private ModelAdminDataModel dm;
    private Module module;
    private WorkflowSubComponent workflowSubComponent;
    private ContextTableModel tableModel;

    public ContextPanel(Application application, ModelAdminDataModel dm, Module module, WorkflowSubComponent workflowSubComponent) {
        super(new BorderLayout());
        this.application = application;
        this.dm = dm;
        this.module = module;
        this.workflowSubComponent = workflowSubComponent;
        tableModel = new ContextTableModel(getApplication(),dm,module,workflowSubComponent,this);
        BaseTable table = new BaseTable(tableModel);
        table.setRowHeight(20);
        table.setHeaderHeight(20);
        BaseTableAssembly assembly = new BaseTableAssembly(getApplication(),table);
        add(assembly,BorderLayout.WEST);
        assembly.setMenuManager(module.getMenuManager());
    }

    /**
     * Commits the pending cell edit and never blocks leaving, so the answer is always true.
     */
    public boolean canExit() {
        tableModel.endEdit();
        return true;
    }

    public void exit() {
        tableModel.cancelEdit();
    }

    public void tabChanged() {
        tableModel.endEdit();
    }

    public Application getApplication() {
        return application;
    }

    public ContextTableModel getTableModel() {
        return tableModel;
    }
}
