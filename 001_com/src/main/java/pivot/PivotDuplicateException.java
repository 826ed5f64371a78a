package pivot;

import com.mirafen.CellException;

/**
 * Thrown through the public pivot view when a name given for a field or item is already used.
 */
public class PivotDuplicateException extends CellException
{
	public PivotDuplicateException(CellException.EType type)
	{
		super(type);
	}
}
