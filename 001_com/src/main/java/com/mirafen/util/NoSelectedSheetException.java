package com.mirafen.util;

import com.mirafen.CellException;

/**
 * Thrown when an operation needs a selected sheet and none is selected.
 */
public class NoSelectedSheetException extends CellRuntimeException
{
	public static final CellException.EType eGeneric = new CellException.EType(LocaleResources.class, 1073741828, (short) 35);

	public NoSelectedSheetException(Throwable cause)
	{
		super(eGeneric);
		if (cause != null)
		{
			initCause(cause);
		}
	}
}
