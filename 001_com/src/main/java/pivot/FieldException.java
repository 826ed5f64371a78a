package pivot;

import com.mirafen.CellException;

/**
 * Thrown when a field cannot be placed in an area.
 */
public class FieldException extends CellException
{
	public static final CellException.EType eTwiceEnteredFieldsAndCalcItems =
			new CellException.EType(PivotResources.class, 0x4000001a);

	public FieldException(CellException.EType type)
	{
		super(type);
	}
}
