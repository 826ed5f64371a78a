/*
 * Keeps a TreeNodeSelectorPanel and one slot of a WiredDataModel in step, with the slot chosen by
 * the integer id. Each change event from the panel stores its currently selected TreeNode under
 * that id. updateComponentFromModel copies a TreeNode from the model into the panel, removing this
 * listener while it does so, so that the write does not echo back.
 */
package com.zalvorio.Client.UIComponents.Wiring;

import com.zalvorio.Client.UIComponents.Tree.TreeNodeSelectorPanel;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Bridge between model/node selector
 */
public class WiredTreeNodeSelector implements WiredComponent, ChangeListener {

    private TreeNodeSelectorPanel treeNodeSelector;
    private int id;
    private WiredDataModel dataModel;

    public WiredTreeNodeSelector(TreeNodeSelectorPanel treeNodeSelector, int id, WiredDataModel dataModel) {
        this.treeNodeSelector = treeNodeSelector;
        this.id = id;
        this.dataModel = dataModel;
        this.treeNodeSelector.addChangeListener(this);
    }

    @Override
    public JComponent getBaseComponent() {
        return treeNodeSelector;
    }

    @Override
    public int getBaseComponentId() {
        return id;
    }

    @Override
    public WiredDataModel getDataModel() {
        return dataModel;
    }

    public TreeNodeSelectorPanel getTreeNodeSelectorEditorPanel() {
        return treeNodeSelector;
    }

    @Override
    public void updateModelFromComponent() {
        dataModel.updateObject(id, treeNodeSelector.getSelectedTreeNode());
    }

    @Override
    public void updateComponentFromModel() {
        Object o = dataModel.getObject(id);
        // A null or non-TreeNode value leaves the panel's current selection untouched, whereas
        // WiredTextField clears its field in that case.
        if (o == null) return;

        if (!(o instanceof TreeNode))
            return;

       TreeNode tn = (TreeNode) o;

       treeNodeSelector.removeChangeListener(this);
       // A node whose unique id is negative, e.g. -1, clears the selection instead of selecting
       // that node.
       if (tn.getNodeUniqueId() < 0) {
           treeNodeSelector.setSelectedTreeNode(null);
       } else {
           treeNodeSelector.setSelectedTreeNode((TreeNode) o);
       }
       treeNodeSelector.addChangeListener(this);
    }

    @Override
    public void stateChanged(ChangeEvent changeEvent) {
        updateModelFromComponent();
    }
}
