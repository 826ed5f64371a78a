package com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewPanels;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

/**
 * The combo box model of a tree combo: its items are the rows the tree shows.
 */
public class ViewTreeComboBoxModel extends AbstractListModel implements ComboBoxModel
{
	private JTree tree;
	private Object selectedItem;

	public ViewTreeComboBoxModel(JTree tree)
	{
		this.tree = tree;
	}

	public int getSize()
	{
		return tree.getRowCount();
	}

	public Object getElementAt(int index)
	{
		TreePath path = tree.getPathForRow(index);
		return (path == null) ? null : path.getLastPathComponent();
	}

	public Object getSelectedItem()
	{
		return selectedItem;
	}

	public void setSelectedItem(Object item)
	{
		if (selectedItem == null ? item == null : selectedItem.equals(item))
			return;
		selectedItem = item;
		fireContentsChanged(this, -1, -1);
	}
}
