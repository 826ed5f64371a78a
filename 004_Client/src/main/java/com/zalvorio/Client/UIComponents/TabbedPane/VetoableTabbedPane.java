package com.zalvorio.Client.UIComponents.TabbedPane;

import java.beans.PropertyVetoException;

import javax.swing.JTabbedPane;

/**
 * A tabbed pane whose vetoable change listeners are asked before another tab is chosen: one that
 * throws a veto, or turns off the tab change, keeps the tab shown.
 */
public class VetoableTabbedPane extends JTabbedPane
{
	private boolean allowTabChange=true;

	public void setAllowTabChange(boolean allowTabChange)
	{
		this.allowTabChange=allowTabChange;
	}

	public boolean isAllowTabChange()
	{
		return allowTabChange;
	}

	@Override
	public void setSelectedIndex(int index)
	{
		int current=getSelectedIndex();
		if (index!=current && current>=0)
		{
			allowTabChange=true;
			try
			{
				fireVetoableChange("selectedIndex",current,index);
			}
			catch (PropertyVetoException ex)
			{
				allowTabChange=false;
			}
			if (!allowTabChange) return;
		}
		super.setSelectedIndex(index);
	}
}
