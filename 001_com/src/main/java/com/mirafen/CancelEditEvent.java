package com.mirafen;

import java.util.EventObject;

/**
 * Sent when editing of a cell is canceled. The source is the view.
 */
public class CancelEditEvent extends EventObject
{
	public CancelEditEvent(Object source)
	{
		super(source);
	}
}
