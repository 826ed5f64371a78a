package com.mirafen.util;

import com.mirafen.CellException;

/**
 * Thrown when a sheet index is outside the workbook's sheets.
 */
public class SheetIndexException extends CellUtilException
{
	public static final CellException.EType eGeneric = new CellException.EType(LocaleResources.class, 1073741824, (short) 3);

	public SheetIndexException()
	{
		super(eGeneric);
	}

	public SheetIndexException(CellException.EType type)
	{
		super(type);
	}
}
