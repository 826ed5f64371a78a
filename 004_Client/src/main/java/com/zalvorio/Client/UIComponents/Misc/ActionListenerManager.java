package com.zalvorio.Client.UIComponents.Misc;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

/**
 * Keeps a list of action listeners and fires action events to them, in the order they were
 * added, on behalf of its source.
 */
public class ActionListenerManager
{
	private Object source;
	private Vector<ActionListener> listeners=new Vector<ActionListener>();

	public ActionListenerManager(Object source)
	{
		this.source=source;
	}

	public void addActionListener(ActionListener listener)
	{
		if (!listeners.contains(listener)) listeners.add(listener);
	}

	public void removeActionListener(ActionListener listener)
	{
		listeners.remove(listener);
	}

	public void removeAllActionListeners()
	{
		listeners.clear();
	}

	public void fireActionListeners()
	{
		fireActionListeners(0,null);
	}

	/**
	 * The listeners are copied first, so a listener may remove itself while it is told.
	 */
	public void fireActionListeners(int id, String command)
	{
		ActionEvent e=new ActionEvent(source,id,command);
		for(ActionListener listener : new Vector<ActionListener>(listeners)) listener.actionPerformed(e);
	}
}
