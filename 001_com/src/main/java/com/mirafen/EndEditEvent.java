package com.mirafen;

import com.mirafen.util.CharBuffer;

import java.util.EventObject;

/**
 * Sent when editing of a cell ends; a listener that sets it canceled discards the entry.
 */
public class EndEditEvent extends EventObject
{
	private final CharBuffer text;
	private boolean canceled;

	public EndEditEvent(Object source, CharBuffer text)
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
