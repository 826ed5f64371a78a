package com.mirafen.util;

import com.mirafen.CellException;

/**
 * Thrown when an operation cannot be carried out in the current state.
 */
public class OperationException extends CellUtilException
{
	public static final CellException.EType eGeneric = new CellException.EType(LocaleResources.class, 1073741830, (short) 35);

	public OperationException()
	{
		super(eGeneric);
	}

	public OperationException(CellException.EType type)
	{
		super(type);
	}
}
