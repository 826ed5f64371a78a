package com.mirafen.util;

import com.mirafen.CellException;

/**
 * Checked exception identified only by its EType.
 */
public class TypedException extends CellException
{
	public TypedException(CellException.EType type)
	{
		super(type);
	}
}
