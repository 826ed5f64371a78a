/*
 * A CacheField with no stored items or records: every base, derived and record lookup returns
 * null, and both item counts are 0. When built from a cache it is flagged as a formula field that
 * holds strings and numbers but no dates. It keeps an optional CalcFormulas.Field reference, which
 * copying maps to its counterpart in the copy context.
 */
package pivot;

import com.mirafen.util.ArrayUtil;
import com.mirafen.util.BufferKey;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CopyContext;

public class PivotTableField extends CacheField
{
	private CalcFormulas.Field			tableField;

	/**
	 * The copy constructor does not carry tableField across; sharedCopy sets it after the
	 * superclass state.
	 */
	protected PivotTableField(PivotTableField field, CopyContext copyContext)
	{
		super(field, copyContext);
	}

	protected PivotTableField(Cache cache)
	{
		super(cache);
		// Fields built from a cache are marked calculated (formula) fields and accept text and numbers but not
		// dates.
		setHasString(true);
		setHasNumber(true);
		setContainsDate(false);
		setFormulaField(true);
	}

	@Override
	public CloneableNode sharedNewInstance(CopyContext copycontext)
	{
		return new PivotTableField(this, copycontext);

	}

	@Override
	public void sharedCopy(BufferKey bufferkey, CopyContext copycontext)
	{
		PivotTableField field = (PivotTableField)bufferkey;
		super.sharedCopy(bufferkey, copycontext);
		// The source's tableField is mapped to its copy in copycontext, so the copy never refers
		// back to the original formula field.
		tableField = (CalcFormulas.Field) ArrayUtil.getDstCopy(field.tableField, copycontext);
	}

	protected CalcFormulas.Field getTableField()
	{
		return tableField;
	}

	protected void setTableField(CalcFormulas.Field field)
	{
		tableField = field;
	}

	/**
	 * Nothing backs these lookups, so any index yields null; callers can rely on the zero counts
	 * below to skip them.
	 */
	@Override
	protected CacheItem getBaseItemAt(int index)
	{
		return null;
	}

	@Override
	protected CacheItem getRecordAt(int index)
	{
		return null;
	}

	@Override
	protected int getBaseItemCount()
	{
		return 0;
	}

	@Override
	protected CacheItem getDerivedItemAt(int index)
	{
		return null;
	}

	@Override
	protected CacheItem getDerivedRecordAt(int index)
	{
		return null;
	}

	@Override
	protected int getDerivedItemCount()
	{
		return 0;
	}
}
