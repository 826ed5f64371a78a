package pivot;

import com.mirafen.CellException;

/**
 * Thrown when a field is not available for an operation.
 */
public class PivotFieldException extends CellException
{
	public static final CellException.EType eDataFieldNotAvailable =
			new CellException.EType(PivotResources.class, 0x40000009);

	public PivotFieldException(CellException.EType type)
	{
		super(type);
	}
}
