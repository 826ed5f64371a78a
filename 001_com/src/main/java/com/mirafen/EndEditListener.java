package com.mirafen;

import java.util.EventListener;

/**
 * Told by the spreadsheet view through EndEditEvent.
 */
public interface EndEditListener extends EventListener
{
	public void endEdit(EndEditEvent event);
}
