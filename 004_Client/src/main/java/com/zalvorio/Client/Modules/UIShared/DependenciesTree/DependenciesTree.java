/*
 * Shows one object's dependencies as a read-only, single-selection Swing tree built from
 * DependenciesTreeModel. The tree is expanded fully again after new data is set and after each
 * reload.
 */
package com.zalvorio.Client.Modules.UIShared.DependenciesTree;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.Tree.IconNodeRenderer;
import com.zalvorio.ClientServer.Data.ModelAdmin.Common.Dependency;

import java.util.Vector;

import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.tree.TreeSelectionModel;

public class DependenciesTree extends JTree {   
    private DependenciesTreeModel dtreeModel;


    public DependenciesTree(Application application) {
        super();
        getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        setEditable(false);
        setShowsRootHandles(false);
        setCellRenderer(new IconNodeRenderer(application));        
        dtreeModel = new DependenciesTreeModel(application);
        setModel(dtreeModel);
        // The node objects supply per-node tooltips, and they only appear once the tree is
        // registered with the shared tooltip manager.
        ToolTipManager.sharedInstance().registerComponent(this);
    }


    public void setTreeData(String rnType, String rn, Vector<Dependency> dependencies) {
        dtreeModel.setTreeData(rnType, rn, dependencies);
        expandAll();
    }

    public void expandAll() {
        // getRowCount is read again on every pass, so rows revealed by expanding a row are
        // expanded in turn, opening every level.
        for (int r = 0; r < getRowCount(); r++)
            expandRow(r);
    }

    public void redrawTree() {
        dtreeModel.reload();
        expandAll();
    }
}
