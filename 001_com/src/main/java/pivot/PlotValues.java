package pivot;

import com.mirafen.CellException;

/**
 * Thrown when laying a pivot table out would write over cells that hold values, or over another
 * pivot table (unless the overwrite check is suppressed, PivotRangeImpl.suppressOverwriteCheck).
 */
public class PlotValues extends CellException
{
	/** rscNotOverwritingValues */
	public static final CellException.EType eNotOverwritingValues =
			new CellException.EType(PivotResources.class, 0x40000033);
	/** rscPivotRangesOverlap */
	public static final CellException.EType ePivotRangesOverlap =
			new CellException.EType(PivotResources.class, 0x40000032);

	public PlotValues(CellException.EType type)
	{
		super(type);
	}
}
