package com.mirafen.util;

import java.util.EventListener;

/**
 * A multicaster of plain event listeners; subclasses deliver each event in notifyListener.
 */
public abstract class ListenerList extends EventMulticaster
{
	public ListenerList()
	{
		super(EventListener.class);
	}

	public void addListener(EventListener listener)
	{
		add(new XC(listener));
	}

	public void removeListener(EventListener listener)
	{
		remove(new XC(listener));
	}
}
