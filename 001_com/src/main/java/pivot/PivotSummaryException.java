package pivot;

import com.mirafen.CellException;

/**
 * Thrown when a data field summary cannot be set.
 */
public class PivotSummaryException extends CellException
{
	public static final CellException.EType eNoComplexSummariesAndCalcItems =
			new CellException.EType(PivotResources.class, 0x40000019);
	/** The name is not one of the base items offered (rscInvalidItemName). */
	public static final CellException.EType eInvalidBaseItem =
			new CellException.EType(PivotResources.class, 0x4000000d);

	public PivotSummaryException(CellException.EType type)
	{
		super(type);
	}
}
