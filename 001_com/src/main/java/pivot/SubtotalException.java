package pivot;

import com.mirafen.CellException;

/**
 * Thrown when the subtotals of a field cannot be set.
 */
public class SubtotalException extends CellException
{
	public static final CellException.EType eGeneric = CellException.eGeneric;
	public static final CellException.EType eNoCustomTotalsAndCalcItems =
			new CellException.EType(PivotResources.class, 0x40000018);
	public static final CellException.EType eNoComplexSummariesAndCalcItems =
			new CellException.EType(PivotResources.class, 0x40000019);
	public static final CellException.EType eTwiceEnteredFieldsAndCalcItems =
			new CellException.EType(PivotResources.class, 0x4000001a);

	public SubtotalException(CellException.EType type)
	{
		super(type);
	}
}
