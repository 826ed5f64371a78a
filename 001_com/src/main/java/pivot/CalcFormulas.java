package pivot;

import com.mirafen.ss.Formula;

/**
 * The formulas of a cache's calculated fields and calculated items.
 */
public final class CalcFormulas
{
	private CalcFormulas()
	{
	}

	/**
	 * The formula of a calculated item; a format rule of the cache carries it, and the rule's
	 * filters say which item of which field it computes.
	 */
	public static class Item extends PivotFormula implements FormatRule.Data
	{
		public Item(Formula formula, Name.Array names)
		{
			super(formula, names);
		}

		protected void release(Cache cache)
		{
			release();
		}

		/** Names that refer to a removed item turn into name errors. */
		protected void onItemRemoved(CacheItem item, PtSource parser)
		{
			for (int i = 0; i < getNameCount(); i++)
			{
				Name name = getName(i);
				if (name.getValueRef() == item)
				{
					name.setNameError(true);
				}
			}
		}
	}

	/** The formula of a calculated field, and the cache field that shows its results. */
	public static class Field extends PivotFormula
	{
		private final PivotTableField ownerField;
		private CacheField cacheField;

		public Field(PivotTableField ownerField, Formula formula, Name.Array names)
		{
			super(formula, names);
			this.ownerField = ownerField;
			this.cacheField = ownerField;
		}

		/** The field the formula was defined for. */
		public PivotTableField getOwnerField()
		{
			return ownerField;
		}

		public CacheField getCacheField()
		{
			return cacheField;
		}

		public void setCacheField(CacheField cacheField)
		{
			this.cacheField = cacheField;
		}

		@Override
		protected void release()
		{
			super.release();
			cacheField = null;
		}
	}

	/** The calculated fields of a cache. */
	public static class Array extends com.mirafen.util.Array
	{
		public Array()
		{
			super(Field.class);
		}

		public Field elementAt(int index)
		{
			return (Field) getObject(index);
		}

		/** Marks the formulas of all calculated fields as in use. */
		public void markUsed()
		{
			for (int i = 0; i < getSize(); i++)
			{
				elementAt(i).markUsed();
			}
		}
	}
}
