package pivot;

import com.mirafen.CellException;

/**
 * Thrown through the public pivot view when the pivot table is not in a state that allows the operation.
 */
public class PivotStateException extends CellException
{
	/** The selection holds no pivot field (resource rscMustBeFieldGrid). */
	public static final CellException.EType eMustBeFieldGrid =
			new CellException.EType(PivotResources.class, 0x40000010);
	/** Detail cannot be shown or hidden here (rscCannotShowHideDetail). */
	public static final CellException.EType eCannotShowHideDetail =
			new CellException.EType(PivotResources.class, 0x40000021);
	/** The field cannot move that way (rscCannotReorder). */
	public static final CellException.EType eCannotReorder =
			new CellException.EType(PivotResources.class, 0x40000022);

	public PivotStateException(CellException.EType type)
	{
		super(type);
	}
}
