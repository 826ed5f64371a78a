package pivot;

import com.mirafen.CellException;

/**
 * Thrown when an operation needs a valid pivot range and the range is not.
 */
public class PivotRangeException extends CellException
{
	public static final CellException.EType eInvalidPivotRange =
			new CellException.EType(PivotResources.class, 0x4000002a);

	public PivotRangeException(CellException.EType type)
	{
		super(type);
	}
}
