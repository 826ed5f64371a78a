/*
 * A Swing tree component that shows one Tree through a TreeDiagramModel and lets the user rename,
 * add, delete, annotate and reorder its nodes from a popup menu or a vertical toolbar. Selection
 * changes and edits go out to the TreeDiagramParent through rowObjectChanged and setDirty, and the
 * parent's permission checks decide in setActionStates which actions are enabled. Adding a node
 * inserts a temporary container and starts in-place editing; endOfEdit, reached from the cell
 * editor listener, then either keeps it in the tree's node list or removes it. buildActions must
 * run before any setActionStates call, because that method dereferences the action fields.
 * Optional rollover highlighting and a linear find over every node complete the component.
 */
package com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.TreeNodes;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Find.FindStatus;
import com.zalvorio.Client.UIComponents.Toolbar.ThinSeparator;
import com.zalvorio.Client.UIComponents.Toolbar.ToolbarButton;
import com.zalvorio.Client.UIComponents.Tree.DNDTree;
import com.zalvorio.Client.UIComponents.Tree.IconNodeMultiSegmentRenderer;
import com.zalvorio.Client.UIComponents.Tree.TreeDiagramCellEditor;
import com.zalvorio.Client.UIComponents.Tree.TreeDiagramCellEditorInternal;
import com.zalvorio.Client.UIComponents.Tree.TreeSearcher;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeContainer;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.TreeLevel;
import com.zalvorio.ClientServer.Utilities.TreeUtilities;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

@SuppressWarnings("serial")
public class TreeDiagram extends DNDTree implements TreeSelectionListener, MouseListener, CellEditorListener
{
	/**
	 * Refers to this same instance; the rollover methods call the mouse-lookup methods through it.
	 */
	private TreeDiagram treeDiagram;
	private TreeDiagramModel treeDiagramModel;
	private Tree tree;
	private Application application;
	private TreeDiagramParent treeDiagramParent;
	private JPopupMenu popupMenu;
	private JToolBar toolBar;
	private TreeDiagramAction renameAction;
	private TreeDiagramAction addAction;
	private TreeDiagramAction deleteAction;
	private TreeDiagramAction notesAction;
	private TreeDiagramAction moveUpAction;
	private TreeDiagramAction moveDownAction;
	private TreeNodeNotesPanel treeNodeNotesPanel;
	/**
	 * The single node whose highlight flag is set, or null; setRolloverNode clears the previous
	 * one before setting a new one.
	 */
	private TreeNodeContainer rolloverNode;
	private RolloverMouseAdapter rolloverMouseAdapter;
	private TreeSearcher treeSearcher;
	/**
	 * When true, a right-click still selects the row and updates action states, but the popup menu
	 * is not shown.
	 */
	private boolean selectionOnly = false;

	public TreeDiagram(Application application, TreeDiagramParent treeDiagramParent, Tree tree)
	{
		this(application, treeDiagramParent, tree, false);
	}

	/**
	 * notesIndicators is only passed on to the cell renderer.
	 */
	public TreeDiagram(Application application, TreeDiagramParent treeDiagramParent, Tree tree, boolean notesIndicators)
	{
		this.tree = tree;
		this.application = application;
		this.treeDiagramParent = treeDiagramParent;
		this.treeDiagram = this;

		setRootVisible(false);
		setToggleClickCount(2);
		setRowHeight(16);
		// Single selection lets getSelectedTreeNodeContainer and mousePressed rely on one selected
		// path.
		getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		setInvokesStopCellEditing(true);
		setExpandsSelectedPaths(true);
		this.treeSearcher = new TreeSearcher(this);
		// Two renderer segments, each 50 wide.
		int[] widths = new int[2];
		widths[0] = 50;
		widths[1] = 50;
		setCellRenderer(new IconNodeMultiSegmentRenderer(application, widths, notesIndicators));
		setBorder(new EmptyBorder(2, 2, 2, 2));
		TreeDiagramCellEditorInternal internalEditor = new TreeDiagramCellEditorInternal(application, this);
		TreeDiagramCellEditor cellEditor = new TreeDiagramCellEditor(application, this, internalEditor);
		setCellEditor(cellEditor);
		// The listener goes on the inner editor, which is wrapped by the editor installed on the
		// tree, so editingStopped and editingCanceled here are driven by the inner editor's
		// events.
		internalEditor.addCellEditorListener(this);
		reloadTree();
		buildActions();
		addTreeSelectionListener(this);
		addMouseListener(this);
		treeNodeNotesPanel = new TreeNodeNotesPanel(getApplication(), treeDiagramParent.getModule(), treeDiagramParent, tree);

		// Runs after buildActions because it sets the enabled state of every action field; with no
		// selection it disables all six.
		setActionStates(getSelectedTreeNodeContainer());
	}

	/**
	 * JTree.setModel discards the selection and expansion state, so the top level is reopened
	 * after the new model is installed.
	 */
	public void reloadTree()
	{
		treeDiagramModel = new TreeDiagramModel(application, tree.getRoot(), tree);
		setModel(treeDiagramModel);
		treeDiagramModel.reload(tree.getRoot());
		openFirstLevel();
	}

	/**
	 * Unlike syncTreeDiagram, this also replaces the notes panel, so the panel is bound to the new
	 * tree.
	 */
	public void setTree(Tree tree)
	{
		this.tree = tree;
		treeNodeNotesPanel = new TreeNodeNotesPanel(getApplication(), treeDiagramParent.getModule(), treeDiagramParent, tree);
		reloadTree();
	}

	/**
	 * Keeps the existing notes panel and asks it to sync, then re-evaluates the actions against
	 * whatever is selected after the reload.
	 */
	public void syncTreeDiagram(Tree tree)
	{
		this.tree = tree;
		reloadTree();
		treeNodeNotesPanel.syncTreeNodeNotesPanel(tree);
		setActionStates(getSelectedTreeNodeContainer());
	}

	/**
	 * Expands each direct child of the model root that has children, except the one that equals a
	 * container built for node id 1 of this tree. That container is built only for the equals
	 * comparison, so the skip depends on how TreeNodeContainer defines equality. Example: root
	 * children A (3 children), B (none) and the id-1 node: only A is opened.
	 */
	public void openFirstLevel()
	{
		TreeNode rootNode = new TreeNode(tree, 1);
		TreeNodeContainer rootContainer = new TreeNodeContainer(rootNode);
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) getModel().getRoot();
		for (int i = 0; i < root.getChildCount(); i++)
		{
			DefaultMutableTreeNode n = (DefaultMutableTreeNode) root.getChildAt(i);
			if (n.getChildCount() == 0)
				continue;
			if (n.equals(rootContainer))
				continue;
			TreeUtilities.openNode(this, n);
		}
		scrollToFirstNode();
	}

	/**
	 * Does nothing when the root has no children; otherwise opens only the first one.
	 */
	public void openFirstNodeUnderRoot()
	{
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) getModel().getRoot();
		if (root.getChildCount() <= 0)
		{
			return;
		}
		DefaultMutableTreeNode n = (DefaultMutableTreeNode) root.getChildAt(0);
		TreeUtilities.openNode(this, n);
	}

	public void scrollToFirstNode()
	{
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) getModel().getRoot();
		if (root.getChildCount() <= 0)
		{
			return;
		}
		DefaultMutableTreeNode n = (DefaultMutableTreeNode) root.getChildAt(0);
		scrollPathToVisible(new TreePath(n.getPath()));
	}

	public TreeDiagramModel getTreeModel()
	{
		return treeDiagramModel;
	}

	public void setTreeModel(TreeDiagramModel treeModel)
	{
		this.treeDiagramModel = treeModel;
	}

	public Tree getTree()
	{
		return tree;
	}

	public Application getApplication()
	{
		return application;
	}

	public void setApplication(Application application)
	{
		this.application = application;
	}

	/**
	 * The parent is told about the new selection before the actions are re-evaluated; a cleared
	 * selection passes null to both.
	 */
	public void valueChanged(TreeSelectionEvent e)
	{
		TreeNodeContainer node = getSelectedTreeNodeContainer();
		treeDiagramParent.rowObjectChanged(node);
		setActionStates(node == null ? null : node);
	}

	/**
	 * Assumes every node in the model is a TreeNodeContainer; returns null when nothing is
	 * selected.
	 */
	public TreeNodeContainer getSelectedTreeNodeContainer()
	{
		TreePath path = getSelectionPath();
		if (path == null)
			return null;
		TreeNodeContainer node = (TreeNodeContainer) path.getLastPathComponent();
		return node;
	}

	/**
	 * getMousePosition(false) ignores child components and returns null when the pointer is
	 * outside; getPathForLocation returns null unless the point lies on a row's bounds.
	 */
	public TreeNodeContainer getTreeNodeContainerUnderMouse()
	{
		Point pt = getMousePosition(false);
		if (pt == null) // if mouse is not over this component
			return null;
		TreePath path = getPathForLocation(pt.x, pt.y);
		if (path == null || path.getLastPathComponent() == null || !(path.getLastPathComponent() instanceof TreeNodeContainer))
			return null;
		return (TreeNodeContainer) path.getLastPathComponent();
	}

	/**
	 * Falls back to the closest row, so a pointer in the empty space beside or below the rows
	 * still yields a node; the rollover highlighting uses this variant.
	 */
	public TreeNodeContainer getClosestTreeNodeContainerUnderMouse()
	{
		Point pt = getMousePosition(false);
		if (pt == null) // if mouse is not over this component
			return null;
		TreePath path = getPathForLocation(pt.x, pt.y);
		if (path == null)
			path = getClosestPathForLocation(pt.x, pt.y);
		if (path == null || path.getLastPathComponent() == null || !(path.getLastPathComponent() instanceof TreeNodeContainer))
			return null;
		return (TreeNodeContainer) path.getLastPathComponent();
	}

	/**
	 * Resolves tnc to the matching container held by the model, opens and scrolls to it, and
	 * notifies the parent; it never calls setSelectionPath itself. Returns silently when no match
	 * is found.
	 */
	public void setTreeNodeContainerSelected(TreeNodeContainer tnc)
	{
		TreeNodeContainer ftnc = (TreeNodeContainer) TreeUtilities.findNode(this, tnc);
		if (ftnc == null)
			return;
		TreeUtilities.openNode(this, ftnc);
		TreeUtilities.scrollToNode(this, ftnc);
		treeDiagramParent.rowObjectChanged(ftnc);
	}

	public TreeNode getSelectedTreeNode()
	{
		TreeNodeContainer tnc = getSelectedTreeNodeContainer();
		if (tnc == null)
			return null;
		return tnc.getTreeNode();
	}

	public void mouseReleased(MouseEvent e)
	{
	}

	/**
	 * Returns early when the press is off any row or when nothing is currently selected.
	 */
	public void mousePressed(MouseEvent e)
	{
		int selRow = getRowForLocation(e.getX(), e.getY());
		if (selRow == -1)
			return;
		if (getSelectionRows() == null)
			return;

		// Only single clicks with a non-left button are handled; any in-place edit is stopped
		// first so it ends before the row changes.
		if (e.getClickCount() == 1 && (e.getButton() != MouseEvent.BUTTON1))
		{
			stopEditing();

			// If this is not the only row selected, and the only one in the
			// list was selected, don't change it
			if ((getSelectionCount() <= 0) || (getSelectionRows()[0] != selRow))
			{
				setSelectionRow(selRow);
			}
			// The popup appears only when setActionStates returns true, meaning a selectable,
			// non-editing node other than id 1 is selected.
			if (setActionStates(getSelectedTreeNodeContainer()))
			{
				if (!isSelectionOnly())
				{
					popupMenu.show(e.getComponent(), e.getX(), e.getY());
				}
			}
		}
	}

	public void mouseExited(MouseEvent e)
	{
	}

	public void mouseEntered(MouseEvent e)
	{
	}

	public void mouseClicked(MouseEvent e)
	{
	}

	/**
	 * Each Action instance is shared by the popup and the toolbar, so enabling or disabling it
	 * updates both. Move up and move down are placed only on the toolbar.
	 */
	private void buildActions()
	{
		popupMenu = new JPopupMenu();

		renameAction = new TreeDiagramAction("Rename", "rename", application.getImage(UIConstants.TREE_NODE_RENAME));
		addAction = new TreeDiagramAction("Add Child node", "child", application.getImage(UIConstants.TREE_NODE_ADD));
		deleteAction = new TreeDiagramAction("Delete node", "delete", application.getImage(UIConstants.TREE_NODE_DELETE));
		notesAction = new TreeDiagramAction("Notes", "note", application.getImage(UIConstants.NOTE));
		moveUpAction = new TreeDiagramAction("Move Node Up", "moveUp", application.getImage(UIConstants.ARROW_UP_SMALL));
		moveDownAction = new TreeDiagramAction("Move Node Down", "moveDown", application.getImage(UIConstants.ARROW_DOWN_SMALL));

		JMenuItem renameMenuItem = new JMenuItem(renameAction);
		// The F2 accelerator is only displayed on the menu item here; no key binding is registered
		// on the tree in this class.
		renameMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0));
		popupMenu.add(renameMenuItem);
		popupMenu.addSeparator();
		popupMenu.add(addAction);
		popupMenu.add(deleteAction);
		popupMenu.addSeparator();
		popupMenu.add(notesAction);

		toolBar = new JToolBar(javax.swing.SwingConstants.VERTICAL);
		toolBar.setFocusable(false);
		toolBar.setBorderPainted(true);
		toolBar.setRollover(true);
		toolBar.setFloatable(false);
		toolBar.add(ComponentFactory.createRA(1, 20));
		toolBar.add(createToolBarButton(renameAction));
		toolBar.add(new ThinSeparator());
		toolBar.add(createToolBarButton(addAction));
		toolBar.add(createToolBarButton(deleteAction));
		toolBar.add(new ThinSeparator());
		toolBar.add(createToolBarButton(notesAction));
		toolBar.add(new ThinSeparator());
		toolBar.add(createToolBarButton(moveUpAction));
		toolBar.add(createToolBarButton(moveDownAction));
	}

	/**
	 * Setting minimum, preferred and maximum to the same 22x22 size keeps the button from
	 * stretching in the vertical toolbar.
	 */
	private JButton createToolBarButton(Action action)
	{
		ToolbarButton button = new ToolbarButton(action);
		Dimension btnSize = new Dimension(22, 22);
		button.setMaximumSize(btnSize);
		button.setPreferredSize(btnSize);
		button.setMinimumSize(btnSize);
		return button;

	}

	public JToolBar getToolBar()
	{
		// The constructor already builds the toolbar; calling buildActions again would also
		// replace all six actions and the popup menu.
		if (toolBar == null)
		{
			buildActions();
		}
		return toolBar;
	}

	/**
	 * Returns whether the node may receive actions. Node id 1 and negative ids, a missing node,
	 * and an edit in progress all disable every action and return false. Example: id 5, canModify
	 * true, canAdd false, first of three siblings: rename on, add off, move up off, move down on,
	 * delete following canDelete.
	 */
	public boolean setActionStates(TreeNodeContainer tnc)
	{
		TreeNode tn = null;
		if (tnc != null)
			tn = tnc.getTreeNode();
		if (tnc == null || tn == null || tn.getNodeUniqueId() == 1 || tn.getNodeUniqueId() < 0 || isEditing())
		{
			renameAction.setEnabled(false);
			addAction.setEnabled(false);
			deleteAction.setEnabled(false);
			notesAction.setEnabled(false);
			moveUpAction.setEnabled(false);
			moveDownAction.setEnabled(false);
			return false;
		}

		boolean canModify = treeDiagramParent.canModifyTreeNodes();
		boolean canAdd = treeDiagramParent.canAddTreeNodes();
		boolean canDelete = treeDiagramParent.canDeleteTreeNodes();
		boolean canViewNotes = treeDiagramParent.canViewTreeNodeNotes();

		if (tn.getNodeUniqueId() == 1 || tn.getNodeUniqueId() < 0)
		{
			return false;
		}
		// Element items return false, so mousePressed shows no popup for them.
		if (tn.isElementItem())
		{
			return false;
		}
		// Rename, delete and both moves also require an id above 1, so id 0 passes the guard above
		// yet can only receive children and notes.
		if (canModify && tn.getNodeUniqueId() > 1)
		{
			renameAction.setEnabled(true);
		}
		else
		{
			renameAction.setEnabled(false);
		}
		if (canAdd)
		{
			addAction.setEnabled(true);
		}
		else
		{
			addAction.setEnabled(false);
		}
		if (canDelete && tn.getNodeUniqueId() > 1)
		{
			deleteAction.setEnabled(true);
		}
		else
		{
			deleteAction.setEnabled(false);
		}

		if (canViewNotes)
		{
			notesAction.setEnabled(true);
		}
		else
		{
			notesAction.setEnabled(false);
		}
		
		// Move up requires that tnc is not its parent's first child; move down, below, requires
		// that it is not the last.
		if (canModify && tn.getNodeUniqueId() > 1 &&
			tnc.getParent() != null &&
			tnc.getParent().getChildAt(0) != null && !tnc.getParent().getChildAt(0).equals(tnc))
		{
			moveUpAction.setEnabled(true);
		}
		else
		{
			moveUpAction.setEnabled(false);
		}
		
		if (canModify && tn.getNodeUniqueId() > 1 &&
				tnc.getParent() != null &&
				tnc.getParent().getChildAt(tnc.getParent().getChildCount()-1) != null && !tnc.getParent().getChildAt(tnc.getParent().getChildCount()-1).equals(tnc))
			{
				moveDownAction.setEnabled(true);
			}
			else
			{
				moveDownAction.setEnabled(false);
			}

		return true;
	}

	/**
	 * The argument is unused; the selected path is edited, which is the same node because the
	 * action always passes the selection.
	 */
	private void renameNode(TreeNodeContainer tnc)
	{
		startEditingAtPath(getSelectionPath());
	}

	/**
	 * The high-water mark is raised before the node exists, so ids stay unique even if the edit is
	 * discarded. Example: mark 41 gives the new node id 42 and sets the mark to 42; if that node
	 * is dropped, the next add gets 43.
	 */
	private void addNode(TreeNodeContainer parentContainer)
	{
		// create a brand new container
		int nodeUniqueId = tree.getNodeUniqueIdHighWater() + 1;
		tree.setNodeUniqueIdHighWater(nodeUniqueId);
		TreeNode tn = new TreeNode(tree, nodeUniqueId);
		TreeNodeContainer tnc = new TreeNodeContainer(tn, true);
		// The temporary flag is what endOfEdit checks to decide whether the node still has to be
		// kept or discarded; until then it is not in tree.getNodes().
		tnc.setTemporary(true);
		parentContainer.add(tnc);
		int[] childIndexes = new int[1];
		// Reports the last child position, on the basis that add appends the container to the end
		// of getChildren().
		childIndexes[0] = parentContainer.getChildren().size() - 1;
		treeDiagramModel.nodesWereInserted(parentContainer, childIndexes);
		TreePath path = new TreePath(treeDiagramModel.getPathToRoot(tnc));
		this.setSelectionPath(path);
		scrollPathToVisible(path);
		startEditingAtPath(path);
	}

	/**
	 * Called when editing stops or is canceled. A temporary node is kept only when editNode()
	 * returns true, and is then added to the tree's node list; otherwise it is removed from the
	 * model and its parent is selected. Any node reporting a change is passed to the parent's
	 * setDirty.
	 */
	public void endOfEdit(TreeNodeContainer tnc)
	{
		if (tnc == null)
			return;
		TreeNode tn = tnc.getTreeNode();
		if (tnc.isTemporary())
		{
			if (!tn.editNode())
			{
				// The parent path is built before removal, while tnc still has a parent.
				TreePath parentPath = new TreePath(treeDiagramModel.getPathToRoot(tnc.getParent()));
				treeDiagramModel.removeNodeFromParent(tnc);
				if (parentPath != null)
					this.setSelectionPath(parentPath);
				return;
			}
			tnc.setTemporary(false);
			getTree().getNodes().add(tnc.getTreeNode());
		}

		if (tn.isChanged())
		{
			treeDiagramParent.setDirty(tn);
		}
	}

	private void deleteNode(TreeNodeContainer tnc)
	{
		// Any answer other than Yes, including closing the dialog, leaves everything unchanged.
		int result = JOptionPane.showConfirmDialog(getApplication().getAppFrame(), getApplication().getLocalName("Delete") + "\n" + tnc.toString()
				+ " " + getApplication().getLocalName("?"), "", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null);
		if (result != JOptionPane.YES_OPTION)
			return;
		
		// Captured before removal so the selection can move to the previous sibling afterwards, or
		// to the parent when there is none.
		TreeNodeContainer sibling = (TreeNodeContainer)tnc.getPreviousSibling();

		// get all children under this node
		// element items are moved to the root node, other nodes are deleted
		Vector<TreeNodeContainer> childNodes = getChildNodes(tnc);
		// With tnc first in the list, the loop below treats the deleted node and its whole subtree
		// the same way: element items are moved under the id-1 node and marked changed, and all
		// other nodes are recorded in deletedNodes and removed from the tree's node list.
		childNodes.insertElementAt(tnc, 0);	// make sure tnc is there for the deletedNodes logic
		
		// make sure the root node is in the model
		TreeNode rootNode = new TreeNode(tree, 1);
		TreeNodeContainer rootContainer = new TreeNodeContainer(rootNode);
		rootContainer = (TreeNodeContainer)TreeUtilities.findNode(this, rootContainer);
		// If the model holds no id-1 node, the method returns after confirmation without changing
		// anything.
		if (rootContainer == null) {return;}
		
		for (TreeNodeContainer child : childNodes)
		{
			if (child.getTreeNode().isElementItem())
			{
				child.getTreeNode().setChanged(true);
				rootContainer.add(child);
			}
			else
			{
				tree.getDeletedNodes().addElement(child.getTreeNode());
				tree.getNodes().remove(child.getTreeNode());
			}
		}
		
		// Sorted after all moved element items are added, so they appear in order among the root's
		// existing children.
		rootContainer.sortChildren();
		
		TreeNodeContainer pnc = (TreeNodeContainer) tnc.getParent();
		pnc.remove(tnc);
		tree.getNodes().remove(tnc);
		// The old parent's subtree is rebuilt in the view, and the id-1 node is refreshed because
		// it received new items.
		getTreeModel().nodeStructureChanged(pnc);
		getTreeModel().nodeChanged(rootContainer);	// new items have been added
		treeDiagramParent.setDirty(tnc.getTreeNode());
		if (sibling != null)
		{
			setSelectedNode(sibling);
		}
		else
		{
			setSelectedNode(pnc);
		}
		treeDiagramParent.rowObjectChanged(getSelectedTreeNodeContainer());
	}

	/**
	 * Re-parents drag under drop, renumbers the siblings it left behind, then sets each
	 * descendant's level to its parent's level plus one, marking it changed when it differs.
	 * Because getChildNodes lists a node before its descendants, each parent's level is already
	 * corrected by the time its children are visited. Always returns true.
	 */
	public boolean moveNode(TreeNodeContainer drag, TreeNodeContainer drop, boolean refreshTree)
	{
		TreeNodeContainer parent = (TreeNodeContainer) drag.getParent();

		drop.add(drag);
		treeDiagramParent.setDirty(drag.getTreeNode());
		resequenceNodes(parent);

		Vector<TreeNodeContainer> draggedChildren = getChildNodes(drag);

		for (TreeNodeContainer draggedChild : draggedChildren)
		{
			TreeNodeContainer draggedParent = (TreeNodeContainer) draggedChild.getParent();
			if (draggedParent == null)
			{
				continue;
			}
			int levelNo = draggedParent.getTreeNode().getLevelNo() + 1;

			TreeNode dcTreeNode = draggedChild.getTreeNode();

			if (dcTreeNode.getLevelNo() != levelNo)
			{
				dcTreeNode.setLevelNo(levelNo);
				dcTreeNode.setChanged(true);
			}
		}
		if (refreshTree)
		{
			refreshTree(drop, parent, true);
		}
		return true;
	}

	/**
	 * Defers the view update to a later turn of the event queue, so model events fire after the
	 * current event, such as a drop, has finished.
	 */
	public void refreshTree(final TreeNodeContainer drop, final TreeNodeContainer origParent, final boolean selectDropNode)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				refreshTreeImpl(drop, origParent, selectDropNode);
			}
		});
	}

	/**
	 * The old parent is refreshed first, then drop's children are sorted and its structure
	 * reloaded before it is opened; when the drop node is not to be selected, the original parent
	 * is also opened.
	 */
	private void refreshTreeImpl(TreeNodeContainer drop, TreeNodeContainer origParent, boolean selectDropNode)
	{
		if (origParent != null)
		{
			getTreeModel().nodeStructureChanged(origParent);
		}
		if (drop != null)
		{
			// rearranged the children in drop, now sort them
			drop.sortChildren();
			
			getTreeModel().nodeStructureChanged(drop);

			TreeUtilities.openNode(this, drop, selectDropNode);
			if (!selectDropNode)
			{
				TreeUtilities.openNode(this, origParent);
			}
		}
		treeDiagramParent.rowObjectChanged(getSelectedTreeNodeContainer());
	}

	/**
	 * A null argument clears the selection.
	 */
	public void setSelectedNode(TreeNodeContainer tnc)
	{
		if (tnc == null)
		{
			setSelectionPath(null);
			return;
		}
		setSelectionPath(new TreePath(tnc.getPath()));
	}

	private Vector<TreeNodeContainer> getChildNodes(TreeNodeContainer parent)
	{
		Vector<TreeNodeContainer> children = new Vector<TreeNodeContainer>();
		getChildNodes(parent, children);
		return children;
	}

	/**
	 * Walks in pre-order: each child from children() is added, then its own subtree, and the
	 * parent's getElementChildren() are appended after all of them. Example: P with child A (A has
	 * child A1) and element E gives A, A1, E.
	 */
	private void getChildNodes(TreeNodeContainer parent, Vector<TreeNodeContainer> children)
	{
		Enumeration e = parent.children();
		while (e.hasMoreElements())
		{
			TreeNodeContainer child = (TreeNodeContainer) e.nextElement();
			children.addElement(child);
			getChildNodes(child, children);
		}
		// return ALL children
		for (TreeNodeContainer child : parent.getElementChildren())
		{
			children.addElement(child);
		}
	}

	/**
	 * getRowCount() is re-read on every pass, so rows that appear when a path is expanded are
	 * visited later in the same loop; this is how several levels open in one call. Nodes whose
	 * getLevel() is at most the level number are expanded, except element items and node id 1.
	 */
	public void expandNodesToLevel(TreeLevel treeLevel)
	{
		for (int r = 0; r < getRowCount(); r++)
		{
			TreePath path = getPathForRow(r);
			if (path == null || path.getPathCount() == 0 || !(path.getLastPathComponent() instanceof TreeNodeContainer))
				continue;
			TreeNodeContainer tnc = (TreeNodeContainer) path.getLastPathComponent();
			if (tnc.equals(getTree().getRoot()))
			{
				expandPath(path);
			}
			else
			{
				// don't expand elements
				if (tnc.getTreeNode().isElementItem())
					continue;
				if (tnc.getTreeNode().getNodeUniqueId() == 1)
					continue; // don't expanded ROOT in tree; ugly when single
								// table is selected
				if (tnc.getLevel() <= treeLevel.getLevelNo())
				{
					expandPath(path);
				}
			}
		}
	}

	public void expandAll()
	{
		TreeUtilities.expandAll(this, tree.getRoot());
	}

	/**
	 * Same walk as expandNodesToLevel, but a node is expanded only when it has non-element
	 * children, so nodes that hold only element items stay collapsed.
	 */
	public void expandNodesOnly()
	{
		for (int r = 0; r < getRowCount(); r++)
		{
			TreePath path = getPathForRow(r);
			if (path == null || path.getPathCount() == 0 || !(path.getLastPathComponent() instanceof TreeNodeContainer))
				continue;
			TreeNodeContainer tnc = (TreeNodeContainer) path.getLastPathComponent();
			if (tnc.equals(getTree().getRoot()))
			{
				expandPath(path);
			}
			else
			{
				// don't expand elements
				if (tnc.getTreeNode().isElementItem())
					continue;
				if (tnc.getTreeNode().getNodeUniqueId() == 1)
					continue; // don't expanded ROOT in tree; ugly when single
								// table is selected
				if (tnc.isNonElementChildren())
				{
					expandPath(path);
				}
			}
		}
	}

	private void nodeNotes(TreeNodeContainer tnc)
	{
		if (tnc == null)
			return;
		// The modify permission is read each time the dialog opens, and the one notes panel is
		// reused for every node.
		boolean canModifyNotes = treeDiagramParent.canModifyTreeNodeNotes();

		TreeNode tn = tnc.getTreeNode();
		treeNodeNotesPanel.setTreeNode(tn, canModifyNotes);
		treeNodeNotesPanel.showDialog();
	}

	/**
	 * Swaps tnc with its previous sibling in the children vector; an index below 1 means it is
	 * first or not found. Example: [A,B,C] moving C (i=2): B is removed giving [A,C], then
	 * reinserted at 2 giving [A,C,B].
	 */
	private void moveNodeUp(TreeNodeContainer tnc)
	{
		if (tnc == null)
			return;
		TreeNodeContainer pnc = (TreeNodeContainer) tnc.getParent();
		if (pnc == null)
			return;
		int i = pnc.getChildren().indexOf(tnc);
		if (i < 1)
			return;
		TreeNodeContainer prev = pnc.getChildren().elementAt(i - 1);
		pnc.getChildren().remove(i - 1);
		pnc.getChildren().insertElementAt(prev, i);
		resequenceNodes(pnc);
		getTreeModel().nodeStructureChanged(pnc);
		setSelectedNode(tnc);
	}
	
	/**
	 * Swaps tnc with its next sibling. Example: [A,B,C] moving A (i=0): B is removed giving [A,C],
	 * then inserted at 0 giving [B,A,C]. The last child, or an index of -1, returns unchanged.
	 */
	private void moveNodeDown(TreeNodeContainer tnc)
	{
		if (tnc == null)
			return;
		TreeNodeContainer pnc = (TreeNodeContainer) tnc.getParent();
		if (pnc == null)
			return;
		int i = pnc.getChildren().indexOf(tnc);
		if (i < 0)
			return;
		if (i >= pnc.getChildren().size()-1)
			return;		
        TreeNodeContainer next = pnc.getChildren().elementAt(i + 1);
        pnc.getChildren().remove(i + 1);
        pnc.getChildren().insertElementAt(next, i);
        resequenceNodes(pnc);
        getTreeModel().nodeStructureChanged(pnc);
        setSelectedNode(tnc);
	}
	
	/**
	 * Sets each child's seqWithinParent to its position in the vector, passing to setDirty only
	 * those whose value actually changed. Example: after [A,C,B], C goes from 2 to 1 and B from 1
	 * to 2, while A stays at 0 and is not marked.
	 */
	private void resequenceNodes(TreeNodeContainer parent)
	{
        int s = 0;
        for (TreeNodeContainer child : parent.getChildren())
        {
        	if (child.getTreeNode().getSeqWithinParent() != s)
        	{
        		child.getTreeNode().setSeqWithinParent(s);
        		treeDiagramParent.setDirty(child.getTreeNode());
        	}
        	s++;
        }
	}

	/**
	 * Uses the selected node as the edited one; addNode selects the new node before editing
	 * starts, so the two match for new nodes.
	 */
	public void editingStopped(ChangeEvent e)
	{
		TreeNodeContainer tnc = getSelectedTreeNodeContainer();
		endOfEdit(tnc);
		setActionStates(tnc);
	}

	/**
	 * A canceled edit also goes through endOfEdit, so a new temporary node is still judged by
	 * editNode().
	 */
	public void editingCanceled(ChangeEvent e)
	{
		TreeNodeContainer tnc = getSelectedTreeNodeContainer();
		endOfEdit(tnc);
		setActionStates(tnc);
	}

	/**
	 * Searches forward in getNextNodeAll order, starting at the root's first child, or just after
	 * the last hit, wrapping back to the first child only when that hit was the final node. The
	 * search runs to the end without wrapping; a miss beeps and clears the last hit so the next
	 * call starts from the top. Cursor and message bar are restored on both exits.
	 */
	public void find(FindStatus findStatus)
	{
		getApplication().setCursorWait();
		getApplication().setMessageBarMessage("Searching...");
		TreeNodeContainer startNode = (TreeNodeContainer)tree.getRoot().getFirstChild();	// always
		if (findStatus.getLastFoundObject() != null)
		{
			startNode = (TreeNodeContainer)findStatus.getLastFoundObject();
			startNode = startNode.getNextNodeAll();
			if (startNode == null)
			{
				startNode = (TreeNodeContainer)tree.getRoot().getFirstChild();	// always
			}
		}
		boolean found = false;
		
		while (startNode != null)
		{
			if (startNode.equals(tree.getRoot()))
			{
				startNode = startNode.getNextNodeAll();
				continue;
			}
			String searchString = findStatus.getSearchString().trim();
			TreeNode tn = startNode.getTreeNode();
			found = tn.isMatch(searchString, findStatus.isCaseSensitive(), findStatus.isStartsWith());
			if (found)
			{
				findStatus.setLastFoundObject(startNode);
				TreeNodeContainer foundNode = startNode;
				// An element item is not selected in the tree itself: its parent node is selected,
				// and the item's index in getAllChildren() is used as the row to select in the
				// parent's table, when one exists.
				if (startNode.getTreeNode().isElementItem())
				{
					foundNode = (TreeNodeContainer)startNode.getParent();
				}
				setSelectedNode(foundNode);
				TreeUtilities.scrollToNode(this, foundNode);
				if (startNode.getTreeNode().isElementItem())
				{
					TreeNodeContainer parent = (TreeNodeContainer)startNode.getParent();
					int r = parent.getAllChildren().indexOf(startNode);
					if (treeDiagramParent.getTreeDiagramTable() != null)
					{
						treeDiagramParent.getTreeDiagramTable().setSelectedCell(r, 0);
						treeDiagramParent.getTreeDiagramTable().setRowVisible(r);
					}
				}
				getApplication().setCursorDefault();
				getApplication().setMessageBarReset();
				return;
			}
			startNode = startNode.getNextNodeAll();
		}
		
		Toolkit.getDefaultToolkit().beep();
		findStatus.setLastFoundObject(null);
		getApplication().setCursorDefault();
		getApplication().setMessageBarReset();
		return;
	}

    public boolean isSelectionOnly() {
        return selectionOnly;
    }

    public void setSelectionOnly(boolean selectionOnly) {
        this.selectionOnly = selectionOnly;
    }

    /**
     * Label and tooltip are localized from the same English text, and the command key picks the
     * handler in actionPerformed. Every command acts on the current selection rather than the
     * event source, and does nothing when no node is selected.
     */
    private class TreeDiagramAction extends AbstractAction
    {
        public TreeDiagramAction(String menuString, String commandKey, ImageIcon icon)
        {
            putValue(Action.NAME, application.getLocalName(menuString));
            if (icon != null)
            {
                putValue(Action.SMALL_ICON, icon);
            }

            putValue(Action.ACTION_COMMAND_KEY, commandKey);
            setToolTipText(menuString);
        }

        public void setToolTipText(String tt)
        {
            putValue(Action.SHORT_DESCRIPTION, application.getLocalName(tt));
        }

        public void actionPerformed(ActionEvent e)
        {
            TreeNodeContainer tnc = getSelectedTreeNodeContainer();

            if (tnc == null)
            {
                return;
            }

            String cmd = e.getActionCommand();
            if (cmd.equals("rename"))
            {
                renameNode(tnc);
            }
            else if (cmd.equals("child"))
            {
                addNode(tnc);
            }
            else if (cmd.equals("delete"))
            {
                deleteNode(tnc);
            }
            else if (cmd.equals("note"))
            {
                nodeNotes(tnc);
            }
    		else if (cmd.equals("moveUp"))
    		{
    			moveNodeUp(tnc);
    		}
    		else if (cmd.equals("moveDown"))
    		{
    			moveNodeDown(tnc);
    		}
        }
    }
	
	/**
	 * Any existing adapter is removed first, so enabling twice never registers duplicate
	 * listeners; false simply turns the effect off.
	 */
	public void setRolloverEffects(boolean state)
	{
		if (rolloverMouseAdapter != null)
		{
			removeMouseListener(rolloverMouseAdapter);
			removeMouseMotionListener(rolloverMouseAdapter);
			rolloverMouseAdapter = null;
		}
		if (state == false)
		{
			return;
		}
		rolloverMouseAdapter = new RolloverMouseAdapter();
		addMouseListener(rolloverMouseAdapter);
		addMouseMotionListener(rolloverMouseAdapter);
	}
	
	/**
	 * Clears the highlight flag and fires nodeChanged so the row repaints without it.
	 */
	private void removeRolloverNode()
	{
		if (rolloverNode == null)
		{
			return;
		}
		rolloverNode.getTreeNode().setHighlighted(false);
		getTreeModel().nodeChanged(rolloverNode);
		rolloverNode = null;
	}

	private void setRolloverNode()
	{
		TreeNodeContainer tnc = treeDiagram.getClosestTreeNodeContainerUnderMouse();
		setRolloverNode(tnc);
	}

	/**
	 * Rows outside the visible range, and rows not holding a TreeNodeContainer, are ignored.
	 */
	public void setRolloverNode(int r)
	{
		TreePath path = treeDiagram.getPathForRow(r);
		if (path == null || path.getPathCount() == 0)
		{
			return;
		}
		Object o = path.getLastPathComponent();
		if (!(o instanceof TreeNodeContainer))
		{
			return;
		}
		TreeNodeContainer tnc = (TreeNodeContainer)o;
		setRolloverNode(tnc);
	}

	/**
	 * Moving within the same node does nothing, which avoids repainting on every mouse move.
	 * Otherwise the old highlight is cleared before the new node is marked; null only clears it.
	 */
	public void setRolloverNode(TreeNodeContainer tnc)
	{
		if (rolloverNode != null && tnc != null)
		{
			if (rolloverNode.equals(tnc))
			{
				return;
			}
		}
		removeRolloverNode();
		if (tnc == null)
		{
			return;
		}
		tnc.getTreeNode().setHighlighted(true);
		rolloverNode = tnc;
		getTreeModel().nodeChanged(tnc);
	}
	
	/**
	 * Only mouse movement sets the highlight; pressing, releasing, clicking, dragging or leaving
	 * the tree clears it.
	 */
	private class RolloverMouseAdapter implements MouseListener, MouseMotionListener
	{

		public void mouseReleased(MouseEvent e)
		{
			removeRolloverNode();
		}

		public void mousePressed(MouseEvent e)
		{
			removeRolloverNode();
		}
		
		public void mouseMoved(MouseEvent e)
		{
			setRolloverNode();
		}

		public void mouseExited(MouseEvent e)
		{
			removeRolloverNode();
		}

		public void mouseEntered(MouseEvent e)
		{
		}

		public void mouseDragged(MouseEvent e)
		{
			removeRolloverNode();
		}

		public void mouseClicked(MouseEvent e)
		{
			removeRolloverNode();
		}
		
	}
	
	public TreeSearcher getTreeSearcher()
	{
		return treeSearcher;
	}
}
