package com.mirafen.util;

import com.mirafen.CellException;

/**
 * Thrown when a range of sheets is empty or outside the workbook.
 */
public class InvalidSheetRangeException extends CellUtilException
{
	public static final CellException.EType eGeneric = new CellException.EType(LocaleResources.class, 1073741853, (short) 3);

	public InvalidSheetRangeException()
	{
		super(eGeneric);
	}

	public InvalidSheetRangeException(CellException.EType type)
	{
		super(type);
	}
}
