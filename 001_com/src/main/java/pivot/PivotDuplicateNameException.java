package pivot;

import com.mirafen.CellException;

/**
 * Thrown when a field name given through the public view is already used.
 */
public class PivotDuplicateNameException extends CellException
{
	public static final CellException.EType eDuplicateFieldName =
			new CellException.EType(PivotResources.class, 0x4000000a);

	public PivotDuplicateNameException(CellException.EType type)
	{
		super(type);
	}
}
