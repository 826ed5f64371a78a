package pivot;

import com.mirafen.CellException;
import com.mirafen.ss.CellData;
import com.mirafen.ss.ExtendedFormat;
import com.mirafen.ss.Sheet;
import com.mirafen.ss.TArea;
import com.mirafen.ss.TAreaConst;
import com.mirafen.util.BufferKey;
import com.mirafen.util.CharBuffer;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CopyContext;
import com.mirafen.util.CryptException;

/**
 * The page area of a pivot table: the fields that filter the whole table by one item (or all
 * items). Each page field takes two cells above the table, its name and, right of it, the item
 * it shows; one blank row lies between the page fields and the table. The fields go down one
 * column of such pairs, starting a new column pair (three columns further right, one left blank)
 * after the table's page capacity; with page-over-then-down they go across first.
 * The content region holds one area per page field: its name cell.
 */
public class PivotPageFieldList extends PivotFieldList
{
	/** Area code of the page area, as PivotRangeImpl.getArea(short) numbers them. */
	static final short AREA_TYPE = 3;

	private final TArea scratchArea = new TArea();
	private LayoutInfo layout;

	PivotPageFieldList(PivotRangeImpl owner)
	{
		super(owner, 1073741891);
	}

	@Override
	protected CloneableNode sharedNewInstance(CopyContext context)
	{
		PivotRangeImpl owner = (PivotRangeImpl) getOwner().getDstCopy(context);
		return new PivotPageFieldList(owner != null ? owner : getOwner());
	}

	@Override
	protected void sharedCopy(BufferKey src, CopyContext ctx)
	{
		super.sharedCopy(src, ctx);
		layout = null;
	}

	// ------------------------------------------------------------------ fields

	@Override
	protected void addField(PivotField field) throws CryptException, FillException, CellException
	{
		super.addField(field);
		field.setArea(this);
	}

	/**
	 * Appends a field as a file lists it, without the checks of an edit (as RowGroup.add does);
	 * appending to the list raises nothing.
	 */
	public void add(PivotField field)
	{
		try
		{
			addField(field);
		}
		catch (CellException e)
		{
		}
	}

	/** The page field at the index. */
	public PivotField get(int index)
	{
		return getField2(index);
	}

	/** The index of the page field with the name (case ignored), or -1. */
	public int indexOf(CharBuffer name)
	{
		for (int i = 0; i < getFieldCount2(); i++)
		{
			CharBuffer fieldName = getField2(i).getName();
			if (fieldName != null && fieldName.toString().equalsIgnoreCase(name.toString()))
				return i;
		}
		return -1;
	}

	public int getPageFieldCount()
	{
		return getFieldCount2();
	}

	/** The page field at the index, as the data area's page list reports it. */
	public CachePivotField getPageField(int index)
	{
		return (CachePivotField) getField2(index);
	}

	@Override
	protected short getAreaType()
	{
		return AREA_TYPE;
	}

	// ------------------------------------------------------------------ where the fields stand

	/** Page fields per column (or per row, over-then-down); 0 or less puts them all in one. */
	private int getWrapCount()
	{
		int capacity = getOwner().getPageCapacity();
		return capacity > 0 ? capacity : Math.max(1, getFieldCount2());
	}

	/** Rows the page fields take above the table, the blank row included; 0 without fields. */
	int getRowsNeeded()
	{
		int count = getFieldCount2();
		if (count == 0)
			return 0;
		int wrap = getWrapCount();
		int rows = getOwner().isPageOverThenDown() ? (count + wrap - 1) / wrap : Math.min(count, wrap);
		return rows + 1;
	}

	/** The row of the name cell of the page field at the index. */
	int getLabelRow(int index)
	{
		int wrap = getWrapCount();
		int line = getOwner().isPageOverThenDown() ? index / wrap : index % wrap;
		return getOwner().getBounds().getRow1() - getRowsNeeded() + line;
	}

	/** The column of the name cell of the page field at the index. */
	int getLabelCol(int index)
	{
		int wrap = getWrapCount();
		int block = getOwner().isPageOverThenDown() ? index % wrap : index / wrap;
		return getOwner().getBounds().getCol1() + 3 * block;
	}

	/** The index of the page field whose name or item cell is at the cell, or -1. */
	private int indexAt(int row, int col)
	{
		for (int i = getFieldCount2(); --i >= 0;)
		{
			if (getLabelRow(i) == row && (col == getLabelCol(i) || col == getLabelCol(i) + 1))
				return i;
		}
		return -1;
	}

	@Override
	protected LayoutInfo getLayoutInfo(int index)
	{
		return layout;
	}

	@Override
	protected int getRegionCount()
	{
		return layout != null ? 1 : 0;
	}

	@Override
	protected PivotField getFieldAt(int row, int col)
	{
		int index = indexAt(row, col);
		return index >= 0 ? getField2(index) : null;
	}

	@Override
	protected boolean overlapsRegion(TAreaConst area)
	{
		return getFieldCount2() > 0 && selectionIntersects(area);
	}

	@Override
	protected boolean containedInRegion(TAreaConst area)
	{
		return getFieldCount2() > 0 && getSelectionArea().contains(area);
	}

	@Override
	protected boolean isHeaderRegion(TAreaConst area)
	{
		return false;
	}

	/** The first page field whose cells the area covers; fields are counted in layout order. */
	@Override
	protected int getStartOffset(TAreaConst area)
	{
		for (int i = 0; i < getFieldCount2(); i++)
		{
			scratchArea.set(getLabelRow(i), getLabelCol(i), getLabelRow(i), getLabelCol(i) + 1);
			if (area.intersects(scratchArea))
				return i;
		}
		return 0;
	}

	/** The last page field whose cells the area covers; -1 when it covers none. */
	@Override
	protected int getEndOffset(TAreaConst area)
	{
		for (int i = getFieldCount2(); --i >= 0;)
		{
			scratchArea.set(getLabelRow(i), getLabelCol(i), getLabelRow(i), getLabelCol(i) + 1);
			if (area.intersects(scratchArea))
				return i;
		}
		return -1;
	}

	// ------------------------------------------------------------------ editing

	/**
	 * An edit of the page area may only touch one page field's cell: its name (renames the
	 * field) or its item (selects the item by name).
	 */
	@Override
	protected boolean validateEdit(int row1, int col1, int row2, int col2) throws FillException
	{
		if (!getSelectionArea().intersects(row1, col1, row2, col2))
			return false;
		if (row1 != row2 || col1 != col2 || indexAt(row1, col1) < 0)
			throw new FillException(FillException.eCannotChangeThisPart);
		return true;
	}

	@Override
	protected boolean setCellText(int row, int col, CellData data)
		throws CryptException, FillException, CellException
	{
		if (data.isFormula())
			throw new FillException(FillException.eNoFormulasAllowed);
		int index = indexAt(row, col);
		if (index < 0)
			return false;
		CharBuffer buffer = getEditBuffer();
		data.getValue().getText(buffer, getOwner().getListenerGroup());
		if (buffer.isEmpty())
			throw new FillException(FillException.eNoNullName);
		PivotField field = getField2(index);
		if (col == getLabelCol(index))
			field.setName(new CharBuffer(buffer.toString()));
		else
			field.setPage2(buffer.toString());
		getOwner().markAllDirty();
		return true;
	}

	// ------------------------------------------------------------------ format rules

	/** Each page field name in the range takes its field title rule. */
	@Override
	protected void collectRules(PivotContext context, TAreaConst range)
	{
		for (int i = 0; i < getFieldCount2(); i++)
		{
			if (range.contains(getLabelRow(i), getLabelCol(i)))
				context.addRule(FormatRule.createFieldTitleRule(getOwner(), getField2(i)));
		}
	}

	// ------------------------------------------------------------------ layout

	/**
	 * Writes each page field's name and shown item (the all-items title when no single item is
	 * chosen) above the table, and records the cells as the area's selection, clear area
	 * and content region.
	 */
	@Override
	protected void resetLayout()
	{
		PivotRangeImpl owner = getOwner();
		getContentRegion().clearAreas();
		int count = getFieldCount2();
		if (count == 0 || owner.getBounds().getRow1() < 0)
		{
			layout = null;
			setSelectionArea(-1, -1, -1, -1);
			setClearArea(-1, -1, -1, -1);
			return;
		}
		Sheet sheet = getSheet();
		CellAnchors anchors = owner.getCellAnchors();
		int top = Integer.MAX_VALUE, left = Integer.MAX_VALUE, bottom = -1, right = -1;
		for (int i = 0; i < count; i++)
		{
			int row = getLabelRow(i);
			int col = getLabelCol(i);
			if (row < 0)
				continue;
			PivotField field = getField2(i);
			ExtendedFormat labelFormat = anchors.getFieldFormat(row, col, field);
			sheet.setTextAndFormat(row, col, field.getName(), labelFormat, false);
			sheet.setTextAndFormat(row, col + 1, getShownItem(field), anchors.getFormat(row, col + 1), false);
			addRegionCell(row, col);
			top = Math.min(top, row);
			left = Math.min(left, col);
			bottom = Math.max(bottom, row);
			right = Math.max(right, col + 1);
		}
		if (bottom < 0)
		{
			layout = null;
			setSelectionArea(-1, -1, -1, -1);
			setClearArea(-1, -1, -1, -1);
			return;
		}
		setSelectionArea(top, left, bottom, right);
		setClearArea(top, left, bottom, right);
		scratchArea.set(top, left, bottom, right);
		layout = createLayoutInfo(scratchArea, true, 0, 0, count - 1, false);
	}

	/** The text of the item a page field shows. */
	private CharBuffer getShownItem(PivotField field)
	{
		SD item = field instanceof CachePivotField ? ((CachePivotField) field).getCharBufferItem() : null;
		if (item != null)
			return item.getName();
		PivotResources resources = PivotResources.getResources(getOwner().getListenerGroup());
		return new CharBuffer(resources.getString(1073741884));
	}
}
