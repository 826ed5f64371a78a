package pivot;

import com.mirafen.CellException;

/**
 * Thrown when an operation on the fields of an area fails.
 */
public class FieldOperationException extends CellException
{
	public static final CellException.EType eGeneric = CellException.eGeneric;

	public FieldOperationException(CellException.EType type)
	{
		super(type);
	}
}
