/*
 * Swing combo box driven by the SearchableList find machinery. Its data vector backs a private
 * list model. search scans items from a start index with wrap-around and highlights a hit in the
 * open popup list, while select commits an index and closes the popup. Items implementing
 * Searchable decide matches themselves; other items are compared by their toString text.
 */
package com.zalvorio.Client.UIComponents.ComboBox;

import com.zalvorio.Client.UIComponents.Find.SearchableList;
import com.zalvorio.ClientServer.Interfaces.Searchable;

import java.awt.Font;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.plaf.basic.BasicComboPopup;

public class SearchableComboBox extends VetoableComboBox implements SearchableList
{
	private ExtDefaultComboBoxModel model;
	private Vector data;

	/**
	 * Both data and the model are built on the same vector, so indexOf, contains and
	 * updateForChangesToModel read the vector the model shows.
	 */
	public SearchableComboBox(Vector data)
	{
		super();
		this.data = data;
		model = new ExtDefaultComboBoxModel(data);
		setModel(model);
		setFont(new Font("SansSerif",Font.PLAIN,11));
	}

	/**
	 * Builds a fresh model on the new vector, keeping data and model paired as the constructor
	 * does.
	 */
	public void setVector(Vector data)
	{
		this.data = data;
		model = new ExtDefaultComboBoxModel(data);
		setModel(model);
	}

	public Vector getVector()
	{
		return data;
	}

	public ExtDefaultComboBoxModel getDefaultModel()
	{
		return model;
	}

	public void updateForChangesToModel()
	{
		if(model == null)
		{
			return;
		}
		// Marks the whole range 0..size-1 as changed so views re-read the vector, for example
		// after items were edited in place.
		model.fireContentsChanged(this, 0, data.size()-1);
	}

	public void startSearch()
	{
		if(isPopupVisible() == false)
		{
			setPopupVisible(true);
		}
	}

	public void select(int index)
	{
		// setSelectedIndex passes through VetoableComboBox.setSelectedItem, so a vetoing listener
		// leaves the selection unchanged; the popup still closes either way.
		setSelectedIndex(index);
		if(isPopupVisible())
		{
			setPopupVisible(false);
		}
	}

	public int search(int startIndex, String searchString, boolean isCaseSensitive, boolean isStartsWith)
	{
		startSearch();

		// A negative start begins at 0, and a start past the end restarts at 0. With 5 items and
		// startIndex 3, rows are tried in the order 3, 4, then 0, 1, 2; if none match, the result
		// is -1.
		int s = startIndex < 0 ? 0 : startIndex;
		if(s >= getItemCount())
		{
			s = 0;
		}

		for(int r = s; r < getItemCount(); r++)
		{
			Object o = getItemAt(r);
			if(isMatch(o, searchString, isCaseSensitive, isStartsWith))
			{
				// Only the popup list's selection moves here; the combo's selected item changes
				// when the caller calls select.
				highlightRow(r);
				return r;
			}
		}

		if(s > 0)
		{
			for(int r = 0; r < s; r++)
			{
				Object o = getItemAt(r);
				if(isMatch(o, searchString, isCaseSensitive, isStartsWith))
				{
					highlightRow(r);
					return r;
				}
			}
		}

		return -1;
	}

	private void highlightRow(int r)
	{
		BasicComboPopup popup = getComboPopup();
		if(popup == null)
		{
			return;
		}
		JList list = popup.getList();
		list.setSelectedIndex(r);
		list.ensureIndexIsVisible(r);
	}

	private boolean isMatch(Object o, String searchString, boolean isCaseSensitive, boolean isStartsWith)
	{
		if(o instanceof Searchable)
		{
			Searchable searchable = (Searchable)o;
			return searchable.isMatch(searchString, isCaseSensitive, isStartsWith);
		}

		// Case-insensitive mode upper-cases both sides, so "ab" matches "CAB" as a substring but
		// not with isStartsWith.
		String s = o.toString();
		String ss = searchString;
		if(isCaseSensitive == false)
		{
			ss = ss.toUpperCase();
			s = s.toUpperCase();
		}

		if((isStartsWith == true && s.startsWith(ss)) || (isStartsWith == false && s.indexOf(ss) >= 0))
		{
			return true;
		}

		return false;
	}

	private BasicComboPopup getComboPopup()
	{
		// If no accessible child of the UI is a BasicComboPopup, this returns null and
		// highlightRow does nothing.
		int n = getUI().getAccessibleChildrenCount(this);
		for(int i = 0; i < n; i++)
		{
			Object component = getUI().getAccessibleChild(this, i);
			if(component instanceof BasicComboPopup)
			{
				return (BasicComboPopup)component;
			}
		}
		return null;
	}

	public int getSelectedItemCount()
	{
		// A combo box holds at most one selection, so the count is 0 or 1.
		return (getSelectedIndex() >= 0) ? 1 : 0;
	}

	public void endSearch()
	{
	}

	public boolean isPopup()
	{
		return true;
	}

	public void setPopupVisible()
	{
		if(isPopupVisible() == false)
		{
			setPopupVisible(true);
		}
	}

	public int indexOf(Object o)
	{
		// Matches by equals against the data vector.
		return data.indexOf(o);
	}

	public JComponent getComponent()
	{
		return this;
	}

	public boolean contains(Object o)
	{
		return data.indexOf(o) >= 0;
	}

	public void setNullOnInvalid(boolean b)
	{
		putClientProperty("nullOnInvalid",Boolean.valueOf(b));
	}

	public boolean isNullOnInvalid()
	{
		Object o = getClientProperty("nullOnInvalid");
		// A missing or non-Boolean property counts as true.
		if(o == null || o instanceof Boolean == false)
		{
			return true;
		}
		return ((Boolean)o).booleanValue();
	}

	/**
	 * Model over the same vector that makes the protected fireContentsChanged public, so
	 * updateForChangesToModel can call it.
	 */
	private class ExtDefaultComboBoxModel extends DefaultComboBoxModel
	{
		private Vector v;

		public ExtDefaultComboBoxModel(Vector v)
		{
			super(v);
			this.v = v;
		}

		public void fireContentsChanged(Object source, int index0, int index1)
		{
			super.fireContentsChanged(source, index0, index1);
		}

		public int indexOf(Object o)
		{
			return v.indexOf(o);
		}
	}
}
