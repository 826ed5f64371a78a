/*
 * Runtime exception for an invalid pivot name. It carries one of three error types, for an item, a
 * field or a pivot range, each looked up through PivotResources.
 */
package pivot;

import com.mirafen.CellException;

public class PivotNameException extends com.mirafen.util.CellRuntimeException
{
	public static final CellException.EType eInvalidItemName = new CellException.EType(PivotResources.class,
		1073741837);
	public static final CellException.EType eInvalidFieldName = new CellException.EType(PivotResources.class,
		1073741836);
	public static final CellException.EType eInvalidPivotRangeName = new CellException.EType(PivotResources.class,
		1073741844);

	public PivotNameException(CellException.EType etype)
	{
		super(etype);
	}
}
