package com.mirafen;

import java.util.EventListener;

/**
 * Told by the spreadsheet view through StartEditEvent.
 */
public interface StartEditListener extends EventListener
{
	public void startEdit(StartEditEvent event);
}
