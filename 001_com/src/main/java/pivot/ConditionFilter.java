package pivot;

import com.mirafen.util.BufferKey;
import com.mirafen.util.CharBuffer;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CopyContext;

/**
 * Criteria that select the fields of an axis and their items by position rather than by name, as
 * the built-in styles use them (for example the first row field, or every other item). Positions
 * are coded as in CachePivotField.setHitItems: 15 all, 0 the single one only, 8 the last only, else
 * bit 1 the first, bits 2 and 4 alternately the following ones, bit 8 also needed for the last.
 */
public class ConditionFilter extends ItemCriteria
{
	/** The axis, as PivotRangeImpl.getArea takes it: 1 rows, 2 columns. */
	private final short axis;
	private final int fieldPositions;
	private final int itemPositions;
	/** The hit flags given to each selected field: bit 0 item lines, bits 1 to 12 subtotal lines. */
	private final int hitFlags;

	public ConditionFilter(short axis, int fieldPositions, int itemPositions, int hitFlags)
	{
		this.axis = axis;
		this.fieldPositions = fieldPositions;
		this.itemPositions = itemPositions;
		this.hitFlags = hitFlags;
	}

	@Override
	public CloneableNode newInstance(CopyContext si)
	{
		return new ConditionFilter(axis, fieldPositions, itemPositions, hitFlags);
	}

	@Override
	public void copy(BufferKey from, CopyContext si)
	{
		// Everything is set by the constructor.
	}

	/** Which of count positions the code selects. */
	static boolean[] selectPositions(int code, int count)
	{
		boolean[] selected = new boolean[count];
		if (count == 0)
		{
			return selected;
		}
		if (code == 15)
		{
			java.util.Arrays.fill(selected, true);
		}
		else if (code == 0)
		{
			selected[0] = count == 1;
		}
		else if (code == 8)
		{
			selected[count - 1] = true;
		}
		else
		{
			boolean hit = (code & 1) != 0;
			boolean odd = false;
			for (int i = 1; i < count; i++)
			{
				selected[i - 1] = hit;
				hit = (code & (odd ? 4 : 2)) != 0;
				odd = !odd;
			}
			selected[count - 1] = hit && (code & 8) != 0;
		}
		return selected;
	}

	private PivotFieldList getAxisFields(PivotRangeImpl range)
	{
		return range.getArea(axis);
	}

	@Override
	boolean hitItems(PivotRangeImpl range)
	{
		PivotFieldList fields = getAxisFields(range);
		int count = fields.getFieldCount2();
		boolean[] selected = selectPositions(fieldPositions, count);
		boolean any = false;
		for (int i = 0; i < count; i++)
		{
			if (selected[i])
			{
				PivotField field = fields.getField2(i);
				field.setHit(hitFlags);
				if (!field.setHitItems(itemPositions))
				{
					return false;
				}
				any = true;
			}
		}
		return any;
	}

	@Override
	boolean appliesToLineItems(PivotRangeImpl range, int itemIndex, int lineIndex)
	{
		int line = axis == 1 ? itemIndex : lineIndex;
		// -1 stands for no specific line, so the filter is taken to apply to the whole line.
		if (line == -1)
		{
			return true;
		}
		if (!hitItems(range))
		{
			return false;
		}
		PivotFieldList fields = getAxisFields(range);
		if (!(fields instanceof RowGroup))
		{
			return false;
		}
		int count = fields.getFieldCount2();
		boolean[] selected = selectPositions(fieldPositions, count);
		for (int i = 0; i < count; i++)
		{
			if (selected[i])
			{
				PivotCell cell = ((RowGroup) fields).getCellItem(fields.getField2(i), line);
				if (cell instanceof SD && ((SD) cell).isHit())
				{
					return true;
				}
			}
		}
		return false;
	}

	/** Positions name no item, so no item of a field matches. */
	@Override
	boolean anyMatch(RgbColor field, PivotCell point)
	{
		return false;
	}

	/** Positions do not restrict the source records. */
	@Override
	boolean meetsCriteria(RowGroup range, LineItem.Record record, int dataIdx)
	{
		return true;
	}

	/** The names of the selected fields, separated by spaces. */
	@Override
	CharBuffer getName(PivotRangeImpl range)
	{
		CharBuffer name = new CharBuffer();
		PivotFieldList fields = getAxisFields(range);
		int count = fields.getFieldCount2();
		boolean[] selected = selectPositions(fieldPositions, count);
		for (int i = 0; i < count; i++)
		{
			if (selected[i])
			{
				if (name.m_nLength > 0)
				{
					name.append(' ');
				}
				name.append(fields.getField2(i).getName());
			}
		}
		return name;
	}

	@Override
	RgbColor getAbstractField()
	{
		return null;
	}

	/** There are no named items to mark. */
	@Override
	void setItemsUsed()
	{
	}

	/** Positions stay valid whatever fields come and go. */
	@Override
	boolean isUnused()
	{
		return false;
	}

	@Override
	boolean matches(ItemCriteria other)
	{
		if (!(other instanceof ConditionFilter))
		{
			return false;
		}
		ConditionFilter cf = (ConditionFilter) other;
		return axis == cf.axis && fieldPositions == cf.fieldPositions
				&& itemPositions == cf.itemPositions && hitFlags == cf.hitFlags;
	}

	/** Nothing is read by index, so nothing needs resolving. */
	@Override
	void finishRead()
	{
	}
}
