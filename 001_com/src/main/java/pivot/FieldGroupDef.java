package pivot;

import com.mirafen.CellException;
import com.mirafen.util.ThreadLocale;

/**
 * A grouping definition: read from a field (attach), changed by the caller and applied to the
 * field's cache field, which then makes the groups (numeric ranges, or one field per date part).
 */
public class FieldGroupDef implements FieldGrouping
{
	private final ThreadLocale group;
	private final EType type;
	private boolean autoStart = true;
	private boolean autoEnd = true;
	private double start;
	private double end;
	private double by = 1;
	private int dateParts;

	FieldGroupDef(ThreadLocale group, EType type)
	{
		this.group = group;
		this.type = type;
		if (type == EType.eDate)
			dateParts = MONTHS;
	}

	static FieldGroupDef forGroup(ThreadLocale group)
	{
		return new FieldGroupDef(group, EType.eNumeric);
	}

	static FieldGroupDef forDateGroup(ThreadLocale group)
	{
		return new FieldGroupDef(group, EType.eDate);
	}

	public ThreadLocale getGroup()
	{
		return group;
	}

	/**
	 * Takes the grouping the field has (its bounds, size and date parts), or, for a field not yet
	 * grouped, the range of its values.
	 */
	void attach(CachePivotField field)
	{
		CacheField cacheField = field.getCacheField();
		PivotCache grouping = cacheField.getGroupItem();
		if (grouping instanceof AutoFillBase)
		{
			AutoFillBase range = (AutoFillBase) grouping;
			autoStart = range.useDefaultInitialValue();
			autoEnd = range.useDefaultFinalValue();
			start = range.getInitialValue();
			end = range.getFinalValue();
			by = range.getIncrement();
			if (type == EType.eDate)
				dateParts = collectDateParts(cacheField);
		}
		else if (cacheField.containsNumber() || cacheField.containsDate())
		{
			autoStart = autoEnd = true;
			start = cacheField.getMinValue();
			end = cacheField.getMaxValue();
		}
	}

	/** The parts of the date grouping whose base is this field: its own and its derived fields'. */
	private static int collectDateParts(CacheField base)
	{
		int parts = 0;
		Cache cache = base.getCache();
		for (int i = 0; i < cache.getCalculatedCount(); i++)
		{
			CacheField field = cache.getCalculatedItem(i);
			if (field.isDateGroup() && (field == base || field.getBaseField() == base))
			{
				int unit = ((SeriesFill) field.getGroupItem()).getBaseRecordType();
				if (unit >= 1 && unit <= SeriesFill.bitMasks.length)
					parts |= SeriesFill.bitMasks[unit - 1];
			}
		}
		return parts;
	}

	/** Groups the field's cache field as defined. */
	void apply(CachePivotField field) throws CellException
	{
		CacheField cacheField = field.getCacheField();
		if (type == EType.eNumeric)
			cacheField.setNumericGroup(autoStart, autoEnd, start, end, by);
		else
			cacheField.makeGrouping(dateParts, autoStart, autoEnd, start, end, by);
	}

	public EType getType()
	{
		return type;
	}

	public boolean isAutoStart()
	{
		return autoStart;
	}

	public void setAutoStart(boolean auto)
	{
		autoStart = auto;
	}

	public double getStart()
	{
		return start;
	}

	public void setStart(double start)
	{
		this.start = start;
	}

	public boolean isAutoEnd()
	{
		return autoEnd;
	}

	public void setAutoEnd(boolean auto)
	{
		autoEnd = auto;
	}

	public double getEnd()
	{
		return end;
	}

	public void setEnd(double end)
	{
		this.end = end;
	}

	public double getBy()
	{
		return by;
	}

	public void setBy(double by)
	{
		this.by = by;
	}

	public int getDateParts()
	{
		return dateParts;
	}

	public void setDateParts(int parts)
	{
		dateParts = parts;
	}
}
