package com.mirafen.ss;

import com.mirafen.CellException;

/**
 * Thrown when a formula does not give a range a pivot cache can read its records from.
 */
public class ConsolidationException extends CellException
{
	/** rscInvalidSourceReference */
	public static final CellException.EType eInvalidSourceReference =
			new CellException.EType(SpreadsheetResources.class, 0x40000028);

	public ConsolidationException(CellException.EType type)
	{
		super(type);
	}
}
