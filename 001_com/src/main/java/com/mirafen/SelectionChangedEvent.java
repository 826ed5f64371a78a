package com.mirafen;

import java.util.EventObject;

/**
 * Sent when the selection changes. The source is the view.
 */
public class SelectionChangedEvent extends EventObject
{
	public SelectionChangedEvent(Object source)
	{
		super(source);
	}
}
