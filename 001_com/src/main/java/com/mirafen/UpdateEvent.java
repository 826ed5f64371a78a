package com.mirafen;

import java.util.EventObject;

/**
 * Sent when the view has repainted what changed. The source is the view.
 */
public class UpdateEvent extends EventObject
{
	public UpdateEvent(Object source)
	{
		super(source);
	}
}
