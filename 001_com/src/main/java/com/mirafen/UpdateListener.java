package com.mirafen;

import java.util.EventListener;

/**
 * Told by the spreadsheet view through UpdateEvent.
 */
public interface UpdateListener extends EventListener
{
	public void update(UpdateEvent event);
}
