package com.mirafen.util;

import com.mirafen.CellException;

/**
 * Thrown when a property is given a value it does not accept.
 */
public class PropertyException extends CellUtilException
{
	public static final CellException.EType eGeneric = new CellException.EType(LocaleResources.class, 1073741824, (short) 2);

	public PropertyException()
	{
		super(eGeneric);
	}

	public PropertyException(CellException.EType type)
	{
		super(type);
	}
}
