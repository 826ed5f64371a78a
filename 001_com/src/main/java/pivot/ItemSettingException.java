package pivot;

import com.mirafen.CellException;

/**
 * Thrown when a field setting conflicts with the items or the layout.
 */
public class ItemSettingException extends CalcItemException
{
	public static final CellException.EType eCannotUseAlternateBifStorage = CellException.eGeneric;
	public static final CellException.EType eCannotUseCustomSubtotals =
			new CellException.EType(PivotResources.class, 0x40000028);
	public static final CellException.EType eFieldUsedMultipleTimes =
			new CellException.EType(PivotResources.class, 0x40000029);

	public ItemSettingException(CellException.EType type)
	{
		super(type);
	}
}
