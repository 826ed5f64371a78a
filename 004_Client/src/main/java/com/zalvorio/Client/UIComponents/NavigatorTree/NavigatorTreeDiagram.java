package com.zalvorio.Client.UIComponents.NavigatorTree;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.Find.ListSearcher;
import com.zalvorio.Client.UIComponents.Tree.DNDTree;
import com.zalvorio.Client.UIComponents.Tree.IconNodeRenderer;
import com.zalvorio.Client.UIComponents.Tree.TreeSearcher;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.NavigatorTree.NavigatorTree;
import com.zalvorio.ClientServer.Data.NavigatorTree.NavigatorTreeNode;
import com.zalvorio.ClientServer.Data.NavigatorTree.NavigatorTreeNodeContainer;
import com.zalvorio.ClientServer.Interfaces.NavigatorObject;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Shows a navigator tree: folders holding the objects of its parent. When it may be changed, the
 * toolbar and the popup menu add, rename and delete folders, and add and delete objects through
 * the parent; objects and folders are moved by drag and drop. Listeners are told of selections,
 * clicks and changes.
 */
public class NavigatorTreeDiagram extends DNDTree implements TreeSelectionListener
{
	private Application application;
	private NavigatorTree tree;
	private NavigatorTreeParent parent;
	private DefaultTreeModel treeModel;
	private Vector<NavigatorTreeListener> listeners=new Vector<NavigatorTreeListener>();
	private JToolBar toolBar=new JToolBar(JToolBar.VERTICAL);
	private JPopupMenu popup=new JPopupMenu();
	private boolean editable=false;
	private boolean showPopupAlways=false;
	private Point lastMousePoint;
	private ListSearcher searcher;

	private Action addFolderAction;
	private Action renameFolderAction;
	private Action deleteAction;
	private Action addObjectAction;
	private Action expandAllAction;
	private Action collapseAllAction;

	public NavigatorTreeDiagram(Application application, NavigatorTree tree, NavigatorTreeParent parent)
	{
		this.application=application;
		this.parent=parent;
		treeModel=new DefaultTreeModel(null,true);
		setModel(treeModel);
		setRootVisible(false);
		setShowsRootHandles(true);
		setToggleClickCount(2);
		getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		setCellRenderer(new IconNodeRenderer(application));
		setToolTipText("");
		addTreeSelectionListener(this);
		createActions();
		setTree(tree);
		reloadTree();
		addMouseListener(new MouseAdapter()
		{
			public void mousePressed(MouseEvent e)
			{
				lastMousePoint=e.getPoint();
				if (e.isPopupTrigger()) showPopup(e);
			}

			public void mouseReleased(MouseEvent e)
			{
				if (e.isPopupTrigger()) showPopup(e);
			}

			public void mouseClicked(MouseEvent e)
			{
				lastMousePoint=e.getPoint();
				TreePath path=getPathForLocation(e.getX(),e.getY());
				if (path==null) return;
				NavigatorTreeNodeContainer tnc=(NavigatorTreeNodeContainer)path.getLastPathComponent();
				for(NavigatorTreeListener l : new Vector<NavigatorTreeListener>(listeners))
					l.navigatorTreeNodeClicked(tnc.getTreeNode(),e.getClickCount(),e.getButton());
			}
		});
	}

	private void createActions()
	{
		addFolderAction=new DiagramAction("New folder",UIConstants.FOLDER_ADD)
		{
			public void actionPerformed(ActionEvent e)
			{
				addFolder();
			}
		};
		renameFolderAction=new DiagramAction("Rename folder",UIConstants.FOLDER_RENAME)
		{
			public void actionPerformed(ActionEvent e)
			{
				renameFolder();
			}
		};
		deleteAction=new DiagramAction("Delete",UIConstants.FOLDER_DELETE)
		{
			public void actionPerformed(ActionEvent e)
			{
				deleteSelected();
			}
		};
		addObjectAction=new AbstractAction(application.getLocalName("New")+" "+parent.getNameForObject(),parent.getNavigatorObjectIcon())
		{
			public void actionPerformed(ActionEvent e)
			{
				addObject();
			}
		};
		addObjectAction.putValue(Action.SHORT_DESCRIPTION,addObjectAction.getValue(Action.NAME));
		expandAllAction=new DiagramAction("Expand all",UIConstants.EXPAND_ALL)
		{
			public void actionPerformed(ActionEvent e)
			{
				expandAll();
			}
		};
		collapseAllAction=new DiagramAction("Collapse all",UIConstants.COLLAPSE_ALL)
		{
			public void actionPerformed(ActionEvent e)
			{
				collapseAll();
			}
		};
		Action[] actions={addFolderAction,renameFolderAction,addObjectAction,deleteAction,expandAllAction,collapseAllAction};
		toolBar.setFloatable(false);
		toolBar.setRollover(true);
		for(Action a : actions)
		{
			toolBar.add(a).setFocusable(false);
			popup.add(a);
		}
		parent.buildAdditionalActions(popup,toolBar);
	}

	/**
	 * An action of the diagram, with a translated name that is also its tooltip.
	 */
	private abstract class DiagramAction extends AbstractAction
	{
		DiagramAction(String name, int imageId)
		{
			super(application.getLocalName(name),application.getImage(imageId));
			putValue(Action.SHORT_DESCRIPTION,application.getLocalName(name));
		}
	}

	public Application getApplication()
	{
		return application;
	}

	public NavigatorTree getTree()
	{
		return tree;
	}

	public void setTree(NavigatorTree tree)
	{
		this.tree=tree;
	}

	public DefaultTreeModel getTreeModel()
	{
		return treeModel;
	}

	public JToolBar getToolBar()
	{
		return toolBar;
	}

	/**
	 * The search button for the nodes of the diagram.
	 */
	public ListSearcher getSearcher()
	{
		if (searcher==null)
		{
			searcher=new ListSearcher(application,false);
			searcher.setSearchableList(new TreeSearcher(this));
		}
		return searcher;
	}

	/**
	 * Shows the tree anew, its top folder open.
	 */
	public void reloadTree()
	{
		treeModel.setRoot(tree==null ? null : tree.getRoot());
		treeModel.reload();
		if (tree!=null) expandPath(new TreePath(tree.getTopNode().getPath()));
		setActionStates(getSelectedTreeNodeContainer());
	}

	public void addNavigatorTreeListener(NavigatorTreeListener listener)
	{
		if (!listeners.contains(listener)) listeners.add(listener);
	}

	public void setShowPopupAlways(boolean showPopupAlways)
	{
		this.showPopupAlways=showPopupAlways;
	}

	/**
	 * Whether the folders may be changed; the labels are never edited in place.
	 */
	@Override
	public void setEditable(boolean editable)
	{
		this.editable=editable;
		setActionStates(getSelectedTreeNodeContainer());
	}

	@Override
	public boolean isEditable()
	{
		return editable;
	}

	@Override
	public boolean isPathEditable(TreePath path)
	{
		return false;
	}

	private void showPopup(MouseEvent e)
	{
		if (!editable && !showPopupAlways) return;
		TreePath path=getPathForLocation(e.getX(),e.getY());
		if (path!=null) setSelectionPath(path);
		popup.show(this,e.getX(),e.getY());
	}

	public NavigatorTreeNodeContainer getSelectedTreeNodeContainer()
	{
		TreePath path=getSelectionPath();
		if (path==null || !(path.getLastPathComponent() instanceof NavigatorTreeNodeContainer)) return null;
		return (NavigatorTreeNodeContainer)path.getLastPathComponent();
	}

	public NavigatorTreeNode getSelectedTreeNode()
	{
		NavigatorTreeNodeContainer tnc=getSelectedTreeNodeContainer();
		return tnc==null ? null : tnc.getTreeNode();
	}

	/**
	 * The node the mouse was last pressed or clicked on.
	 */
	public NavigatorTreeNodeContainer getTreeNodeContainerUnderMouse()
	{
		if (lastMousePoint==null) return null;
		TreePath path=getPathForLocation(lastMousePoint.x,lastMousePoint.y);
		if (path==null || !(path.getLastPathComponent() instanceof NavigatorTreeNodeContainer)) return null;
		return (NavigatorTreeNodeContainer)path.getLastPathComponent();
	}

	public void setSelectedNode(NavigatorTreeNodeContainer tnc)
	{
		if (tnc==null) return;
		TreePath path=new TreePath(tnc.getPath());
		setSelectionPath(path);
		scrollPathToVisible(path);
	}

	public void setTreeNodeSelected(NavigatorTreeNode node)
	{
		setSelectedNode(findContainer(node));
	}

	public void setNavigatorObjectSelected(NavigatorObject navigatorObject)
	{
		setSelectedNode(findContainer(navigatorObject));
	}

	/**
	 * Enables the actions as the node chosen and the parent allow.
	 */
	public void setActionStates(NavigatorTreeNodeContainer tnc)
	{
		boolean changeable=editable && parent.canChangeNavigatorTree();
		boolean folder=tnc!=null && !tnc.getTreeNode().isNavigatorObject();
		boolean object=tnc!=null && tnc.getTreeNode().isNavigatorObject();
		boolean top=tnc!=null && tree!=null && tnc==tree.getTopNode();
		addFolderAction.setEnabled(changeable && folder);
		renameFolderAction.setEnabled(changeable && folder && !top);
		addObjectAction.setEnabled(editable && folder && parent.canAddNavigatorObjects());
		deleteAction.setEnabled(changeable && (folder ? !top && tnc.getChildCount()==0
				: object && parent.canDeleteNavigatorObject(tnc.getTreeNode().getNavigatorObject())));
		if (tnc!=null) parent.setAdditionalActionStates(tnc.getTreeNode());
	}

	public void valueChanged(TreeSelectionEvent e)
	{
		NavigatorTreeNodeContainer tnc=getSelectedTreeNodeContainer();
		setActionStates(tnc);
		if (tnc==null) return;
		parent.setNotifyNavigatorTree(false);
		try
		{
			for(NavigatorTreeListener l : new Vector<NavigatorTreeListener>(listeners))
				l.navigatorTreeNodeSelected(tnc.getTreeNode());
		}
		finally
		{
			parent.setNotifyNavigatorTree(true);
		}
	}

	/**
	 * Marks the folders as changed and tells the listeners.
	 */
	protected void fireTreeChanged(NavigatorTreeNode node)
	{
		tree.setFolderStructureChanged(true);
		for(NavigatorTreeListener l : new Vector<NavigatorTreeListener>(listeners)) l.navigatorTreeChanged(node);
	}

	private NavigatorTreeNodeContainer findContainer(NavigatorTreeNode node)
	{
		if (tree==null || node==null) return null;
		for(NavigatorTreeNodeContainer tnc=tree.getRoot();tnc!=null;tnc=tnc.getNextNodeAll())
			if (node.equals(tnc.getTreeNode())) return tnc;
		return null;
	}

	private NavigatorTreeNodeContainer findContainer(NavigatorObject navigatorObject)
	{
		if (tree==null || navigatorObject==null) return null;
		for(NavigatorTreeNodeContainer tnc=tree.getRoot();tnc!=null;tnc=tnc.getNextNodeAll())
		{
			NavigatorTreeNode tn=tnc.getTreeNode();
			if (tn!=null && tn.isNavigatorObject() && navigatorObject.equals(tn.getNavigatorObject())) return tnc;
		}
		return null;
	}

	private NavigatorTreeNodeContainer findFolder(int nodeUniqueId)
	{
		for(NavigatorTreeNodeContainer tnc=tree.getTopNode();tnc!=null;tnc=tnc.getNextNodeAll())
		{
			NavigatorTreeNode tn=tnc.getTreeNode();
			if (tn!=null && !tn.isNavigatorObject() && tn.getNodeUniqueId()==nodeUniqueId) return tnc;
		}
		return tree.getTopNode();
	}

	/**
	 * Files the object in its folder, the top folder when its folder is unknown.
	 */
	public void addNavigatorObject(NavigatorObject navigatorObject)
	{
		if (tree==null || navigatorObject==null || findContainer(navigatorObject)!=null) return;
		NavigatorTreeNode node=new NavigatorTreeNode(tree,navigatorObject);
		tree.getNodes().add(node);
		NavigatorTreeNodeContainer folder=findFolder(navigatorObject.getParentFolderId());
		folder.add(new NavigatorTreeNodeContainer(node,false));
		folder.sortChildren();
		treeModel.nodeStructureChanged(folder);
	}

	public void removeNavigatorObject(NavigatorObject navigatorObject)
	{
		NavigatorTreeNodeContainer tnc=findContainer(navigatorObject);
		if (tnc==null) return;
		NavigatorTreeNodeContainer folder=tnc.getParentContainer();
		tnc.removeFromParent();
		tree.getNodes().remove(tnc.getTreeNode());
		if (folder!=null) treeModel.nodeStructureChanged(folder);
	}

	/**
	 * Shows the object again, as its name or place in the order may have changed.
	 */
	public void updateNavigatorObject(NavigatorObject navigatorObject)
	{
		NavigatorTreeNodeContainer tnc=findContainer(navigatorObject);
		if (tnc==null) return;
		tnc.getTreeNode().setNavigatorObject(navigatorObject);
		sortSiblings(navigatorObject);
	}

	public void sortSiblings(NavigatorObject navigatorObject)
	{
		NavigatorTreeNodeContainer tnc=findContainer(navigatorObject);
		if (tnc==null || tnc.getParentContainer()==null) return;
		TreePath selected=getSelectionPath();
		tnc.getParentContainer().sortChildren();
		treeModel.nodeStructureChanged(tnc.getParentContainer());
		if (selected!=null) setSelectionPath(selected);
	}

	public void expandAll()
	{
		for(int r=0;r<getRowCount();r++) expandRow(r);
	}

	public void collapseAll()
	{
		for(int r=getRowCount()-1;r>=0;r--) collapseRow(r);
		if (tree!=null) expandPath(new TreePath(tree.getTopNode().getPath()));
	}

	/**
	 * Opens the folders down the tree for as long as each holds a single folder.
	 */
	public void openSingleNodePath()
	{
		if (tree==null) return;
		NavigatorTreeNodeContainer tnc=tree.getTopNode();
		while (tnc!=null)
		{
			expandPath(new TreePath(tnc.getPath()));
			if (tnc.getChildCount()!=1) break;
			NavigatorTreeNodeContainer child=tnc.getChildren().elementAt(0);
			if (child.getTreeNode().isNavigatorObject()) break;
			tnc=child;
		}
	}

	/**
	 * Moves a node into another folder, objects taking that folder as theirs.
	 */
	public boolean moveNode(NavigatorTreeNodeContainer tnc, NavigatorTreeNodeContainer folder)
	{
		if (!parent.askPermissionToModifyNavigator()) return false;
		NavigatorTreeNodeContainer oldFolder=tnc.getParentContainer();
		tnc.removeFromParent();
		folder.add(tnc);
		if (tnc.getTreeNode().isNavigatorObject())
			tnc.getTreeNode().getNavigatorObject().setParentFolderId(folder.getTreeNode().getNodeUniqueId());
		folder.sortChildren();
		if (oldFolder!=null) treeModel.nodeStructureChanged(oldFolder);
		treeModel.nodeStructureChanged(folder);
		setSelectedNode(tnc);
		fireTreeChanged(tnc.getTreeNode());
		return true;
	}

	private String askName(String title, String value)
	{
		Object name=JOptionPane.showInputDialog(this,application.getLocalName("Name"),application.getLocalName(title),
				JOptionPane.QUESTION_MESSAGE,(Icon)null,null,value);
		if (name==null || name.toString().trim().length()==0) return null;
		return name.toString().trim();
	}

	private void addFolder()
	{
		NavigatorTreeNodeContainer folder=getSelectedTreeNodeContainer();
		if (folder==null || folder.getTreeNode().isNavigatorObject()) return;
		String name=askName("New folder","");
		if (name==null || !parent.askPermissionToModifyNavigator()) return;
		int id=tree.getNodeUniqueIdHighWater()+1;
		tree.setNodeUniqueIdHighWater(id);
		NavigatorTreeNode node=new NavigatorTreeNode(tree,id);
		node.setNodeDescription(name);
		tree.getNodes().add(node);
		NavigatorTreeNodeContainer tnc=new NavigatorTreeNodeContainer(node,true);
		folder.add(tnc);
		folder.sortChildren();
		treeModel.nodeStructureChanged(folder);
		setSelectedNode(tnc);
		fireTreeChanged(node);
	}

	private void renameFolder()
	{
		NavigatorTreeNodeContainer tnc=getSelectedTreeNodeContainer();
		if (tnc==null || tnc.getTreeNode().isNavigatorObject()) return;
		String name=askName("Rename folder",tnc.getTreeNode().getNodeDescription());
		if (name==null || !parent.askPermissionToModifyNavigator()) return;
		tnc.getTreeNode().setNodeDescription(name);
		if (tnc.getParentContainer()!=null)
		{
			tnc.getParentContainer().sortChildren();
			treeModel.nodeStructureChanged(tnc.getParentContainer());
		}
		setSelectedNode(tnc);
		fireTreeChanged(tnc.getTreeNode());
	}

	/**
	 * Deletes the empty folder, or the object through the parent, chosen.
	 */
	private void deleteSelected()
	{
		NavigatorTreeNodeContainer tnc=getSelectedTreeNodeContainer();
		if (tnc==null || tnc==tree.getTopNode()) return;
		NavigatorTreeNodeContainer folder=tnc.getParentContainer();
		NavigatorTreeNode node=tnc.getTreeNode();
		if (node.isNavigatorObject())
		{
			if (!parent.deleteNavigatorObject(node.getNavigatorObject())) return;
		}
		else
		{
			if (tnc.getChildCount()>0 || !parent.askPermissionToModifyNavigator()) return;
		}
		tnc.removeFromParent();
		tree.getNodes().remove(node);
		treeModel.nodeStructureChanged(folder);
		setSelectedNode(folder);
		fireTreeChanged(node);
	}

	/**
	 * Asks the parent for a new object with the id the user gives, in the folder chosen.
	 */
	private void addObject()
	{
		NavigatorTreeNodeContainer folder=getSelectedTreeNodeContainer();
		if (folder==null || folder.getTreeNode().isNavigatorObject()) return;
		String id=askName(application.getLocalName("New")+" "+parent.getNameForObject(),"");
		if (id==null || !parent.canAddNavigatorObject(id)) return;
		NavigatorObject navigatorObject=parent.addNavigatorObject(id,folder.getTreeNode().getNodeUniqueId());
		if (navigatorObject==null) return;
		navigatorObject.setParentFolderId(folder.getTreeNode().getNodeUniqueId());
		addNavigatorObject(navigatorObject);
		setNavigatorObjectSelected(navigatorObject);
		fireTreeChanged(findContainer(navigatorObject).getTreeNode());
	}
}
