package pivot;

import com.mirafen.CellException;

/**
 * Thrown through the public pivot view when the pivot table is not in a state that allows the operation.
 */
public class PivotStateException extends CellException
{
	public PivotStateException(CellException.EType type)
	{
		super(type);
	}
}
