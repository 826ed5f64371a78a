package pivot;

import com.mirafen.CellException;

/**
 * Thrown when the number of page fields per column or row (the page wrap count) is not a valid
 * count.
 */
public class PageWrapException extends CellException
{
	/** rscPageWrapCountInvalid */
	public static final CellException.EType eInvalidCount =
			new CellException.EType(PivotResources.class, 0x40000012);

	public PageWrapException(CellException.EType type)
	{
		super(type);
	}
}
