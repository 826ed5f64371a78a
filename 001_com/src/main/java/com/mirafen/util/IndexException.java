package com.mirafen.util;

import com.mirafen.CellException;

/**
 * Thrown when an index is outside the items it selects from.
 */
public class IndexException extends CellUtilException
{
	public static final CellException.EType eGeneric = new CellException.EType(LocaleResources.class, 1073741824, (short) 3);

	public IndexException()
	{
		super(eGeneric);
	}

	public IndexException(CellException.EType type)
	{
		super(type);
	}
}
