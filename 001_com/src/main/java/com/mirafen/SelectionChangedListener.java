package com.mirafen;

import java.util.EventListener;

/**
 * Told by the spreadsheet view through SelectionChangedEvent.
 */
public interface SelectionChangedListener extends EventListener
{
	public void selectionChanged(SelectionChangedEvent event);
}
