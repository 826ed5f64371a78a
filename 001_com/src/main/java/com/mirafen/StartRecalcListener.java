package com.mirafen;

import java.util.EventListener;

/**
 * Told by the spreadsheet view through StartRecalcEvent.
 */
public interface StartRecalcListener extends EventListener
{
	public void startRecalc(StartRecalcEvent event);
}
