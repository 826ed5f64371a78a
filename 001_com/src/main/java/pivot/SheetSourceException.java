package pivot;

import com.mirafen.CellException;

/**
 * Thrown when the sheet range a pivot cache is to read its records from is not a valid source.
 */
public class SheetSourceException extends CellException
{
	/** rscInvalidSourceReference */
	public static final CellException.EType eInvalidSourceReference =
			new CellException.EType(PivotResources.class, 0x40000031);

	public SheetSourceException(CellException.EType type)
	{
		super(type);
	}
}
