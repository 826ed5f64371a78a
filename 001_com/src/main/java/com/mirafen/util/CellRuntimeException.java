package com.mirafen.util;

import com.mirafen.CellException;

/**
 * Unchecked engine exception; it carries an EType like CellException does.
 */
public class CellRuntimeException extends RuntimeException
{
	private final CellException.EType type;

	public CellRuntimeException(CellException.EType type)
	{
		this.type = type != null ? type : CellException.eGeneric;
	}

	public CellException.EType getType()
	{
		return type;
	}

	public short getErrorCode()
	{
		return type.getErrorCode();
	}

	@Override
	public String getMessage()
	{
		String text = type.getMessage();
		return text != null ? text : getClass().getName() + " (error " + type.getErrorCode() + ")";
	}
}
