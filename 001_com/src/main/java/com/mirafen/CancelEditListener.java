package com.mirafen;

import java.util.EventListener;

/**
 * Told by the spreadsheet view through CancelEditEvent.
 */
public interface CancelEditListener extends EventListener
{
	public void cancelEdit(CancelEditEvent event);
}
