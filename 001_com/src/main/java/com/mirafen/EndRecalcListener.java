package com.mirafen;

import java.util.EventListener;

/**
 * Told by the spreadsheet view through EndRecalcEvent.
 */
public interface EndRecalcListener extends EventListener
{
	public void endRecalc(EndRecalcEvent event);
}
