package com.mirafen.util;

import java.util.EventListener;

/**
 * A listener's registration with the list of listeners of an event source; dispose ends it.
 */
public abstract class ListenerBase extends XC
{
	protected ListenerBase(EventListener listener)
	{
		super(listener);
	}

	/** Leaves the source's list of listeners. */
	public abstract void dispose();
}
