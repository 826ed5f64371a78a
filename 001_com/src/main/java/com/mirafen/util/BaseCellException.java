package com.mirafen.util;

import com.mirafen.CellException;

/**
 * Checked engine exception used where no more specific type applies.
 */
public class BaseCellException extends CellException
{
	public static final CellException.EType eGeneric = new CellException.EType(LocaleResources.class, 1073741830, (short) 2);

	public BaseCellException()
	{
		this(eGeneric);
	}

	public BaseCellException(CellException.EType type)
	{
		super(type);
	}
}
