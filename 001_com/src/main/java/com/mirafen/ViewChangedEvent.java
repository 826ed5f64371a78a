package com.mirafen;

import java.util.EventObject;

/**
 * Sent when the view scrolls, splits or changes sheet. The source is the view.
 */
public class ViewChangedEvent extends EventObject
{
	public ViewChangedEvent(Object source)
	{
		super(source);
	}
}
