package pivot;

import com.mirafen.CellException;

/**
 * Thrown when a field or item name is already used.
 */
public class DuplicateNameException extends CellException
{
	public static final CellException.EType eDuplicateFieldName =
			new CellException.EType(PivotResources.class, 0x4000000a);
	public static final CellException.EType eDuplicateItemName =
			new CellException.EType(PivotResources.class, 0x4000000b);

	public DuplicateNameException(CellException.EType type)
	{
		super(type);
	}
}
