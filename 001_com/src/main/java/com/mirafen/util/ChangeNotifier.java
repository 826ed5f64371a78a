package com.mirafen.util;

import com.mirafen.CellException;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells its ChangeListeners that the source (given to it, or the one it was made for) changed.
 */
public class ChangeNotifier
{
	private final Object source;
	private final List<ChangeListener> listeners = new ArrayList<ChangeListener>();

	public ChangeNotifier(Object source)
	{
		this.source = source;
	}

	public void addListener(ChangeListener listener)
	{
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	public void removeListener(ChangeListener listener)
	{
		listeners.remove(listener);
	}

	/** Tells every listener, in the order they came, that changedSource (or the source) changed. */
	public void changed(Object changedSource) throws CellException
	{
		Object which = changedSource != null ? changedSource : source;
		for (ChangeListener listener : new ArrayList<ChangeListener>(listeners))
			listener.changed(which);
	}
}
