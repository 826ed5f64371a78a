package com.mirafen.util;

import com.mirafen.CellException;

/**
 * Thrown by an operation that this kind of object does not provide.
 */
public class NotImplementedException extends CellRuntimeException
{
	public static final CellException.EType eGeneric = new CellException.EType(LocaleResources.class, 1073741879, (short) 56);

	public NotImplementedException()
	{
		super(eGeneric);
	}
}
