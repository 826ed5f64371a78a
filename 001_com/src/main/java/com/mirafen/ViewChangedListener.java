package com.mirafen;

import java.util.EventListener;

/**
 * Told by the spreadsheet view through ViewChangedEvent.
 */
public interface ViewChangedListener extends EventListener
{
	public void viewChanged(ViewChangedEvent event);
}
