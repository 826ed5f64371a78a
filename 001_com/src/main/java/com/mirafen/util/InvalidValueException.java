package com.mirafen.util;

import com.mirafen.CellException;

/**
 * A value given to a setting is not one it takes.
 */
public class InvalidValueException extends CellUtilException
{
	public static final CellException.EType eGeneric = new CellException.EType(LocaleResources.class, 1073741824, (short) 2);

	public InvalidValueException()
	{
		super(eGeneric);
	}
}
