/*
 * Shows the routing tree of one workflow mapping beside a vertical toolbar and turns toolbar
 * clicks into tree-table actions. setMapping loads a mapping's tree into the MappingTreeTable. The
 * panel listens both to its buttons and to tree selection, and each selection change or newly
 * loaded mapping recomputes which buttons are enabled. Delete and duplicate act on the selected
 * range through the tree table's model, while the back button hands control to the owning
 * MappingPanel by switching its details to null. The delete and duplicate buttons stay disabled
 * whenever the workflow set cannot be maintained.
 */
package com.zalvorio.Client.Modules.ModelAdmin.OperationsComponent.Workflow;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.UIComponents.Toolbar.ToolbarButton;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeContainer;
import com.zalvorio.ClientServer.Data.ModelAdmin.Workflow.WorkflowMapping;
import com.zalvorio.ClientServer.Data.ModelAdmin.Workflow.WorkflowMappingNode;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

public class MappingDetailsPanel extends JPanel implements ActionListener, TreeSelectionListener {

    private Application application;
    private ModelAdminDataModel dm;
    private Module module;
    private WorkflowSubComponent workflowSubComponent;
    private MappingPanel mappingPanel;
    private MappingTreeTable treeTable;

    private JButton backButton;
    private JButton deleteButton;
    private JButton duplicateButton;
    private JButton expandAllButton;
    private JButton expandNodeButton;
    private JButton collapseAllButton;


    /**
     * The buttons are created before the tree table, and setButtonStates runs last because it
     * reads both.
     */
    public MappingDetailsPanel(Application application, ModelAdminDataModel dm, Module module, WorkflowSubComponent workflowSubComponent, MappingPanel mappingPanel) {
        super(new BorderLayout());
        this.application = application;
        this.dm = dm;
        this.module = module;
        this.workflowSubComponent = workflowSubComponent;
        this.mappingPanel = mappingPanel;
        JToolBar topToolBar = new JToolBar();
        topToolBar.setRollover(true);
        topToolBar.setOrientation(JToolBar.VERTICAL);
        topToolBar.setFloatable(false);
        add(topToolBar,BorderLayout.WEST);
        backButton = createToolBarButton(UIConstants.ARROW_PREV_SMALL, "Back to Mapping Definitions",topToolBar);
        topToolBar.addSeparator();
        deleteButton = createToolBarButton(UIConstants.DELETE_SMALL, "Delete routing",topToolBar);
        duplicateButton = createToolBarButton(UIConstants.DUPLICATE_SMALL, "Duplicate top routing across selection",topToolBar);
        expandAllButton = createToolBarButton(UIConstants.EXPAND_ALL, "Expand all",topToolBar);
        expandNodeButton = createToolBarButton(UIConstants.DRILL_DOWN, "Expand node",topToolBar);
        collapseAllButton = createToolBarButton(UIConstants.COLLAPSE_ALL, "Collapse all",topToolBar);

        treeTable = new MappingTreeTable(application,dm,module);
        treeTable.addTreeSelectionListener(this);
        JScrollPane scrollPane = new JScrollPane(getTreeTable());
        add(scrollPane,BorderLayout.CENTER);
        setButtonStates();
    }

    /**
     * Each button gets a localized tooltip, this panel as its action listener, and a 22 by 22 size
     * set as minimum, preferred and maximum so the toolbar cannot stretch it.
     */
    protected JButton createToolBarButton(int imageId, String tooltip,JToolBar toolbar) {
        JButton btn = new ToolbarButton(getApplication().getImage(imageId));
        btn.setToolTipText(getApplication().getLocalName(tooltip));
        btn.addActionListener(this);
        Dimension btnSize = new Dimension(22,22);
        btn.setMaximumSize(btnSize);
        btn.setPreferredSize(btnSize);
        btn.setMinimumSize(btnSize);
        toolbar.add(btn);
        return btn;
    }

    /**
     * Buttons are told apart by comparing the event source with each stored button field.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource().equals(backButton)) {
            mappingPanel.switchDetails(null);
        }
        else if (e.getSource().equals(expandAllButton)) {
            treeTable.expandAll();
        }
        else if (e.getSource().equals(collapseAllButton)) {
            // Collapsing everything and then reopening the first level leaves the first level open
            // rather than fully collapsed.
            treeTable.collapseAll();
            treeTable.openFirstLevel();
        }
        else if (e.getSource().equals(expandNodeButton)) {
            int selRow = treeTable.getSelectedRow();
            // Acts only when a row above row 0 is selected, and then expands the whole subtree
            // under that row.
            if (selRow > 0) {
                TreePath path = treeTable.getPathForRow(selRow);
                treeTable.expandAllChildrenOnPath(path);
            }
        }
        else if (e.getSource().equals(deleteButton)) {
            int ret = JOptionPane.showConfirmDialog(getApplication().getFrame(),
                    getApplication().getLocalName("Are you sure you want to delete Routings for selected row(s)?"),
                    getApplication().getLocalName("Warning"), JOptionPane.YES_NO_OPTION);
            if (ret != JOptionPane.YES_OPTION) return;
            // Deletion walks every row index from the lowest to the highest selected one and
            // passes each row's tree node to the model.
            int minRow = treeTable.getSelectionModel().getMinSelectionIndex();
            int maxRow = treeTable.getSelectionModel().getMaxSelectionIndex();
            for (int r = minRow; r <= maxRow; r++) {
                TreePath path = treeTable.getPathForRow(r);
                treeTable.getWorkflowTreeTableModel().deleteValueAt(path.getLastPathComponent());
            }
        }
        else if (e.getSource().equals(duplicateButton)) {
            // Passes the lowest and highest selected index to the model, which performs the
            // duplication.
            treeTable.getWorkflowTreeTableModel().duplicateValue(treeTable.getSelectionModel().getMinSelectionIndex(),treeTable.getSelectionModel().getMaxSelectionIndex());
        }
    }

    /**
     * Starts with delete, duplicate and expand-node off and the two expand/collapse-all buttons
     * on, then enables what the selection supports. Expand node needs a selected node that has
     * children and is collapsed. Duplicate needs the selected row to hold a non-derived
     * WorkflowMappingNode in column 1, with at least two rows selected. Delete needs any row in
     * the selected range to hold such a node. The permission check comes last, so it overrides the
     * other checks.
     */
    private void setButtonStates() {
        deleteButton.setEnabled(false);
        duplicateButton.setEnabled(false);
        expandNodeButton.setEnabled(false);
        expandAllButton.setEnabled(true);
        collapseAllButton.setEnabled(true);
        int selRow = treeTable.getSelectedRow();
        if (selRow >= 0) {
            TreePath path = treeTable.getPathForRow(selRow);
            // Each path in this tree is expected to end in a TreeNodeContainer, as the cast
            // requires.
            TreeNodeContainer tnc = (TreeNodeContainer)path.getLastPathComponent();
            if (tnc.getChildCount() > 0 && treeTable.isCollapsed(selRow))
                expandNodeButton.setEnabled(true);
            Object o = treeTable.getValueAt(selRow,1);
            if (o != null && o instanceof WorkflowMappingNode) {
                WorkflowMappingNode nodeMapping = (WorkflowMappingNode)o;
                if (!nodeMapping.isDerived() && treeTable.getSelectedRowCount() > 1)
                    duplicateButton.setEnabled(true);
            }
            for (int r = treeTable.getSelectionModel().getMinSelectionIndex();r <= treeTable.getSelectionModel().getMaxSelectionIndex(); r++) {
                Object m = treeTable.getValueAt(r,1);
                if (m != null && m instanceof WorkflowMappingNode) {
                    WorkflowMappingNode nodeMapping = (WorkflowMappingNode)m;
                    if (!nodeMapping.isDerived()) {
                        deleteButton.setEnabled(true);
                        break;
                    }
                }
            }
        }
        if (!dm.getWorkflowSet().canMaintainWorkflow()) {
            deleteButton.setEnabled(false);
            duplicateButton.setEnabled(false);
        }
    }

    /**
     * The mapping must be non-null. Its tree and the mapping itself go to the tree table, and then
     * the buttons are refreshed for the new content.
     */
    public void setMapping(WorkflowMapping mapping) {
        treeTable.setTree(mapping.getTree(),mapping);
        setButtonStates();
    }

    public MappingTreeTable getTreeTable() {
        return treeTable;
    }

    public Application getApplication() {
        return application;
    }

    /**
     * Called on each tree selection change, so the buttons stay in step with the selection.
     */
    public void valueChanged(TreeSelectionEvent e) {
        setButtonStates();
    }
}
