package pivot;

import com.mirafen.CellException;

/**
 * Thrown when a calculated item cannot be defined.
 */
public class CalcItemException extends CellException
{
	public static final CellException.EType eCalcName =
			new CellException.EType(PivotResources.class, 0x40000016);

	public CalcItemException(CellException.EType type)
	{
		super(type);
	}
}
