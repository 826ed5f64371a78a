/*
 * Drives a SwingX tree table that shows a tree's nodes in the first column and, in the second
 * column, the workflow routing mapped to each node, which can also be edited. Reads look each node
 * up through mapping.getNodeMapping using the workflow set's routings. Writes build a new
 * WorkflowMappingNode, add it to the mapping, and then mark the mapping, the module and the data
 * model dirty. The owning MappingTreeTable must be passed in through setTable: setValueAt uses it
 * to refresh column 1 and restore the selection, and deleteValueAt and duplicateValue work through
 * it too. Tree navigation casts every node to a Swing TreeNode.
 */
package com.zalvorio.Client.Modules.ModelAdmin.OperationsComponent.Workflow;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeContainer;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.ModelAdmin.Workflow.WorkflowMapping;
import com.zalvorio.ClientServer.Data.ModelAdmin.Workflow.WorkflowMappingNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.Workflow.WorkflowRouting;
import com.zalvorio.ClientServer.Utilities.TreeUtilities;

import javax.swing.event.ChangeEvent;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.treetable.AbstractTreeTableModel;

//=====================================================================================================================================================
//
//  Class: MappingTreeTableModel
//
//=====================================================================================================================================================
public class MappingTreeTableModel extends AbstractTreeTableModel {

	//=====================================================================================================================================================
	//
	//  VARIABLES
	//
	//=====================================================================================================================================================
	private Application application;
	private Tree tree;
	private ModelAdminDataModel dm;
	private Module module;
	private WorkflowMapping mapping;
	private MappingTreeTable table;
	/**
	 * Stripped copies of the mapping's tree and element, made once. Every node mapping created in
	 * setValueAt is built against these copies rather than the live tree shown in the table.
	 */
	private Tree clonedTree;
	private Element clonedElement;
	
	//=====================================================================================================================================================
	//
	//  CONSTRUCTOR
	//
	//=====================================================================================================================================================
	public MappingTreeTableModel(Application application, Tree tree, ModelAdminDataModel dm, Module module, WorkflowMapping mapping) {
		// The table's root is the live tree's root, not the cloned tree's root.
		super(tree.getRoot());
		this.application = application;
		this.tree = tree;
		this.dm = dm;
		this.module = module;
		this.mapping = mapping;
		clonedTree = mapping.getTree().cloneStripped();
		clonedElement = mapping.getElement().cloneStripped();
		// Element items are attached to the containers returned for the root before any row is
		// asked for, so rows have them in place when first shown.
		for (TreeNodeContainer tnc : TreeUtilities.getChildNodeContainers(tree.getRoot())) tnc.attachElementItems();
	}
	
	//=====================================================================================================================================================
	//
	//  TABLE MODEL
	//
	//=====================================================================================================================================================
	public boolean isCellEditable(Object object, int i) {
		// Column 1 becomes editable only when the workflow set allows maintenance; without that
		// permission the whole table is read-only.
		if (i == 0) {
			// tree column not editable
			return false;
		} else if (!dm.getWorkflowSet().canMaintainWorkflow()) {
			return false;
		} else {
			return true;
		}
	}
	
	public Object getValueAt(Object object, int col) {
		if (col == 0) {
			// tree column - the node itself
			return object;
		} else if (object == null) {
			return null;
		} else if (!(object instanceof TreeNodeContainer)) {
			return null;
		} else {
			TreeNodeContainer treeNodeContainer = (TreeNodeContainer)object;
			// The lookup can return a derived mapping as well as an explicit one (the renderer
			// shows derived ones in blue); null leaves the cell blank.
			WorkflowMappingNode nodeMapping = mapping.getNodeMapping(treeNodeContainer, dm.getWorkflowSet().getRoutings());
			if (nodeMapping == null) {
				return null;
			} else {
				return nodeMapping;
			}
		}
	}
	
	public void setValueAt(Object object, Object row, int col) {
		// Only column 1 with a TreeNodeContainer row and a WorkflowRouting value is written; any
		// other combination is dropped silently, with no dirty flag set.
		if (col != 1) {
			return;
		} else if (row == null) {
			return;
		} else if (!(row instanceof TreeNodeContainer)) {
			return;
		} else if (!(object instanceof WorkflowRouting)) {
			return;
		} else {
			TreeNodeContainer treeNodeContainer = (TreeNodeContainer)row;
			TreeNode treeNode = treeNodeContainer.getTreeNode();
			WorkflowRouting routing = (WorkflowRouting)object;
			// The node is cloned against clonedTree and clonedElement, so the stored mapping does
			// not hold the displayed node itself.
			WorkflowMappingNode nodeMapping = new WorkflowMappingNode(treeNode.cloneStripped(clonedTree, clonedElement));
			nodeMapping.setRouting(routing);
			WorkflowMappingNode existNodeMapping = mapping.getNodeMapping(treeNodeContainer, dm.getWorkflowSet().getRoutings());
			// Returning here on an equal routing comes before the dirty flags are set, so picking
			// the routing the row already shows leaves the module clean.
			if (existNodeMapping != null) {
				// do not override this mapping with the same mapping
				if (existNodeMapping.getRouting().equals(nodeMapping.getRouting())) return;
			}
			mapping.addNodeMapping(nodeMapping);
			if (getTable() != null) {
				getTable().updateColumn(1);
				// Clearing the selection and setting the same row again fires fresh selection
				// events for that row after the column refresh.
				int selRow = getTable().getSelectedRow();
				getTable().clearSelection();
				getTable().getSelectionModel().setSelectionInterval(selRow, selRow);
			}
			mapping.setChanged(true);
			module.setIsDirty(true);
			dm.setWorkflowDirty(true);
		}
	}
	
	public void deleteValueAt(Object row) {
		if (row == null) return;
		// The row's current mapping is read through getValueAt, so a row with no mapping returns
		// at the next check.
		Object o = getValueAt(row, 1);
		if (!(o instanceof WorkflowMappingNode)) return;
		WorkflowMappingNode nodeMapping = (WorkflowMappingNode)o;
		// Derived mappings cannot be deleted from here; only explicit ones are removed.
		if (nodeMapping.isDerived()) return;
		// Any open cell editor is ended before its row's mapping is removed.
		getTable().editingStopped(new ChangeEvent(this));
		mapping.deleteNodeMapping(nodeMapping);
		mapping.setChanged(true);
		module.setIsDirty(true);
		dm.setWorkflowDirty(true);
		getTable().updateColumn(1);
	}
	
	/**
	 * Copies the routing of row1 onto each row from row1 + 1 through row2 inclusive, going through
	 * setValueAt. For example, row1 = 2 and row2 = 5 writes rows 3, 4 and 5. Rows that already
	 * carry the same routing are skipped by setValueAt's equality check.
	 */
	public void duplicateValue(int row1, int row2) {
		if (getTable() == null) return;
		TreePath spath = getTable().getPathForRow(row1);
		Object row = spath.getLastPathComponent();
		Object o = getValueAt(row, 1);
		if (o == null) return;
		WorkflowMappingNode nodeMapping = (WorkflowMappingNode)o;
		// A derived routing on the source row is not copied.
		if (nodeMapping.isDerived()) return;
		for (int r = row1 + 1; r <= row2; r++) {
			TreePath tpath = getTable().getPathForRow(r);
			setValueAt(nodeMapping.getRouting(), tpath.getLastPathComponent(), 1);
		}
	}
	
	/**
	 * Child access relies on every node implementing javax.swing.tree.TreeNode.
	 */
	public Object getChild(Object parent, int index) {
		return ((javax.swing.tree.TreeNode)parent).getChildAt(index);
	}

	public int getChildCount(Object parent) {
		return ((javax.swing.tree.TreeNode)parent).getChildCount();
	}

	public int getIndexOfChild(Object parent, Object child) {
		return ((javax.swing.tree.TreeNode)parent).getIndex((javax.swing.tree.TreeNode)child);
	}

	/**
	 * Shows the tree below the given root. The root the model was made with is already shown by
	 * the table it was given to; a new root makes SwingX rebuild the table's columns later.
	 */
	public void reload(javax.swing.tree.TreeNode node) {
		// The comparison is by identity, so passing the current root fires no event.
		if (node == root) return;
		root = node;
		modelSupport.fireNewRoot();
	}

	//=====================================================================================================================================================
	//
	//  MISC
	//
	//=====================================================================================================================================================
	public String getColumnName(int i) {
		// The tree column header is the tree's id, the routing column header is localized, and any
		// other index gets an empty name.
		if (i == 0)
			return tree.getTreeId();
		else if (i == 1)
			return getApplication().getLocalName("Workflow Routing");
		else
			return "";
	}
	
	public int getColumnCount() {
		return 2;
	}
	
	//=====================================================================================================================================================
	//
	//  GETTERS
	//
	//=====================================================================================================================================================
	public Application getApplication() {
		return this.application;
	}
	
	public Tree getTree() {
		return this.tree;
	}

	public MappingTreeTable getTable() {
		return table;
	}

	//=====================================================================================================================================================
	//
	//  SETTERS
	//
	//=====================================================================================================================================================
	public void setTable(MappingTreeTable table) {
		this.table = table;
	}

}
//=====================================================================================================================================================
// EOF - MappingTreeTableModel
//=====================================================================================================================================================
