/*
 * Swing tree for picking an element, one of its trees and a level, backed by
 * ElementTreeLevelTreeModel with single selection. getSelectedNode turns the selected path into an
 * ElementTreeLevel by taking the typed object off each node. setSelectedNode walks the model from
 * the root to rebuild a path for a given ElementTreeLevel. Data arrives through setTreeData, after
 * which the root row is expanded so the elements show.
 */
package com.zalvorio.Client.Modules.UIShared.ElementTreeLevelTree;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.Tree.IconNodeRenderer;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.TreeLevel;
import com.zalvorio.ClientServer.Interfaces.BasicDisplay;

import java.util.Vector;

import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class ElementTreeLevelTree extends JTree {
	private ElementTreeLevelTreeModel treeModel;
	
	public ElementTreeLevelTree(Application application) {
        //Layout
        this.putClientProperty("JTree.lineStyle", "Angled");
        //Selection
        getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        //Editing
        setEditable(false);
        // No handle is drawn beside the root, so the root is opened in code, as setTreeData and
        // redrawTree do.
        setShowsRootHandles(false);
        //Root Node
        setRootVisible(true);          
        //Renderer
        setCellRenderer(new IconNodeRenderer(application));
        //Data Model
        treeModel = new ElementTreeLevelTreeModel(application);
        setModel(getTreeModel());
        // A JTree shows no tooltips until it is registered with the shared tooltip manager.
        ToolTipManager.sharedInstance().registerComponent(this);
	}	
	
	public void setTreeData(Vector<Element> elements){
		getTreeModel().setTreeData(elements);
		// Row 0 is the root, so only the element level is opened.
		this.expandRow(0);
	}
		
	public void expandAll(){
		// getRowCount is read again on each pass, so rows added by expanding a node are visited
		// too, and the whole tree ends up open.
		for (int r=0;r<getRowCount();r++){
			expandRow(r);
		}
	}
	
	public void redrawTree(){
		getTreeModel().reload();
		this.expandRow(0);
	}

	public ElementTreeLevelTreeModel getTreeModel() {
		return treeModel;
	}
	
	public ElementTreeLevel getSelectedNode(){
		// Get the path to selected node
		TreePath path = getSelectionPath();
		if (path==null) return null;
		// The path is of the format element/tree/treeLevel, so the
		// result is populated from the nodes on the path
		Object[] oa = path.getPath();
		// Starts from an all-unset value, so a path that stops above the level leaves the missing
		// parts empty and isComplete false. The root's display object matches none of the three
		// types and is skipped.
		ElementTreeLevel etl = new ElementTreeLevel();
		for (int i=0;i<oa.length;i++){
			if (oa[i] instanceof DefaultMutableTreeNode){
				DefaultMutableTreeNode mtn = (DefaultMutableTreeNode)oa[i];
				BasicDisplay bd = treeModel.getDisplayedObject(mtn);
				if (bd instanceof Element)    etl.setElement((Element)bd);
				if (bd instanceof Tree)       etl.setTree((Tree)bd);
				if (bd instanceof TreeLevel)  etl.setTreeLevel((TreeLevel)bd);
			}
		}
		return etl;
	}
	
	public void setSelectedNode(ElementTreeLevel etl){
		// Travel the tree to find the node, and select it...
		Vector<DefaultMutableTreeNode> vpath = new Vector<DefaultMutableTreeNode>();
		DefaultMutableTreeNode root=(DefaultMutableTreeNode)treeModel.getRoot();
		vpath.addElement(root);
		// Now go through all the elements and find right one
		for(int e=0;e<treeModel.getChildCount(root);e++){
			DefaultMutableTreeNode elementNode=	(DefaultMutableTreeNode)treeModel.getChild(root, e);
			// Matches by the equals of the displayed objects, because the model creates fresh
			// nodes on each getChild.
			if (treeModel.getDisplayedObject(elementNode).equals(etl.getElement())){
				vpath.addElement(elementNode);
				// Found the element, now go through the trees
				for(int t=0;t<treeModel.getChildCount(elementNode);t++){
					DefaultMutableTreeNode treeNode=	(DefaultMutableTreeNode)treeModel.getChild(elementNode, t);
					if (treeModel.getDisplayedObject(treeNode).equals(etl.getTree())){
						vpath.addElement(treeNode);
						// Found the tree, now go through the tree Levels
						for(int l=0;l<treeModel.getChildCount(treeNode);l++){
							DefaultMutableTreeNode levelNode = (DefaultMutableTreeNode)treeModel.getChild(treeNode, l);
							if (treeModel.getDisplayedObject(levelNode).equals(etl.getTreeLevel())){
								vpath.addElement(levelNode);
							}
						}
					}
				}
			}
			// After each element is checked, the nodes collected so far are selected, expanded and
			// scrolled into view; with no match the path holds just the root.
			TreePath path = new TreePath(vpath.toArray());
			setSelectionPath(path);
			this.expandPath(path);
			this.scrollPathToVisible(path);
		}
	}
	
}
