package com.mirafen;

import java.util.EventObject;

/**
 * Sent before the workbook recalculates. The source is the view.
 */
public class StartRecalcEvent extends EventObject
{
	public StartRecalcEvent(Object source)
	{
		super(source);
	}
}
