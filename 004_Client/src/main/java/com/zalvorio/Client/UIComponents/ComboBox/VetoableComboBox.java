/*
 * Combo box that asks registered listeners before each change made through setSelectedItem, and
 * can report a widened size so its popup can be wider than the box. Listeners are asked in
 * registration order, and the first refusal cancels the change. doLayout and getSize share the
 * layingOut flag: during layout the true size is used, while outside it the width is raised to
 * popupWidth when widePopup is set.
 */
package com.zalvorio.Client.UIComponents.ComboBox;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.JComboBox;

/**
 * A combo box whose selection changes can be vetoed by AllowChangeSelectionListeners.
 */
public class VetoableComboBox extends JComboBox
{
	private Vector<AllowChangeSelectionListener> allowChangeSelectionListeners = new Vector<AllowChangeSelectionListener>();

	/**
	 * Minimum width reported by getSize while widePopup is on; the default 0 leaves the width
	 * unchanged.
	 */
	private int popupWidth = 0;
	private boolean layingOut = false;
	private boolean widePopup = false;

	private String id = " ";

	public VetoableComboBox(Vector v)
	{
		super(v);
	}

	public VetoableComboBox()
	{
		super();
	}

	public void setSelectedItem(Object o)
	{
		if(fireAllowChangeSelectionListeners() == false)
		{
			return;
		}
		super.setSelectedItem(o);
	}

	public void addAllowChangeSelectionListener(AllowChangeSelectionListener list)
	{
		allowChangeSelectionListeners.add(list);
	}

	public void removeAllowChangeSelectionListener(AllowChangeSelectionListener list)
	{
		allowChangeSelectionListeners.remove(list);
	}

	private boolean fireAllowChangeSelectionListeners()
	{
		// All listeners receive the same event; with no listeners registered, the change is
		// allowed.
		ActionEvent event = new ActionEvent(this, 0, "comboSelectionChange");
		for(AllowChangeSelectionListener list : allowChangeSelectionListeners)
		{
			if(list.canChangeSelection(event) == false)
			{
				return false;
			}
		}
		return true;
	}

	public void doLayout()
	{
		try
		{
			layingOut = true;
			super.doLayout();
		}
		finally
		{
			// Cleared in finally, so an exception during layout cannot leave getSize reporting the
			// true size for good.
			layingOut = false;
		}
	}

	/**
	 * Outside of layout, reports at least the popup width so a wide popup can be shown.
	 */
	public Dimension getSize()
	{
		Dimension dim = super.getSize();
		if(layingOut == false && isWidePopup() == true)
		{
			// Example: an actual width of 120 with popupWidth 300 reports 300, while an actual
			// width of 350 stays 350; the height is never changed.
			int w = Math.max(dim.width, popupWidth);
			int h = dim.height;
			return new Dimension(w, h);
		}
		return dim;
	}

	public void setPopupWidth(int popupWidth)
	{
		this.popupWidth = popupWidth;
	}

	public boolean isWidePopup()
	{
		return widePopup;
	}

	public void setWidePopup(boolean widePopup)
	{
		this.widePopup = widePopup;
	}

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}
}
