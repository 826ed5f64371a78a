package com.mirafen.util;

import com.mirafen.CellException;

/**
 * Thrown by an operation that the object it is called on does not support.
 */
public class NotSupportedException extends CellRuntimeException
{
	public static final CellException.EType eGeneric = new CellException.EType(LocaleResources.class, 1073741879, (short) 56);

	public NotSupportedException()
	{
		super(eGeneric);
	}
}
