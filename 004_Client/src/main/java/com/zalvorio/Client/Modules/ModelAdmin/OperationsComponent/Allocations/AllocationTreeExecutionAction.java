/*
 * Runs every allocation found under a selected folder of the navigator tree. When the action
 * fires, pending allocation or folder changes are saved through the module first. It then reads
 * the folder diagram's selection, gathers the allocation leaves beneath that folder, sorts them
 * and hands the list to the data model to execute. The diagram must be supplied through the setter
 * before the action can do more than save.
 */
package com.zalvorio.Client.Modules.ModelAdmin.OperationsComponent.Allocations;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.UIComponents.NavigatorTree.NavigatorTreeDiagram;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.Allocation;
import com.zalvorio.ClientServer.Data.NavigatorTree.NavigatorTreeNode;
import com.zalvorio.ClientServer.Data.NavigatorTree.NavigatorTreeNodeContainer;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.tree.TreePath;

public class AllocationTreeExecutionAction extends AbstractAction {
    private Application application;
    private ModelAdminDataModel dm;
    /**
     * Stays null until setFoldersDiagram is called, and while null the action only saves.
     */
    private NavigatorTreeDiagram foldersDiagram;
    private Module module;

    /**
     * Name and tooltip both use the localized "Execute" text, with the progress image as icon.
     */
    public AllocationTreeExecutionAction(Application application, ModelAdminDataModel dm, Module module) {
        putValue(Action.NAME, application.getLocalName("Execute"));
        putValue(Action.SMALL_ICON, application.getImage(UIConstants.PROGRESS_1));
        putValue(Action.SHORT_DESCRIPTION, application.getLocalName("Execute"));
        this.application = application;
        this.dm = dm;
        this.module = module;
    }

    public void actionPerformed(ActionEvent e) {
        // ensure allocations are saved first
        if (dm.isAllocationsDirty() || dm.getAllocationSet().getNavigatorTree().isFolderStructureChanged())
            module.save();

        // The save above has already run by this point, so it happens even when no diagram is set
        // or nothing is selected.
        if (foldersDiagram == null)
            return;

        // locate selected allocations
        TreePath treePath = foldersDiagram.getSelectionModel().getSelectionPath();
        if (treePath == null)
            return;
        // ensure this is a folder
        if (!(treePath.getLastPathComponent() instanceof NavigatorTreeNodeContainer))
            return;
        // A selected leaf rather than a folder ends the action at the check above.
        NavigatorTreeNodeContainer nodeContainer = (NavigatorTreeNodeContainer) treePath.getLastPathComponent();
        List<NavigatorTreeNode> leafTreeNodes = new ArrayList<NavigatorTreeNode>();

        // gather all allocations under this tree node
        nodeContainer.getLeafTreeNodes(leafTreeNodes);
        List<Allocation> allocations = new ArrayList<Allocation>();
        for (NavigatorTreeNode treeNode : leafTreeNodes) {
            // Leaves holding any other kind of navigator object are skipped.
            if (!(treeNode.getNavigatorObject() instanceof Allocation))
                continue; // only read allocations
            allocations.add((Allocation) treeNode.getNavigatorObject());
        }
        // An empty folder sends no request; sorting uses Allocation's natural ordering, which sets
        // the execution order.
        if (allocations.size() > 0) {
            Collections.sort(allocations);
            dm.executeAllocations(allocations);
        }
    }

    public NavigatorTreeDiagram getFoldersDiagram() {
        return foldersDiagram;
    }

    public void setFoldersDiagram(NavigatorTreeDiagram foldersDiagram) {
        this.foldersDiagram = foldersDiagram;
    }
}
