package com.mirafen;

import java.util.EventObject;

/**
 * Sent when the workbook is modified. The source is the view.
 */
public class ModifiedEvent extends EventObject
{
	public ModifiedEvent(Object source)
	{
		super(source);
	}
}
