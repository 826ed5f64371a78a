package com.mirafen;

import java.util.EventObject;

/**
 * Sent after the workbook recalculated, telling whether the recalculation was canceled.
 */
public class EndRecalcEvent extends EventObject
{
	private final boolean canceled;

	public EndRecalcEvent(Object source, boolean canceled)
	{
		super(source);
		this.canceled = canceled;
	}

	public boolean isCanceled()
	{
		return canceled;
	}
}
