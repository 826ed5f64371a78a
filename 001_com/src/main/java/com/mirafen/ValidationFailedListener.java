package com.mirafen;

import java.util.EventListener;

/**
 * Told by the spreadsheet view through ValidationFailedEvent.
 */
public interface ValidationFailedListener extends EventListener
{
	public void validationFailed(ValidationFailedEvent event);
}
