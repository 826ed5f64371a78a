package com.mirafen.util;

import com.mirafen.CellException;

/**
 * Thrown when a calculated pivot item or field is not valid.
 */
public class CalcItemException extends CellUtilException
{
	public static final CellException.EType eGeneric = new CellException.EType(LocaleResources.class, 1073741824, (short) 2);

	/** The name of a calculated item is not valid or is taken. */
	public static final CellException.EType eCalcName = new CellException.EType(LocaleResources.class, 1073741833, (short) 41);

	public CalcItemException()
	{
		super(eGeneric);
	}

	public CalcItemException(CellException.EType type)
	{
		super(type);
	}
}
