package com.zalvorio.Client.UIComponents.Tree;

import java.util.Vector;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;

/**
 * The listener side of a tree model whose nodes a subclass works out: reload tells the trees
 * that the whole structure under the root has changed.
 */
public abstract class AbstractTreeModel implements TreeModel
{
	private Vector<TreeModelListener> listeners=new Vector<TreeModelListener>();

	public void addTreeModelListener(TreeModelListener listener)
	{
		listeners.add(listener);
	}

	public void removeTreeModelListener(TreeModelListener listener)
	{
		listeners.remove(listener);
	}

	public void reload()
	{
		Object root=getRoot();
		if (root==null) return;
		TreeModelEvent e=new TreeModelEvent(this,new Object[]{root});
		for(TreeModelListener l : new Vector<TreeModelListener>(listeners)) l.treeStructureChanged(e);
	}
}
