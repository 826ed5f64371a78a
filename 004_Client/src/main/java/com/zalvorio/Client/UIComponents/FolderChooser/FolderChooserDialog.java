package com.zalvorio.Client.UIComponents.FolderChooser;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.Dialogs.StdDialog;
import com.zalvorio.ClientServer.Data.General.Folder;
import com.zalvorio.ClientServer.Interfaces.FolderProvider;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Chooses a folder from those a folder provider gives, the server's for instance: the folders
 * are loaded as they are opened. OK gives the folder chosen as the status's selected object.
 */
public class FolderChooserDialog extends StdDialog implements TreeWillExpandListener, TreeSelectionListener
{
	private FolderProvider provider;
	private DefaultMutableTreeNode root=new DefaultMutableTreeNode();
	private DefaultTreeModel treeModel=new DefaultTreeModel(root,true);
	private JTree tree=new JTree(treeModel);

	public FolderChooserDialog(Frame frame, Application application, FolderProvider provider)
	{
		super(frame,application,application.getLocalName("Choose a folder"),true);
		this.provider=provider;
		try
		{
			setupWindow();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		setAllowExpand(true);
		tree.setRootVisible(false);
		tree.setShowsRootHandles(true);
		tree.addTreeWillExpandListener(this);
		tree.addTreeSelectionListener(this);
		for(Folder folder : provider.getRootFolders()) root.add(createNode(folder));
		treeModel.reload();
		JScrollPane scroller=new JScrollPane(tree);
		scroller.setPreferredSize(new Dimension(350,300));
		getTopPanel().remove(getTabbedPane());
		getTopPanel().add(scroller,BorderLayout.CENTER);
		getOkButton().setEnabled(false);
	}

	private DefaultMutableTreeNode createNode(Folder folder)
	{
		return new DefaultMutableTreeNode(folder,folder.isDirectory());
	}

	/**
	 * Loads the folders in a folder, once.
	 */
	private void loadChildren(DefaultMutableTreeNode node)
	{
		if (!(node.getUserObject() instanceof Folder)) return;
		Folder folder=(Folder)node.getUserObject();
		if (folder.isChildrenLoaded()) return;
		folder.loadChildren(provider);
		node.removeAllChildren();
		for(Folder child : folder.getChildren()) if (child.isDirectory()) node.add(createNode(child));
		treeModel.nodeStructureChanged(node);
	}

	/**
	 * Opens the folders down to the path given, as far as they are found, and chooses the last.
	 */
	public void setInitialPath(String path)
	{
		if (path==null || path.trim().length()==0) return;
		String target=path.trim().replace('\\','/');
		DefaultMutableTreeNode node=root;
		DefaultMutableTreeNode found=null;
		boolean descending=true;
		while (descending)
		{
			descending=false;
			for(int i=0;i<node.getChildCount();i++)
			{
				DefaultMutableTreeNode child=(DefaultMutableTreeNode)node.getChildAt(i);
				String p=((Folder)child.getUserObject()).getPath().replace('\\','/');
				if (!target.equals(p) && !target.startsWith(p.endsWith("/") ? p : p+"/")) continue;
				found=child;
				loadChildren(child);
				node=child;
				descending=!target.equals(p);
				break;
			}
		}
		if (found==null) return;
		TreePath tp=new TreePath(found.getPath());
		tree.setSelectionPath(tp);
		tree.scrollPathToVisible(tp);
	}

	public void treeWillExpand(TreeExpansionEvent e)
	{
		loadChildren((DefaultMutableTreeNode)e.getPath().getLastPathComponent());
	}

	public void treeWillCollapse(TreeExpansionEvent e)
	{
	}

	public void valueChanged(TreeSelectionEvent e)
	{
		getOkButton().setEnabled(tree.getSelectionPath()!=null);
	}

	@Override
	public void closeOK()
	{
		TreePath path=tree.getSelectionPath();
		Object folder=path==null ? null : ((DefaultMutableTreeNode)path.getLastPathComponent()).getUserObject();
		setStatus(new Status(ST_OK,folder));
		dispose();
	}
}
