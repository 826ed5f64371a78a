package pivot;

import com.mirafen.CellException;

/**
 * Thrown when a pivot layout, item or formula change cannot be carried out.
 */
public class FillException extends CellException
{
	public static final CellException.EType eNoNullName =
			new CellException.EType(PivotResources.class, 0x40000003);
	public static final CellException.EType eNoFormulasAllowed =
			new CellException.EType(PivotResources.class, 0x40000004);
	public static final CellException.EType eCannotChangeThisPart =
			new CellException.EType(PivotResources.class, 0x40000005);
	public static final CellException.EType eNotAnItem =
			new CellException.EType(PivotResources.class, 0x4000000d);
	public static final CellException.EType eEndingLessThanStart =
			new CellException.EType(PivotResources.class, 0x4000000e);
	public static final CellException.EType eAllItemsHidden =
			new CellException.EType(PivotResources.class, 0x40000011);
	public static final CellException.EType eCalcName =
			new CellException.EType(PivotResources.class, 0x40000016);
	public static final CellException.EType eTooManyItems =
			new CellException.EType(PivotResources.class, 0x40000024);
	public static final CellException.EType eTooManyColumnItems =
			new CellException.EType(PivotResources.class, 0x40000025);
	public static final CellException.EType eBadFormula =
			new CellException.EType(PivotResources.class, 0x4000002c);
	public static final CellException.EType eItemFormulaWithIndexName =
			new CellException.EType(PivotResources.class, 0x4000002d);
	public static final CellException.EType eFieldNotInPageArea =
			new CellException.EType(PivotResources.class, 0x4000002e);
	public static final CellException.EType eFieldNotCalcField =
			new CellException.EType(PivotResources.class, 0x4000002f);
	public static final CellException.EType eFieldNotCalcItem =
			new CellException.EType(PivotResources.class, 0x40000030);
	public static final CellException.EType eCantMoveItemsWhenSorting =
			new CellException.EType(PivotResources.class, 0x40000034);
	public static final CellException.EType eCannotSummarizeCalcField =
			new CellException.EType(PivotResources.class, 0x40000035);

	public FillException(CellException.EType type)
	{
		super(type);
	}
}
