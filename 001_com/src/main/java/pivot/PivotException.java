/*
 * Defines the exception thrown when a pivot operation is refused, along with the error kinds it
 * can carry. Each kind is a CellException.EType built from PivotResources and a numeric code, and
 * the constructor passes the chosen kind up to RangeException.
 */
package pivot;

import com.mirafen.CellException;
import com.mirafen.ss.RangeException;

public class PivotException extends RangeException
{
	/**
	 * Each constant is created once when the class loads, so every throw of the same kind reuses
	 * one EType instance.
	 */
	public static final CellException.EType eNoMultipleFields =
			new CellException.EType(PivotResources.class, 0x4000001b);
	public static final CellException.EType eFieldRequired =
			new CellException.EType(PivotResources.class, 0x4000001c);
	public static final CellException.EType eCannotGroup =
			new CellException.EType(PivotResources.class, 0x4000001f);
	public static final CellException.EType eCannotUngroup =
			new CellException.EType(PivotResources.class, 0x40000020);
	public static final CellException.EType eCannotShowHideDetail =
			new CellException.EType(PivotResources.class, 0x40000021);
	public static final CellException.EType eCannotReorder =
			new CellException.EType(PivotResources.class, 0x40000022);
	public static final CellException.EType eCannotHide =
			new CellException.EType(PivotResources.class, 0x40000023);
	public static final CellException.EType eTwiceEnteredFieldsAndCalcItems =
			new CellException.EType(PivotResources.class, 0x4000001a);
	public static final CellException.EType eCircularFields =
			new CellException.EType(PivotResources.class, 0x4000002c);


	/**
	 * No message or cause is taken; the kind alone describes the failure.
	 */
	public PivotException(CellException.EType type)
	{
		super(type);
	}
}
