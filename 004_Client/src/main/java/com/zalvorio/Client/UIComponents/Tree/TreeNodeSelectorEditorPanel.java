/*
 * Lets the user pick one TreeNode from a Tree shown as a JTree in a 300 by 400 scroll pane inside
 * a dialog-based cell editor. setData reloads the tree on first use and opens the current node,
 * every selection change enables or disables the dialog's OK button, and a double-click on a
 * selectable leaf presses OK. getData returns the selection only once per setDialog call, because
 * the dialogCalled flag is cleared by getData and by cancel. Only nodes whose unique ID exceeds 1
 * can be chosen, and never the hidden root.
 */
package com.zalvorio.Client.UIComponents.Tree;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.TreeNodes.TreeNodeDisplay;
import com.zalvorio.Client.UIComponents.Dialogs.StdDialog;
import com.zalvorio.Client.UIComponents.Table.Editors.DialogCellEditorPanel;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Utilities.TreeUtilities;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class TreeNodeSelectorEditorPanel extends DialogCellEditorPanel
		implements MouseListener, TreeSelectionListener
{
	/**
	 * True only between setDialog and the next getData or cancel; a second getData without a new
	 * setDialog returns null.
	 */
	private boolean dialogCalled = false;

	private Tree t;
	private JTree tree;
	private JScrollPane sp;
	private DefaultTreeModel treeModel;
	/**
	 * Makes setData reload the tree only on its first call.
	 */
	private boolean isDisplayed = false;
	
	public TreeNodeSelectorEditorPanel(Application application, Tree t)
	{
		super(application);
		this.t = t;
		
		setLayout(new BorderLayout());
		
		if (t != null)
		{
			treeModel = new DefaultTreeModel(t.getRoot());
			tree = new JTree(treeModel);
		}
		else
		{
			// Without a Tree, Swing's default sample model is shown until setTree is called, since
			// reloadTree returns early while t is null.
			tree = new JTree();
		}
		
		tree.setRootVisible(false);
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		
		tree.addTreeSelectionListener(this);
		
		int[] widths = new int[2];
		widths[0] = 50;
		widths[1] = 50;
		// The renderer receives two segment widths of 50 pixels each.
		tree.setCellRenderer(new IconNodeMultiSegmentRenderer(getApplication(), widths));
		tree.setBorder(new EmptyBorder(2, 2, 2, 2));

		sp = new JScrollPane(tree);
		
		Dimension sz = new Dimension(300, 400);
		sp.setMaximumSize(sz);
		sp.setPreferredSize(sz);
		sp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		sp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
				
		add(sp, BorderLayout.CENTER);
		
		tree.addMouseListener(this);

		reloadTree();
	}
	
	public void setTree(Tree t)
	{
		this.t = t;
		reloadTree();
	}
	
	@Override
	public void setDialog(StdDialog dlg)
	{
		super.setDialog(dlg);
		
		dialogCalled = true;
		setDialogButtons();
	}

	private void reloadTree()
	{
		if (t == null)
		{
			return;
		}
		// A new model is built on each reload; the casts below require the root and its children
		// to be DefaultMutableTreeNode instances.
		treeModel = new DefaultTreeModel(t.getRoot());
		tree.setModel(treeModel);
		
		treeModel.reload(t.getRoot());

		// open the first level
		DefaultMutableTreeNode root = (DefaultMutableTreeNode)tree.getModel().getRoot();
		
		for (int i = 0; i < root.getChildCount(); i ++)
		{
			DefaultMutableTreeNode n = (DefaultMutableTreeNode)root.getChildAt(i);
			
			// Only first-level nodes with children are opened, so the second level becomes
			// visible.
			if (n.getChildCount() != 0)
			{
				TreeUtilities.openNode(tree, n);
			}
		}
	}

	//the data is the current tree node
	@Override
	public void setData(Object data)
	{
		// the tree is reloaded the first time data is set
		if (!isDisplayed)
		{
			isDisplayed = true;
			reloadTree();
		}
		
		tree.setSelectionRow(-1);
		
		TreeNode tn = null;
		
		// Accepts either a TreeNodeDisplay wrapper or a bare TreeNode; any other value opens
		// nothing.
		if (data != null && data instanceof TreeNodeDisplay)
		{
			TreeNodeDisplay tnd = (TreeNodeDisplay) data;
			tn = tnd.getTreeNode();
		}
		
		if (data != null && data instanceof TreeNode)
		{
			tn = (TreeNode)data;
		}
		
		if (tn != null)
		{
			DefaultMutableTreeNode root = (DefaultMutableTreeNode)tree.getModel().getRoot();
			TreeUtilities.openNodeWithObject(tree, root, tn);
		}

		// Refreshes OK for whatever selection opening the node produced.
		setDialogButtons();
	}

	@Override
	public void updateData() {}
	
	@Override
	public Object getData()
	{
		if (!dialogCalled)
		{
			return null;
		}
		
		dialogCalled = false;
		return getSelectedTreeNode();
	}

	private TreeNode getSelectedTreeNode()
	{
		TreePath path = tree.getSelectionPath();
		if (path == null)
		{
			return null;
		}
		
		DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
		if (node.equals(tree.getModel().getRoot()))
		{
			return null;
		}
		
		Object o = node.getUserObject();
		TreeNode tn = null;
		
		if (o instanceof TreeNodeDisplay)
		{
			TreeNodeDisplay tnd = (TreeNodeDisplay) o;
			tn = tnd.getTreeNode();
		}
		
		if (o instanceof TreeNode)
		{
			tn = (TreeNode)o;
		}
		
		if (tn == null)
		{
			return tn;
		}
		
		// Nodes with unique ID 0 or 1 count as no selection, which keeps OK disabled.
		if (tn.getNodeUniqueId() <= 1)
		{
			return null;
		}
		
		return tn;
	}
	
	private boolean isChildlessNodeSelected()
	{
		TreePath path = tree.getSelectionPath();
		if (path == null)
		{
			return false;
		}
		
		DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
		if (node.equals(tree.getModel().getRoot()))
		{
			return false;
		}
		
		Object o = node.getUserObject();
		TreeNode tn = null;
		
		if (o instanceof TreeNodeDisplay)
		{
			TreeNodeDisplay tnd = (TreeNodeDisplay) o;
			tn = tnd.getTreeNode();
		}
		
		if (o instanceof TreeNode)
		{
			tn = (TreeNode)o;
		}
		
		if (tn == null)
		{
			return false;
		}
		
		if (tn.getNodeUniqueId() <= 1)
		{
			return false;
		}
		
		// Double-click commits only leaves, so double-clicking a branch is left to the tree's own
		// handling.
		if (node.getChildCount() == 0)
		{
			return true;
		}
		
		return false;
	}
	
	@Override
	public void cancel()
	{
		dialogCalled = false;
	}
	
	@Override
	public String toString()
	{
		if (getSelectedTreeNode() == null)
		{
			return "";
		}
		
		return getSelectedTreeNode().toString();
	}

	@Override
	public String getToolTip()
	{
		return getApplication().getLocalName("Tree");
	}

	public void setDialogButtons()
	{
		// Without a dialog there is no OK button to update, as before setDialog has run.
		if (getDialog() == null)
		{
			return;
		}
		
		if (getSelectedTreeNode() != null)
		{
			getDialog().getOkButton().setEnabled(true);
			return;
		}
		
		getDialog().getOkButton().setEnabled(false);
	}

	public void mouseClicked(MouseEvent e)
	{
		if (e.getClickCount() == 2 &&
				getDialog().getOkButton().isEnabled() &&
				isChildlessNodeSelected())
		{
			getDialog().jOK_actionPerformed(null);
		}
	}

	public void mouseEntered(MouseEvent e){}
	public void mouseExited(MouseEvent e){}
	public void mousePressed(MouseEvent e){}
	public void mouseReleased(MouseEvent e){}

	public void valueChanged(TreeSelectionEvent e)
	{
		setDialogButtons();
	}
}//class
