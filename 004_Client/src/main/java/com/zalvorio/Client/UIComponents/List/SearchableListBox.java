package com.zalvorio.Client.UIComponents.List;

import com.zalvorio.Client.UIComponents.Find.SearchableList;
import com.zalvorio.ClientServer.Interfaces.Searchable;

import java.util.List;
import java.util.Vector;

import javax.swing.AbstractListModel;
import javax.swing.JComponent;
import javax.swing.JList;

/**
 * A list box over a caller-owned Vector, searched by the find machinery; the model reads the same
 * Vector, so edits to it show after updateForChangesToModel.
 */
public class SearchableListBox extends JList implements SearchableList
{
	private Vector data;
	private VectorListModel model;

	public SearchableListBox(Vector data)
	{
		super();
		setVector(data);
	}

	public void setVector(Vector data)
	{
		this.data=data==null ? new Vector() : data;
		model=new VectorListModel();
		setModel(model);
	}

	public Vector getVector()
	{
		return data;
	}

	public void updateForChangesToModel()
	{
		model.changed();
	}

	public int indexOf(Object o)
	{
		return data.indexOf(o);
	}

	public int getItemCount()
	{
		return data.size();
	}

	public int getSelectedItemCount()
	{
		return getSelectedIndices().length;
	}

	/**
	 * Selects the values that the list holds, the others being ignored, and may scroll to the
	 * first.
	 */
	public void setSelectedValues(List values, boolean shouldScroll)
	{
		clearSelection();
		int first=-1;
		for(Object value : values)
		{
			int i=data.indexOf(value);
			if (i<0) continue;
			addSelectionInterval(i,i);
			if (first<0) first=i;
		}
		if (shouldScroll && first>=0) ensureIndexIsVisible(first);
	}

	public void startSearch()
	{
	}

	/**
	 * Wrapping search: scans from startIndex to the end, then from 0 up to startIndex, so every
	 * item is tried once. Returns -1 with no match.
	 */
	public int search(int startIndex, String searchString, boolean isCaseSensitive, boolean isStartsWith)
	{
		int s=startIndex<0 || startIndex>=data.size() ? 0 : startIndex;
		for(int n=0;n<data.size();n++)
		{
			int r=(s+n)%data.size();
			if (isMatch(data.get(r),searchString,isCaseSensitive,isStartsWith))
			{
				ensureIndexIsVisible(r);
				return r;
			}
		}
		return -1;
	}

	private boolean isMatch(Object o, String searchString, boolean isCaseSensitive, boolean isStartsWith)
	{
		if (o==null) return false;
		if (o instanceof Searchable) return ((Searchable)o).isMatch(searchString,isCaseSensitive,isStartsWith);
		String s=o.toString();
		String ss=searchString;
		if (!isCaseSensitive)
		{
			ss=ss.toUpperCase();
			s=s.toUpperCase();
		}
		return isStartsWith ? s.startsWith(ss) : s.indexOf(ss)>=0;
	}

	public void select(int index)
	{
		setSelectedIndex(index);
		ensureIndexIsVisible(index);
	}

	public void endSearch()
	{
	}

	public boolean isPopup()
	{
		return false;
	}

	public boolean isPopupVisible()
	{
		return false;
	}

	public void setPopupVisible()
	{
	}

	public JComponent getComponent()
	{
		return this;
	}

	private class VectorListModel extends AbstractListModel
	{
		public int getSize()
		{
			return data.size();
		}

		public Object getElementAt(int index)
		{
			return data.get(index);
		}

		public void changed()
		{
			fireContentsChanged(this,0,Math.max(0,data.size()-1));
		}
	}
}
