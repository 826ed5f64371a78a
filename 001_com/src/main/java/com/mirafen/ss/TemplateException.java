package com.mirafen.ss;

import com.mirafen.CellException;

/**
 * Thrown when the Excel file a book was read from, whose parts it writes back, cannot be read.
 */
public class TemplateException extends CellException
{
	/** rscBadOrMissingExcelTemplate */
	public static final CellException.EType eBadOrMissingExcelTemplate =
			new CellException.EType(SpreadsheetResources.class, 0x4000002a);

	public TemplateException(CellException.EType type, Throwable cause)
	{
		super(type);
		initCause(cause);
	}
}
