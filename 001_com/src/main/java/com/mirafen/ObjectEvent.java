package com.mirafen;

import java.util.EventObject;

/**
 * Sent about a graphical object in the view.
 */
public class ObjectEvent extends EventObject
{
	private final Object object;

	public ObjectEvent(Object source, Object object)
	{
		super(source);
		this.object = object;
	}

	public Object getObject()
	{
		return object;
	}
}
