package com.mirafen.util;

import com.mirafen.CellException;

/**
 * Thrown when a view cannot carry out an operation, such as splitting where there is no room.
 */
public class ViewException extends OperationException
{
	public ViewException()
	{
	}

	public ViewException(CellException.EType type)
	{
		super(type);
	}
}
