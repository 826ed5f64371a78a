/*
 * Builds a read-only tree combo box for picking one node from a Tree. A SelectionTreeDiagram, not
 * editable and without drag, is placed in a JTreeComboBox. Its selection model asks this object
 * through canChangeSelection before each selection change. As the diagram's parent, the selector
 * refuses adding, modifying and deleting nodes and editing notes, but allows viewing notes.
 * allowedLevelNo limits which nodes may be picked, treeWillCollapse blocks collapsing a branch
 * that holds the selection, and getSelectedItem reads the chosen node back from the diagram.
 */
package com.zalvorio.AddIns.Common;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.TreeNodes.TreeDiagram;
import com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.TreeNodes.TreeDiagramParent;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewPanels.ViewTreeComboBoxModel;
import com.zalvorio.Client.Modules.UIShared.ViewReportLimitTreeSelectionModel;
import com.zalvorio.Client.UIComponents.ComboBox.AllowChangeSelectionListener;
import com.zalvorio.Client.UIComponents.ComboBox.MultiSegmentComboBoxRenderer;
import com.zalvorio.Client.UIComponents.ComboBox.TreeComboBox.JTreeComboBox;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeContainer;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;

public class DepartmentSelector implements TreeDiagramParent, AllowChangeSelectionListener, TreeWillExpandListener
{

	private Application application;
	private Tree tree;
	private JTreeComboBox departmentTreeCombo;
	private SelectionTreeDiagram treeDiagram;
	private ViewReportLimitTreeSelectionModel limitedTreeSelectionModel;
	/**
	 * Below 0 allows any node except ids 0 and 1. From 0 to 99 it allows only that exact level.
	 * Above 99 it allows only nodes without children.
	 */
	private int allowedLevelNo = -1;
	private String id = " ";


	/**
	 * Instantiate the DepartmentSelector without expanding nodes on entry.
	 */
	public DepartmentSelector(Application application, Tree tree)
	{
		this(application, tree,false);
	}

	/**
	 * Instantiate the DepartmentSelector optionally expanding non-leaf nodes on entry.
	 */
	public DepartmentSelector(Application application, Tree tree, boolean expandNodes)
	{
		this.application = application;
		this.tree = tree;

		// Passing this as parent is what makes the diagram use the permission answers below.
		treeDiagram = new SelectionTreeDiagram(application, this, tree);
		treeDiagram.setEditable(false);
		treeDiagram.setDragEnabled(false);

		limitedTreeSelectionModel = new ViewReportLimitTreeSelectionModel();
		// From here on, every selection attempt on the diagram goes through canChangeSelection.
		limitedTreeSelectionModel.addAllowChangeSelectionListener(this);

		treeDiagram.setSelectionModel(limitedTreeSelectionModel);
		treeDiagram.addTreeWillExpandListener(this);
		treeDiagram.setRolloverEffects(true);

		if(expandNodes)
		{
			treeDiagram.expandNodesOnly();
		}

		departmentTreeCombo = new JTreeComboBox(treeDiagram);
		departmentTreeCombo.setFocusable(false);
		departmentTreeCombo.setModel(new ViewTreeComboBoxModel(treeDiagram));
		departmentTreeCombo.setMaximumRowCount(20);

		MultiSegmentComboBoxRenderer treeNodesDiagramComboRenderer = new MultiSegmentComboBoxRenderer(application, new int[] {40, 260}, departmentTreeCombo);
		departmentTreeCombo.setRenderer(treeNodesDiagramComboRenderer);
		ComponentFactory.createFixedSizeComponent(250, 24, departmentTreeCombo);

	}

	/**
	 * Does nothing, since this selector reports every tree-node edit as not allowed.
	 */
	public void rowObjectChanged(TreeNodeContainer tnc)
	{

	}

	public boolean canModifyTreeNodes()
	{
		return false;
	}

	public boolean canAddTreeNodes()
	{
		return false;
	}

	public boolean canDeleteTreeNodes()
	{
		return false;
	}

	public boolean canViewTreeNodeNotes()
	{
		return true;
	}

	public boolean canModifyTreeNodeNotes()
	{
		return false;
	}

	public void setDirty(TreeNode tn)
	{

	}

	public TreeDiagram getTreeDiagram()
	{
		return treeDiagram;
	}

	public BaseTable getTreeDiagramTable()
	{
		// Callers asking this parent for a table or module get null.
		return null;
	}

	public Module getModule()
	{
		return null;
	}

	/**
	 * Paths are checked in order, and the first path that reaches a decision settles the whole
	 * change. A path whose last component is not a TreeNodeContainer, or that passes the level
	 * test, falls through to the next path. If no path decides, the change is allowed.
	 */
	public boolean canChangeSelection(ActionEvent event)
	{

		// Sources other than a TreePath array are never blocked.
		if(!(event.getSource() instanceof TreePath[]))
		{
			return true;
		}

		TreePath[] paths = (TreePath[])event.getSource();
		for(TreePath path : paths)
		{
			if(path.getLastPathComponent() instanceof TreeNodeContainer)
			{
				TreeNodeContainer tnc = (TreeNodeContainer) path.getLastPathComponent();
				// Node ids 1 and 0 are refused whatever allowedLevelNo holds.
				if (tnc.getTreeNode().getNodeUniqueId() == 1)
				{
					return false;
				}
				else if (tnc.getTreeNode().getNodeUniqueId() == 0)
				{
					return false;
				}
				else if (allowedLevelNo < 0)
				{
					// With no level limit, the first container path that is not id 0 or 1 accepts
					// the change, and later paths go unchecked.
					return true;
				}
				else if (allowedLevelNo <= 99 && tnc.getTreeNode().getLevelNo() != allowedLevelNo)
				{
					return false;
				}
				else if (allowedLevelNo > 99 && tnc.getChildren().size() > 0)
				{
					return false;
				}


			}
		}
		return true;
	}

    /**
     * Left empty, so expansion is never vetoed.
     */
    public void treeWillExpand(TreeExpansionEvent event) throws ExpandVetoException
	{

	}

    /**
     * Collapsing is allowed when nothing is selected or when the collapsed node is the selection
     * itself. Collapsing an ancestor of the selected node throws a veto, so the selected row stays
     * visible.
     */
    public void treeWillCollapse(TreeExpansionEvent event) throws ExpandVetoException
	{
		TreePath path;
        path = event.getPath();
		TreePath selPath = treeDiagram.getSelectionModel().getSelectionPath();
		if(selPath == null || selPath.getPathCount()==0)
		{
			return;
		}
		if(selPath.equals(path))
		{
			return;
		}
		if(path.isDescendant(selPath))
		{
			throw new ExpandVetoException(event);
		}
	}

    /**
     * Reads from the diagram, not from the combo box model.
     */
    public TreeNodeContainer getSelectedItem()
    {
	    return getTreeDiagram().getSelectedTreeNodeContainer();
    }

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	/**
	 * On a single press with any button other than the left one, toggles expansion of the row
	 * under the pointer, then hands the event to the normal TreeDiagram handling.
	 */
	private class SelectionTreeDiagram extends TreeDiagram
	{
		public SelectionTreeDiagram(Application application, TreeDiagramParent treeDiagramParent, Tree tree)
		{
			super(application, treeDiagramParent, tree);
		}

		public void mousePressed(MouseEvent e)
		{
			getRowForLocation(e.getX(), e.getY());
			TreePath selPath = getPathForLocation(e.getX(), e.getY());

			if (e.getClickCount() == 1)
			{
				if (e.getButton() != MouseEvent.BUTTON1)
				{
					if (!isExpanded(selPath))
					{
						expandPath(selPath);
					}
					else
					{
						collapsePath(selPath);
					}
				}
			}
			super.mousePressed(e);
		}
	}

	public JTreeComboBox getDepartmentTreeCombo()
	{
		return departmentTreeCombo;
	}

	public int getAllowedLevelNo()
	{
		return allowedLevelNo;
	}

	/**
	 * Takes effect on the next selection attempt and leaves the current selection as it is.
	 */
	public void setAllowedLevelNo(int allowedLevelNo)
	{
		this.allowedLevelNo = allowedLevelNo;
	}
}
