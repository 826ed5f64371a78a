package pivot;

import com.mirafen.ss.ExtendedFormat;
import com.mirafen.ss.Sheet;
import com.mirafen.ss.TArea;
import com.mirafen.util.CharBuffer;
import com.mirafen.util.CopyContext;

/**
 * One line of a row or column area: a row of the row area, or a column of the column area. A line
 * holds one cell per field of the area (an item, a summary or a field's null item); the first
 * depth cells say which items the line is for, the level says how many leading cells it shares
 * with the line before it, which are not written again. The item type says what the line shows:
 * 0 the values of its items, 1 the automatic subtotal, 2 to 12 a subtotal by function (sum,
 * count of values, average, max, min, product, count of numbers, standard deviation of a sample
 * and of the population, variance of a sample and of the population), 13 the grand total and 14
 * a blank line.
 */
public class LineItem implements Comparable
{
	static final short eData = 0;
	static final short eDefaultSubtotal = 1;
	static final short eGrandTotal = 13;
	static final short eBlank = 14;

	private final long key;
	private final short type;
	private final int depth;
	private final boolean outline;
	private final boolean allItems;
	private final boolean hasDataCell;
	private final int summaryIndex;

	private PivotCell[] cells = new PivotCell[4];
	private int cellCount;
	private int dataFieldIndex = -1;
	private int legacyNewIndex = -1;
	private int order = -1;
	private short level;
	private int repeatedItemsCount;
	private boolean hidden;
	private boolean generated;
	private boolean groupEnd;
	private boolean initialized;

	/** The lines of this line's group (its subtotals), as a first child and its siblings. */
	private LineItem child;
	private LineItem lastChild;
	private LineItem sibling;
	private RowGroup owner;

	/** A line as a file describes it; its cells are set afterwards. */
	LineItem(long key, short type, int depth)
	{
		this(key, false, false, type, depth, false, 0);
	}

	LineItem(long key, boolean outline, boolean allItems, short type, int depth, boolean hasDataCell,
			int summaryIndex)
	{
		this.key = key;
		this.outline = outline;
		this.allItems = allItems;
		this.type = type;
		this.depth = depth;
		this.hasDataCell = hasDataCell;
		this.summaryIndex = summaryIndex;
	}

	/** The kind of a line as it enters its key: item line, subtotal, subtotal of all items, grand
	 * total or blank line. */
	static int keyOf(short type, boolean allItems)
	{
		if (type == eData)
		{
			return 0;
		}
		if (type == eGrandTotal)
		{
			return 3;
		}
		if (type == eBlank)
		{
			return 4;
		}
		return allItems ? 2 : 1;
	}

	/** The item type of the subtotal line for subtotal function k (0 sum ... 10 variance of the
	 * population). */
	static short subtotalLineType(int k)
	{
		return (short) (k + 2);
	}

	/** Lines sort by key, which orders them by their items field by field, subtotals after the
	 * lines they total and the grand total last. */
	public int compareTo(Object other)
	{
		long otherKey = ((LineItem) other).key;
		return key < otherKey ? -1 : (key == otherKey ? 0 : 1);
	}

	// ---------------------------------------------------------------- what the line is

	long getKey()
	{
		return key;
	}

	/** The function a total line totals by: a subtotal's (function + 2, 1 for the automatic one);
	 * a grand total totals by each summary's own function (1). */
	short getItemType()
	{
		return type == eGrandTotal ? eDefaultSubtotal : type;
	}

	short getLineType()
	{
		return type;
	}

	short getOptions()
	{
		return type;
	}

	/** The flags a line is told apart by beside its type and items. */
	int getFlags()
	{
		return (outline ? 1 : 0) | (allItems ? 2 : 0) | (hasDataCell ? 4 : 0);
	}

	/** True for a subtotal over all items of its field. */
	boolean isCaption()
	{
		return allItems;
	}

	boolean isItemLine()
	{
		return type == eData;
	}

	boolean isDataLine()
	{
		return type == eData;
	}

	boolean isSubtotal()
	{
		return type >= eDefaultSubtotal && type < eGrandTotal;
	}

	/** True for a subtotal by a chosen function rather than the automatic one. */
	boolean isSubtotalApplied()
	{
		return type > eDefaultSubtotal && type < eGrandTotal;
	}

	boolean isGrandTotal()
	{
		return type == eGrandTotal;
	}

	boolean isTotal()
	{
		return isSubtotal() || isGrandTotal();
	}

	boolean isBlank()
	{
		return type == eBlank;
	}

	boolean isBlankLine()
	{
		return type == eBlank;
	}

	/** A subtotal over all items spans the whole width of the area. */
	boolean isFullWidth()
	{
		return allItems && isSubtotal();
	}

	/** In outline form an item line also shows the total of the lines below it. */
	boolean isParentTotal()
	{
		return outline && type == eData;
	}

	/** True when the line ends at the data field, so that it shows one summary. */
	boolean isSummaryLine()
	{
		return hasDataCell && dataFieldIndex >= 0 && depth == dataFieldIndex + 1;
	}

	boolean hasDataCell()
	{
		return hasDataCell;
	}

	/** True when the data field is among the cells that say what the line is for. */
	boolean isDataItem()
	{
		return hasDataCell && dataFieldIndex >= 0 && dataFieldIndex < depth;
	}

	/** True when the line has values computed for it. */
	boolean hasDataValues()
	{
		return legacyNewIndex != -1;
	}

	/** True when the line reaches the last field of its area. */
	boolean isLeaf()
	{
		return depth >= cellCount;
	}

	/** An item line above the last field can be collapsed into. */
	boolean canCollapse()
	{
		return type == eData && depth < cellCount;
	}

	/** A line made for calculated items waits for its values to be computed. */
	boolean isPending()
	{
		return generated;
	}

	/** A line that closes a collapsed group is not shown as an item. */
	boolean isSuppressed()
	{
		return groupEnd;
	}

	int getSummaryIndex()
	{
		return summaryIndex;
	}

	void setDataFieldIndex(int index)
	{
		dataFieldIndex = index;
	}

	// ---------------------------------------------------------------- cells

	int getDepth()
	{
		return depth;
	}

	int getItemCount()
	{
		return depth;
	}

	int getCellCount()
	{
		return cellCount;
	}

	PivotCell getCell(int index)
	{
		return index < cellCount ? cells[index] : null;
	}

	PivotCell getItem(int index)
	{
		return getCell(index);
	}

	void addCell(PivotCell cell)
	{
		if (cellCount == cells.length)
		{
			PivotCell[] grown = new PivotCell[cells.length * 2];
			System.arraycopy(cells, 0, grown, 0, cellCount);
			cells = grown;
		}
		cells[cellCount++] = cell;
	}

	/**
	 * Sets the cell of a field from the index a file gives: the item at that index, the field's
	 * null item for a negative index, or the summary at that index for the data field.
	 */
	void setElement(int index, int value, PivotField field)
	{
		PivotCell cell;
		if (value < 0)
		{
			cell = field.getNullItem();
		}
		else if (field.isDataField2())
		{
			cell = field.getPivotTable().getPageArea().getSummary(value);
		}
		else
		{
			cell = ((CachePivotField) field).getItemAt(value);
		}
		while (cellCount <= index)
		{
			addCell(null);
		}
		cells[index] = cell;
	}

	/** The number of leading cells the line takes over from the line before it, as a file gives
	 * it. */
	void setRepeatedItemsCount(int count)
	{
		repeatedItemsCount = count;
		level = (short) count;
	}

	/** True when two lines are for the same items of the fields matched, and the same summary when
	 * the area holds the data field. */
	boolean matches(PivotSummary summary, SD.Array items, boolean hasOwner)
	{
		if (hasOwner && dataFieldIndex >= 0 && getCell(dataFieldIndex) != summary)
		{
			return false;
		}
		int count = Math.min(depth, items.getSize());
		for (int i = 0; i < count; i++)
		{
			SD item = items.itemAt(i);
			if (item != null && getCell(i) != item)
			{
				return false;
			}
		}
		return true;
	}

	// ---------------------------------------------------------------- place in the area

	int getLegacyNewIndex()
	{
		return legacyNewIndex;
	}

	void setLegacyNewIndex(int index)
	{
		legacyNewIndex = index;
	}

	/** The line's index into the computed values; -1 when it has none. */
	int getDataIndex()
	{
		return legacyNewIndex;
	}

	int getOrder()
	{
		return order;
	}

	void setOrder(int order)
	{
		this.order = order;
	}

	short getLevel()
	{
		return level;
	}

	void setLevel(int level)
	{
		this.level = (short) level;
	}

	/** The first cell the line writes. */
	int getStartIndex()
	{
		return level;
	}

	/** The cell where the line's own caption stands. */
	int getOffset()
	{
		return depth > 0 ? depth - 1 : 0;
	}

	/** The last cell the line writes. */
	int getMaxViewIndex()
	{
		return Math.max(depth, 1) - 1;
	}

	boolean isHidden()
	{
		return hidden;
	}

	void setHidden(boolean hidden)
	{
		this.hidden = hidden;
	}

	boolean isCollapsed()
	{
		PivotCell cell = depth > 0 ? getCell(depth - 1) : null;
		return cell instanceof SD && ((SD) cell).isCollapsed();
	}

	void setGenerated(boolean generated)
	{
		this.generated = generated;
	}

	void setGroupEnd(boolean groupEnd)
	{
		this.groupEnd = groupEnd;
	}

	boolean isInitialized()
	{
		return initialized;
	}

	void markInitialized()
	{
		initialized = true;
	}

	void addSubLine(LineItem line)
	{
		if (line == null || line == this)
		{
			return;
		}
		if (child == null)
		{
			child = line;
		}
		else
		{
			lastChild.sibling = line;
		}
		lastChild = line;
	}

	LineItem getChild()
	{
		return child;
	}

	LineItem getSibling()
	{
		return sibling;
	}

	void attach(RowGroup owner)
	{
		this.owner = owner;
	}

	// ---------------------------------------------------------------- writing to the sheet

	/**
	 * Writes the captions of the line into the sheet, as line index of the area: from its level
	 * to its depth, down a row for the row area or across a column for the column area.
	 */
	void layout(int index, PivotRangeImpl range, TArea area, boolean transposed)
	{
		Sheet sheet = range.getSheet();
		CellAnchors anchors = range.getCellAnchors();
		int last = isBlank() ? level : Math.max(depth, level + 1);
		for (int i = level; i < cellCount; i++)
		{
			int row = transposed ? area.getRow1() + i : area.getRow1() + index;
			int col = transposed ? area.getCol1() + index : area.getCol1() + i;
			CharBuffer text = i < last ? caption(i, range) : null;
			ExtendedFormat format = anchors.getFormat(row, col);
			sheet.setTextAndFormat(row, col, text, format, false);
		}
	}

	/** The caption of cell index: the grand total caption on a grand total line, else the name of
	 * the item; a subtotal line shows the name of the item it totals. */
	private CharBuffer caption(int index, PivotRangeImpl range)
	{
		if (isGrandTotal())
		{
			String caption = range.getGrandTotalCaption();
			return index == level && caption != null ? new CharBuffer(caption) : null;
		}
		PivotCell cell = getCell(index);
		if (cell == null || cell.isNullItem())
		{
			return null;
		}
		return cell.getName();
	}

	/** The lines of an area, in order. */
	public static class Array extends com.mirafen.util.Array
	{
		public Array()
		{
			super(LineItem.class);
		}

		public LineItem get(int index)
		{
			return (LineItem) getObject(index);
		}

		public void preAllocate(int count)
		{
			growSize(getSize() + count);
		}

		/** Drops the empty slots, from index start on. */
		public void compact(int start)
		{
			int to = start;
			for (int from = start; from < getSize(); from++)
			{
				Object line = getObject(from);
				if (line != null)
				{
					setObject(to++, line);
				}
			}
			setSize(to);
		}

		/** Numbers the lines by their position. */
		public void setNewIndexToIdentity()
		{
			for (int i = 0; i < getSize(); i++)
			{
				get(i).setLegacyNewIndex(i);
			}
		}

		public void copy(Array source, CopyContext context)
		{
			shallowCopy(source, context);
		}
	}

	/** The cells of one line while the lines of an area are built, one per field. */
	public static class Record extends com.mirafen.util.Array
	{
		public Record()
		{
			super(PivotCell.class);
		}

		public PivotCell get(int index)
		{
			return (PivotCell) getObject(index);
		}

		public PivotCell getItem(int index)
		{
			return get(index);
		}

		public PivotCell getCell(int index)
		{
			return get(index);
		}

		/** Empties the cells and keeps the size. */
		public void clearContents()
		{
			for (int i = 0; i < getSize(); i++)
			{
				setObject(i, null);
			}
		}

		public void copyFrom(Record source)
		{
			setSize(source.getSize(), false);
			for (int i = 0; i < source.getSize(); i++)
			{
				setObject(i, source.getObject(i));
			}
		}
	}
}
