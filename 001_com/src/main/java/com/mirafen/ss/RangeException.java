package com.mirafen.ss;

import com.mirafen.CellException;
import com.mirafen.util.LocaleResources;

/** An operation that the range it is given does not allow. */
public class RangeException extends CellException
{
	/** The range is not valid for the operation. */
	public static final CellException.EType eGeneric = new CellException.EType(LocaleResources.class, 1073741836, (short) 2);

	/** The operation works on one area only. */
	public static final CellException.EType eOnlyOneArea = new CellException.EType(LocaleResources.class, 1073741848, (short) 14);

	/** The operation works on one cell only. */
	public static final CellException.EType eOnlyOneCell = new CellException.EType(LocaleResources.class, 1073741869, (short) 35);

	/** The operation cannot work on several selected sheets. */
	public static final CellException.EType eNoMultipleSheets = new CellException.EType(LocaleResources.class, 1073741873, (short) 39);

	/** The last visible sheet cannot be deleted or hidden. */
	public static final CellException.EType eLastSheet = new CellException.EType(LocaleResources.class, 1073741889, (short) 55);

	/** The range does not fit the pivot range (crosses its boundary or overlaps another). */
	public static final CellException.EType eInvalidPivotRange = new CellException.EType(LocaleResources.class, 1073741935, (short) 101);

	public RangeException()
	{
		super(eGeneric);
	}

	public RangeException(CellException.EType type)
	{
		super(type);
	}
}
