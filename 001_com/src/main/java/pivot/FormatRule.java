package pivot;

import com.mirafen.util.ArrayUtil;
import com.mirafen.util.BufferKey;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CopyContext;
import com.mirafen.util.HintedBase;

import java.lang.reflect.UndeclaredThrowableException;

/**
 * A rule that selects a part of a pivot table: an area kind (the type), flags that narrow it
 * (no data, no header, grand totals, partial offsets) and filters on the items of its fields. A
 * rule carries data: the cell format a style or the user applied to that part, or the formula of a
 * calculated item of a cache. PivotAreaCollector turns a rule into cell areas; RuleList keeps rules
 * in order, the newest matching rule winning.
 */
public class FormatRule extends HintedBase
{
	/** What a rule carries: a cell format state, or the formula of a calculated item. */
	public interface Data
	{
	}

	/** Area kinds, as PivotAreaCollector reads them. */
	static final short eDataItems = 1;
	static final short eCacheItems = 2;
	static final short ePivotRange = 3;
	static final short eTopLeft = 4;
	static final short eFieldTitle = 5;
	static final short eBlankColumnHeader = 6;
	static final short ePositionalFieldTitle = 16;
	static final short eEmptyArea = 17;

	/** The pivot range, or the cache for rules of calculated items. */
	private Object container;
	private short type;

	private boolean partial;
	private boolean lineMode;
	private boolean positional;
	private boolean noData;
	private boolean noHeader;
	private boolean rowGrandTotal;
	private boolean columnGrandTotal;
	private boolean indentedHeading;
	private boolean invalid;

	/** Offsets from the near edge of the area; -1 stands for the far edge. */
	private int partialRow1 = 0;
	private int partialCol1 = 0;
	private int partialRow2 = -1;
	private int partialCol2 = -1;

	private PivotField extraField;
	private short extraFieldArea;
	private int extraFieldPos;

	private final ItemCriteria[] noFilters = new ItemCriteria[0];
	private ItemCriteria[] filters = noFilters;

	private Data data;

	protected FormatRule(Object container, short type)
	{
		this.container = container;
		this.type = type;
	}

	// ---------------------------------------------------------------- factories

	/** Rule over the data items of the pivot range, narrowed by the filters added later. */
	public static FormatRule createDataItemsRule(PivotRangeImpl range, boolean partial,
			boolean lineMode, boolean positional)
	{
		FormatRule rule = new FormatRule(range, eDataItems);
		rule.partial = partial;
		rule.lineMode = lineMode;
		rule.positional = positional;
		return rule;
	}

	/** Rule over the items of a cache; it selects items, not cells. */
	public static FormatRule createDataItemsRule(Cache cache, boolean lineMode, boolean positional)
	{
		FormatRule rule = new FormatRule(cache, eCacheItems);
		rule.lineMode = lineMode;
		rule.positional = positional;
		return rule;
	}

	/** Rule that holds the formula of one calculated item of a cache. */
	public static FormatRule createCalculatedItemsRule(Cache cache)
	{
		return new FormatRule(cache, eCacheItems);
	}

	/** Rule over the whole pivot range. */
	public static FormatRule createPivotRangeRule(PivotRangeImpl range)
	{
		return new FormatRule(range, ePivotRange);
	}

	/** Rule over the header block left of the data columns and above the data rows. */
	public static FormatRule createTopLeftRule(PivotRangeImpl range, boolean partial)
	{
		FormatRule rule = new FormatRule(range, eTopLeft);
		rule.partial = partial;
		rule.noData = true;
		return rule;
	}

	/** Rule over the title button of one field. */
	public static FormatRule createFieldTitleRule(PivotRangeImpl range, PivotField field)
	{
		FormatRule rule = new FormatRule(range, eFieldTitle);
		rule.extraField = field;
		return rule;
	}

	/** Rule over the column header cells right of the column field buttons. */
	public static FormatRule createBlankColumnHeaderRule(PivotRangeImpl range, boolean partial)
	{
		FormatRule rule = new FormatRule(range, eBlankColumnHeader);
		rule.partial = partial;
		return rule;
	}

	/**
	 * Rule over the field titles of an area picked by position: bit 0 the first title, bits 1 and 2
	 * alternately the titles between, bit 3 the last; 0 a single title only.
	 */
	public static FormatRule createPositionalFieldTitleRule(PivotRangeImpl range, short area,
			int position)
	{
		FormatRule rule = new FormatRule(range, ePositionalFieldTitle);
		rule.extraFieldArea = area;
		rule.extraFieldPos = position;
		return rule;
	}

	/** Rule over the drop area of an area that holds no fields. */
	public static FormatRule createEmptyAreaRule(PivotRangeImpl range, short area)
	{
		FormatRule rule = new FormatRule(range, eEmptyArea);
		rule.extraFieldArea = area;
		return rule;
	}

	// ---------------------------------------------------------------- copy

	@Override
	protected CloneableNode sharedNewInstance(CopyContext si)
	{
		return new FormatRule(ArrayUtil.getDstCopy(container, si), type);
	}

	@Override
	protected void sharedCopy(BufferKey source, CopyContext si)
	{
		FormatRule other = (FormatRule) source;
		partial = other.partial;
		lineMode = other.lineMode;
		positional = other.positional;
		noData = other.noData;
		noHeader = other.noHeader;
		rowGrandTotal = other.rowGrandTotal;
		columnGrandTotal = other.columnGrandTotal;
		indentedHeading = other.indentedHeading;
		invalid = other.invalid;
		partialRow1 = other.partialRow1;
		partialCol1 = other.partialCol1;
		partialRow2 = other.partialRow2;
		partialCol2 = other.partialCol2;
		extraField = (PivotField) ArrayUtil.getDstCopy(other.extraField, si);
		extraFieldArea = other.extraFieldArea;
		extraFieldPos = other.extraFieldPos;
		filters = new ItemCriteria[other.filters.length];
		for (int i = 0; i < filters.length; i++)
		{
			filters[i] = (ItemCriteria) other.filters[i].clone(si);
		}
		data = (other.data instanceof BufferKey) ? (Data) ((BufferKey) other.data).clone(si) : other.data;
		super.sharedCopy(source, si);
	}

	// ---------------------------------------------------------------- what the rule selects

	public short getType()
	{
		return type;
	}

	public Object getFieldContainer()
	{
		return container;
	}

	/** True for rules on the items of a cache rather than on the cells of a pivot range. */
	public boolean isCacheBased()
	{
		return container instanceof Cache;
	}

	public PivotField getExtraField()
	{
		return extraField;
	}

	public short getExtraFieldArea()
	{
		return extraFieldArea;
	}

	public int getExtraFieldPos()
	{
		return extraFieldPos;
	}

	public boolean isPartial()
	{
		return partial;
	}

	public boolean isLineMode()
	{
		return lineMode;
	}

	public boolean isPositional()
	{
		return positional;
	}

	public boolean isNoData()
	{
		return noData;
	}

	public void setNoData(boolean noData)
	{
		this.noData = noData;
	}

	public boolean isNoHeader()
	{
		return noHeader;
	}

	public void setNoHeader(boolean noHeader)
	{
		this.noHeader = noHeader;
	}

	public boolean isRowGrandTotal()
	{
		return rowGrandTotal;
	}

	public void setRowGrandTotal(boolean rowGrandTotal)
	{
		this.rowGrandTotal = rowGrandTotal;
	}

	public boolean isColumnGrandTotal()
	{
		return columnGrandTotal;
	}

	public void setColumnGrandTotal(boolean columnGrandTotal)
	{
		this.columnGrandTotal = columnGrandTotal;
	}

	public boolean isIndentedHeading()
	{
		return indentedHeading;
	}

	public void setIndentedHeading(boolean indentedHeading)
	{
		this.indentedHeading = indentedHeading;
	}

	public int getPartialRow1()
	{
		return partialRow1;
	}

	public int getPartialCol1()
	{
		return partialCol1;
	}

	public int getPartialRow2()
	{
		return partialRow2;
	}

	public int getPartialCol2()
	{
		return partialCol2;
	}

	/** An offset set on the rule makes it partial. */
	public void setPartialRow1(int offset)
	{
		partialRow1 = offset;
		partial = true;
	}

	public void setPartialCol1(int offset)
	{
		partialCol1 = offset;
		partial = true;
	}

	public void setPartialRow2(int offset)
	{
		partialRow2 = offset;
		partial = true;
	}

	public void setPartialCol2(int offset)
	{
		partialCol2 = offset;
		partial = true;
	}

	/** Swaps the row and column offsets, for areas laid out across instead of down. */
	public void transposePartialArea()
	{
		int r1 = partialRow1;
		int r2 = partialRow2;
		partialRow1 = partialCol1;
		partialRow2 = partialCol2;
		partialCol1 = r1;
		partialCol2 = r2;
	}

	// ---------------------------------------------------------------- filters

	public void addFilter(ItemCriteria filter)
	{
		ItemCriteria[] grown = new ItemCriteria[filters.length + 1];
		System.arraycopy(filters, 0, grown, 0, filters.length);
		grown[filters.length] = filter;
		filters = grown;
	}

	public int getFilterCount()
	{
		return filters.length;
	}

	public ItemCriteria getFilter(int index)
	{
		return filters[index];
	}

	/**
	 * The field whose items the rule is about: that of the appending item filter, else that of the
	 * last filter with a field.
	 */
	public RgbColor getField() throws PivotException
	{
		RgbColor field = null;
		for (int i = 0; i < filters.length; i++)
		{
			RgbColor f = filters[i].getAbstractField();
			if (f == null)
			{
				continue;
			}
			if (filters[i] instanceof ItemFilter && ((ItemFilter) filters[i]).isAppend())
			{
				return f;
			}
			field = f;
		}
		if (field == null)
		{
			throw new PivotException(PivotException.eFieldRequired);
		}
		return field;
	}

	/** True when every filter takes the item line and column line of the range. */
	boolean appliesToLineItems(PivotRangeImpl range, int itemIndex, int lineIndex)
	{
		for (int i = 0; i < filters.length; i++)
		{
			if (!filters[i].appliesToLineItems(range, itemIndex, lineIndex))
			{
				return false;
			}
		}
		return true;
	}

	/** True when every filter takes the record, up to the field at dataIndex. */
	boolean meetsCriteria(RowGroup table, LineItem.Record record, int dataIndex)
	{
		for (int i = 0; i < filters.length; i++)
		{
			if (!filters[i].meetsCriteria(table, record, dataIndex))
			{
				return false;
			}
		}
		return true;
	}

	/** True when a filter of this rule names the item of the field. */
	boolean anyMatch(RgbColor field, PivotCell item)
	{
		for (int i = 0; i < filters.length; i++)
		{
			if (filters[i].anyMatch(field, item))
			{
				return true;
			}
		}
		return false;
	}

	/** True when both rules select the same part: same kind, flags, offsets and filters. */
	boolean matches(FormatRule other)
	{
		if (other == this)
		{
			return true;
		}
		if (type != other.type || container != other.container || partial != other.partial
				|| lineMode != other.lineMode || positional != other.positional
				|| noData != other.noData || noHeader != other.noHeader
				|| rowGrandTotal != other.rowGrandTotal || columnGrandTotal != other.columnGrandTotal
				|| indentedHeading != other.indentedHeading || extraField != other.extraField
				|| extraFieldArea != other.extraFieldArea || extraFieldPos != other.extraFieldPos
				|| filters.length != other.filters.length)
		{
			return false;
		}
		if (partial && (partialRow1 != other.partialRow1 || partialCol1 != other.partialCol1
				|| partialRow2 != other.partialRow2 || partialCol2 != other.partialCol2))
		{
			return false;
		}
		// Filters match as a set: each of this rule's filters has a match among the other's.
		for (int i = 0; i < filters.length; i++)
		{
			int j = 0;
			while (j < other.filters.length && !filters[i].matches(other.filters[j]))
			{
				j++;
			}
			if (j == other.filters.length)
			{
				return false;
			}
		}
		return true;
	}

	/** A new rule replaces an older one that selects the same part. */
	boolean supersedes(FormatRule older)
	{
		return matches(older);
	}

	/** A rule is obsolete once invalidated, or once a filter lost its field. */
	boolean isObsolete()
	{
		if (invalid)
		{
			return true;
		}
		for (int i = 0; i < filters.length; i++)
		{
			if (filters[i].isUnused())
			{
				return true;
			}
		}
		return false;
	}

	/** Marks the rule as no longer valid, so that the next clean-up removes it. */
	void invalidate()
	{
		invalid = true;
	}

	/** Marks the items named by the filters as used. */
	void setItemsUsed()
	{
		for (int i = 0; i < filters.length; i++)
		{
			filters[i].setItemsUsed();
		}
	}

	/** Resolves what the filters read from a file, once the fields are loaded. */
	void finishRead()
	{
		for (int i = 0; i < filters.length; i++)
		{
			filters[i].finishRead();
		}
	}

	/** Ends the rule: its filters let go of their items. */
	void end()
	{
		for (int i = 0; i < filters.length; i++)
		{
			filters[i].clear();
		}
		filters = noFilters;
	}

	// ---------------------------------------------------------------- data

	public Data getData()
	{
		return data;
	}

	public void setData(Data data)
	{
		this.data = data;
		if (data instanceof CellFormatState)
		{
			try
			{
				((CellFormatState) data).setRule(this);
			}
			catch (PivotException e)
			{
				throw new UndeclaredThrowableException(e);
			}
		}
	}

	/** Growable list of rules. */
	public static class Array extends com.mirafen.util.Array
	{
		public Array()
		{
			super(FormatRule.class);
		}

		public FormatRule getRule(int index)
		{
			return (FormatRule) getObject(index);
		}

		/** Takes the rules of source, as their destination copies where the pass has them. */
		public void copy(Array source, CopyContext si)
		{
			shallowCopy(source, si);
		}

		/** Moves count rules from index source to index target. */
		public void move(int target, int source, int count)
		{
			Object[] moved = new Object[count];
			for (int i = 0; i < count; i++)
			{
				moved[i] = getObject(source + i);
			}
			delete(source, count);
			for (int i = 0; i < count; i++)
			{
				insert(target + i, moved[i]);
			}
		}
	}
}
