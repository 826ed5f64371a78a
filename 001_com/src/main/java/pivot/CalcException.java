package pivot;

import com.mirafen.CellException;

/**
 * Thrown when a cache field cannot be grouped or calculated.
 */
public class CalcException extends CellException
{
	public static final CellException.EType eMustUngroup =
			new CellException.EType(PivotResources.class, 0x40000015);
	public static final CellException.EType eIncrementNotPositive =
			new CellException.EType(PivotResources.class, 0x4000000f);

	public CalcException(CellException.EType type)
	{
		super(type);
	}
}
