package com.mirafen.util;

import java.util.EventListener;

/**
 * A listener registered with an EventMulticaster; entries are equal when they hold the same
 * listener.
 */
public class XC
{
	private final EventListener listener;

	public XC(EventListener listener)
	{
		this.listener = listener;
	}

	public EventListener getListener()
	{
		return listener;
	}

	@Override
	public boolean equals(Object o)
	{
		return (o instanceof XC) && ((XC) o).listener == listener;
	}

	@Override
	public int hashCode()
	{
		return System.identityHashCode(listener);
	}
}
