package com.mirafen.util;

import java.util.EventListener;

/**
 * A listener registered with one source at a time: setting another source moves the registration
 * there. A source is an EventMulticaster.Source (it hands out its list of listeners).
 */
public class ListenerEntry extends ListenerBase
{
	private Object source;

	public ListenerEntry(EventListener listener)
	{
		super(listener);
	}

	public ListenerEntry(EventListener listener, Object source)
	{
		super(listener);
		setSource(source);
	}

	public Object getSource()
	{
		return source;
	}

	public boolean hasSource()
	{
		return source != null;
	}

	/** Listens to source from now on (and no longer to the previous one); null for none. */
	public void setSource(Object newSource)
	{
		if (newSource == source)
			return;
		if (source != null)
			((EventMulticaster.Source) source).getListenerList().remove(this);
		source = newSource;
		if (source != null)
			((EventMulticaster.Source) source).getListenerList().add(this);
	}

	/** Listens to the copy (in the pass of context) of the source other listens to. */
	public void copy(ListenerEntry other, CopyContext context)
	{
		setSource(ArrayUtil.getDstCopy(other.source, context));
	}

	@Override
	public void dispose()
	{
		setSource(null);
	}
}
