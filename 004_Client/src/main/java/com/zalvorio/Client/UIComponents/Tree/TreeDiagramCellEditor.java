/*
 * Sets up a DefaultTreeCellEditor for a TreeDiagram. Editing starts only when the base class
 * allows it and the selected row is a TreeNodeContainer whose TreeNode id is above 1, and the
 * click-and-pause edit timer is turned off. The check reads the tree's selection path, not the
 * event's location, so it depends on the selection already pointing at the row to be edited.
 */
package com.zalvorio.Client.UIComponents.Tree;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.TreeNodes.TreeDiagram;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeContainer;

import java.util.EventObject;

import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * This editor provides the tree nodes with icons, restricts editing
 * to nodes with a unique id above 1 and suppresses the default edit timer
 * 
 */
public class TreeDiagramCellEditor extends DefaultTreeCellEditor {

	private Application application;
	private TreeDiagram tree;
	
	/**
	 * Constructor - simply provides the icons for the tree and a default font.
	 */
	public TreeDiagramCellEditor(Application application, TreeDiagram tree, TreeDiagramCellEditorInternal editor) {
		// A new DefaultTreeCellRenderer is passed instead of the tree's own renderer, so the icons
		// and font set below are what appear beside the editing field.
		super(tree,new DefaultTreeCellRenderer(),editor);
		this.application = application;
		this.tree = tree;
		renderer.setClosedIcon(application.getImage(UIConstants.TREE_REGULAR_NODE));
		renderer.setLeafIcon(application.getImage(UIConstants.TREE_REGULAR_NODE));
		renderer.setOpenIcon(application.getImage(UIConstants.TREE_REGULAR_NODE_OPEN));
		renderer.setDisabledIcon(application.getImage(UIConstants.TREE_REGULAR_NODE));
		renderer.setFont(Application.getStandardFont());
	}

	/**
	 * Returns null when nothing is selected or the selected row is not a TreeNodeContainer.
	 */
	public TreeNode getSelectedTreeNode() {
		TreeNodeContainer tnc = getSelectedTreeNodeContainer();
		if (tnc == null)
			return null;
		TreeNode tn = tnc.getTreeNode();
		return tn;
	}
	
	public TreeNodeContainer getSelectedTreeNodeContainer() {
		TreePath tp = tree.getSelectionPath();
		if (tp != null && tp.getPathCount() > 0) {
			Object o = tp.getLastPathComponent();
			// A selected row whose node is of any other type, such as a plain
			// DefaultMutableTreeNode, yields null.
			if (!(o instanceof TreeNodeContainer))
				return null;
			TreeNodeContainer tnc = (TreeNodeContainer)o;
			return tnc;
		}
		return null;
	}
	
	@Override
	public boolean isCellEditable(EventObject event) {
		// The base class checks the event first; once it passes, a node with id 0 or 1 still
		// refuses editing, while id 2 is allowed.
		if (!super.isCellEditable(event))
			return false;
		TreeNode tn = getSelectedTreeNode();
		if (tn == null)
			return false;
		if (tn.getNodeUniqueId() <= 1)
			return false;
		return true;
	}
	
	/**
	 * With the timer off, the base editor no longer starts editing after a click followed by a
	 * pause on an already selected row; its other triggers are unaffected.
	 */
	@Override
	protected boolean shouldStartEditingTimer(EventObject event) {
		// Suppress the editing timer
		return false;
	}

}
