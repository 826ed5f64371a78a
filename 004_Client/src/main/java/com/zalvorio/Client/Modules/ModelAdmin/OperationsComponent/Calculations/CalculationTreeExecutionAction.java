/*
 * A Swing action that runs every calculation found beneath the folder selected in the navigator
 * tree. It first saves if calculations or the folder structure have unsaved changes. It then
 * gathers the leaf nodes under the selected container, keeps those holding Calculation objects,
 * sorts them and hands them to the data model to execute. setFoldersDiagram must be called before
 * the action fires, because the selection is read from that diagram.
 */
package com.zalvorio.Client.Modules.ModelAdmin.OperationsComponent.Calculations;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.UIComponents.NavigatorTree.NavigatorTreeDiagram;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.Calculation;
import com.zalvorio.ClientServer.Data.NavigatorTree.NavigatorTreeNode;
import com.zalvorio.ClientServer.Data.NavigatorTree.NavigatorTreeNodeContainer;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.tree.TreePath;

public class CalculationTreeExecutionAction extends AbstractAction {
	
	private Application application;
	private ModelAdminDataModel dm;
	private NavigatorTreeDiagram foldersDiagram;
	private Module module;
	
	public CalculationTreeExecutionAction(Application application, 
			ModelAdminDataModel dm, Module module) {
		
		putValue(Action.NAME, application.getLocalName("Execute"));
		putValue(Action.SMALL_ICON, application.getImage(UIConstants.PROGRESS_1));
		putValue(Action.SHORT_DESCRIPTION, application.getLocalName("Execute"));
		this.application = application;	
		this.dm = dm;
		this.module = module;
	}

	public void actionPerformed(ActionEvent e) {
		
		// The save runs before the selection is read, so it happens even when the selection then
		// turns out to be empty or not a folder.
		if (dm.isCalculationsDirty() || 
			dm.getCalculationSet().getNavigatorTree().isFolderStructureChanged()) {
			module.save();	
		}
		
		TreePath treePath = foldersDiagram.getSelectionModel().getSelectionPath();
		
		if (treePath == null) return;
		// Only a container selection does anything; a leaf or any other node type returns here.
		if (!(treePath.getLastPathComponent() instanceof NavigatorTreeNodeContainer)) return;
		
		NavigatorTreeNodeContainer nodeContainer = 
			(NavigatorTreeNodeContainer)treePath.getLastPathComponent();
		
		List<NavigatorTreeNode> leafTreeNodes = new ArrayList<NavigatorTreeNode>();
		nodeContainer.getLeafTreeNodes(leafTreeNodes);
		
		List<Calculation> calculations = new ArrayList<Calculation>();
		for (NavigatorTreeNode treeNode : leafTreeNodes) {
		    if (!(treeNode.getNavigatorObject() instanceof Calculation)) continue;
		    calculations.add((Calculation)treeNode.getNavigatorObject());
		}
		
		if (calculations.size() > 0) {
	        // Sorting uses Calculation's natural ordering, so execution follows that order rather
	        // than the order of the tree.
	        Collections.sort(calculations);
	        dm.executeCalculations(calculations);
		}
	}

	public NavigatorTreeDiagram getFoldersDiagram() {
		return foldersDiagram;
	}

	public void setFoldersDiagram(NavigatorTreeDiagram foldersDiagram) {
		this.foldersDiagram = foldersDiagram;
	}

}
