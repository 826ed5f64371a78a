package com.mirafen.util;

import com.mirafen.CellException;

/**
 * Thrown when an index is outside the range of the collection it is used on.
 */
public class InvalidIndexException extends CellUtilException
{
	public static final CellException.EType eGeneric = new CellException.EType(LocaleResources.class, 1073741824, (short) 3);

	public InvalidIndexException()
	{
		super(eGeneric);
	}
}
