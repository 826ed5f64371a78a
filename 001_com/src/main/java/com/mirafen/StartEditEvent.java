package com.mirafen;

import com.mirafen.util.CharBuffer;

import java.util.EventObject;

/**
 * Sent when editing of a cell starts; a listener that sets it canceled keeps the cell from
 * being edited.
 */
public class StartEditEvent extends EventObject
{
	private final CharBuffer text;
	private boolean canceled;

	public StartEditEvent(Object source, CharBuffer text)
	{
		super(source);
		this.text = text;
	}

	/**
	 * The text of the cell being edited.
	 */
	public String getEditString()
	{
		return (text != null) ? text.toString() : "";
	}

	public boolean isCanceled()
	{
		return canceled;
	}

	public void setCanceled(boolean canceled)
	{
		this.canceled = canceled;
	}
}
