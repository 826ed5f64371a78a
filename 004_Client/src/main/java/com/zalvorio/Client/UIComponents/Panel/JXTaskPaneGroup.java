package com.zalvorio.Client.UIComponents.Panel;

import java.awt.Component;
import java.awt.Cursor;

import org.jdesktop.swingx.JXTaskPane;

/**
 * A group of actions in a module's task pane, which shows a wait cursor while the action chosen
 * in it is at work.
 */
public class JXTaskPaneGroup extends JXTaskPane
{
	public JXTaskPaneGroup()
	{
		super();
	}

	public JXTaskPaneGroup(String title)
	{
		setTitle(title);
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
