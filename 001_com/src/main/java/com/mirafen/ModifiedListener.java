package com.mirafen;

import java.util.EventListener;

/**
 * Told by the spreadsheet view through ModifiedEvent.
 */
public interface ModifiedListener extends EventListener
{
	public void modified(ModifiedEvent event);
}
