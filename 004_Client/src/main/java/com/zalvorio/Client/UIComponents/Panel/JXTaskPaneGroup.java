package com.zalvorio.Client.UIComponents.Panel;

import java.awt.Component;
import java.awt.Cursor;

import org.jdesktop.swingx.JXTaskPane;

/**
 * A group of actions in a module's task pane, which shows a wait cursor while the action chosen
 * in it is at work. Groups are kept as keys of sorted maps: each group is its own key, and groups
 * sort in the order they were made, which is the order they are added to the task pane.
 */
public class JXTaskPaneGroup extends JXTaskPane implements Comparable<JXTaskPaneGroup>
{
	private static long created;
	private final long order=++created;

	public JXTaskPaneGroup()
	{
		super();
	}

	public JXTaskPaneGroup(String title)
	{
		setTitle(title);
	}

	public int compareTo(JXTaskPaneGroup group)
	{
		return Long.compare(order, group.order);
	}

	public void setExpanded(boolean expanded)
	{
		setCollapsed(!expanded);
	}

	public void setWaitCursor(boolean wait)
	{
		Cursor cursor=wait ? Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) : Cursor.getDefaultCursor();
		setCursor(cursor);
		for(Component c : getContentPane().getComponents()) c.setCursor(cursor);
	}
}
