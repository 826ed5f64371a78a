package pivot;

import com.mirafen.util.EnumBase;

/**
 * What a pivot cache's records come from (Cache.getSourceTypeEnum): a list in the workbook or
 * external data.
 */
final class PivotRecord
{
	static final class EType extends EnumBase
	{
		static final EType eList = new EType();
		static final EType eSXExternalData = new EType();
	}

	private PivotRecord()
	{
	}
}
