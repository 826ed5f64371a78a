package com.zalvorio.Client.UIComponents.ComboBox.TreeComboBox;

import com.zalvorio.Client.UIComponents.Find.SearchableList;
import com.zalvorio.ClientServer.Interfaces.Searchable;

import java.awt.Dimension;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.plaf.basic.BasicComboPopup;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A combo box over the rows of a tree, as its model gives them; it may be searched, and its
 * popup may be wider than the box.
 */
public class JTreeComboBox extends JComboBox implements SearchableList, PopupMenuListener
{
	private JTree tree;
	private boolean widePopup=false;
	private int popupWidth=0;

	public JTreeComboBox(JTree tree)
	{
		this.tree=tree;
		addPopupMenuListener(this);
	}

	public JTree getTree()
	{
		return tree;
	}

	public void setTree(JTree tree)
	{
		this.tree=tree;
	}

	public void setWidePopup(boolean widePopup)
	{
		this.widePopup=widePopup;
	}

	public void setPopupWidth(int popupWidth)
	{
		this.popupWidth=popupWidth;
	}

	private BasicComboPopup getComboPopup()
	{
		for(int i=0;i<getUI().getAccessibleChildrenCount(this);i++)
		{
			Object child=getUI().getAccessibleChild(this,i);
			if (child instanceof BasicComboPopup) return (BasicComboPopup)child;
		}
		return null;
	}

	/**
	 * Shows the row of the node in the popup's list, without choosing it.
	 */
	public void highlightRow(DefaultMutableTreeNode node)
	{
		BasicComboPopup popup=getComboPopup();
		if (popup==null) return;
		for(int i=0;i<getItemCount();i++)
		{
			if (getItemAt(i)!=node) continue;
			JList list=popup.getList();
			list.setSelectedIndex(i);
			list.ensureIndexIsVisible(i);
			return;
		}
	}

	public void popupMenuWillBecomeVisible(PopupMenuEvent e)
	{
		if (!widePopup) return;
		BasicComboPopup popup=getComboPopup();
		if (popup==null || popup.getComponentCount()==0 || !(popup.getComponent(0) instanceof JScrollPane)) return;
		JScrollPane scroller=(JScrollPane)popup.getComponent(0);
		Dimension size=scroller.getPreferredSize();
		size.width=Math.max(popupWidth,getWidth());
		scroller.setPreferredSize(size);
		scroller.setMaximumSize(size);
	}

	public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
	{
	}

	public void popupMenuCanceled(PopupMenuEvent e)
	{
	}

	public void startSearch()
	{
		setPopupVisible();
	}

	/**
	 * Wrapping search over the items, from startIndex to the end and then from the start.
	 */
	public int search(int startIndex, String searchString, boolean isCaseSensitive, boolean isStartsWith)
	{
		int n=getItemCount();
		int s=startIndex<0 || startIndex>=n ? 0 : startIndex;
		for(int k=0;k<n;k++)
		{
			int r=(s+k)%n;
			Object o=getItemAt(r);
			if (!isMatch(o,searchString,isCaseSensitive,isStartsWith)) continue;
			if (o instanceof DefaultMutableTreeNode) highlightRow((DefaultMutableTreeNode)o);
			return r;
		}
		return -1;
	}

	private boolean isMatch(Object o, String searchString, boolean isCaseSensitive, boolean isStartsWith)
	{
		if (o==null) return false;
		Object user=o instanceof DefaultMutableTreeNode ? ((DefaultMutableTreeNode)o).getUserObject() : o;
		if (user instanceof Searchable) return ((Searchable)user).isMatch(searchString,isCaseSensitive,isStartsWith);
		String s=o.toString();
		String ss=searchString;
		if (!isCaseSensitive)
		{
			s=s.toUpperCase();
			ss=ss.toUpperCase();
		}
		return isStartsWith ? s.startsWith(ss) : s.indexOf(ss)>=0;
	}

	public void select(int index)
	{
		setSelectedIndex(index);
		if (isPopupVisible()) setPopupVisible(false);
	}

	public void endSearch()
	{
	}

	public int getSelectedItemCount()
	{
		return getSelectedIndex()>=0 ? 1 : 0;
	}

	public boolean isPopup()
	{
		return true;
	}

	public void setPopupVisible()
	{
		if (!isPopupVisible()) setPopupVisible(true);
	}

	public JComponent getComponent()
	{
		return this;
	}
}
