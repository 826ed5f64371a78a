package com.mirafen;

import com.mirafen.util.CharBuffer;

import java.util.EventObject;

/**
 * Sent when an entry breaks a cell's validation rule. A listener may change the action the view
 * takes (the rule's own action to begin with) and the message shown.
 */
public class ValidationFailedEvent extends EventObject
{
	private final CharBuffer message;
	private final int sheet;
	private final int row;
	private final int col;
	private final CharBuffer entry;
	private short action;

	public ValidationFailedEvent(Object source, CharBuffer message, int sheet, int row, int col, CharBuffer entry,
			short action)
	{
		super(source);
		this.message = message;
		this.sheet = sheet;
		this.row = row;
		this.col = col;
		this.entry = entry;
		this.action = action;
	}

	public String getMessage()
	{
		return (message != null) ? message.toString() : "";
	}

	public String getEntry()
	{
		return (entry != null) ? entry.toString() : "";
	}

	public int getSheet()
	{
		return sheet;
	}

	public int getRow()
	{
		return row;
	}

	public int getCol()
	{
		return col;
	}

	public short getAction()
	{
		return action;
	}

	public void setAction(short action)
	{
		this.action = action;
	}
}
