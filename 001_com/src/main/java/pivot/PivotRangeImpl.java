package pivot;

import com.mirafen.CellException;
import com.mirafen.ss.Book;
import com.mirafen.ss.Sheet;
import com.mirafen.ss.TArea;
import com.mirafen.ss.TAreaConst;
import com.mirafen.util.BufferKey;
import com.mirafen.util.CharBuffer;
import com.mirafen.util.ValueFormat;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CopyContext;
import com.mirafen.util.HintedBase;
import com.mirafen.util.ThreadLocale;

/**
 * A pivot table on a sheet: the cache it summarises, its fields (one per cache field) and the
 * areas they are placed in (row and column areas, page fields, and the data area with the
 * summaries), where the table stands on the sheet, and the options a file or the user set.
 */
public class PivotRangeImpl extends HintedBase implements PivotDefinition
{
	/** The values of one cache record, one per field, while the lines of an area are built. */
	public static class CacheRecord extends com.mirafen.util.Array
	{
		public CacheRecord()
		{
			super(CacheItem.class);
		}
	}

	private final Book book;
	private final Sheet sheet;
	private Cache cache;

	private final PivotField.Array fields = new PivotField.Array();
	private RowGroup rowArea;
	private RowGroup columnArea;
	private PivotPageFieldList pageFields;
	private PivotLayout dataArea;
	/** The field that stands for the summaries in the row or column area (two summaries or more). */
	private PivotLayout.DataField dataField;

	/** Where the table stands, and where its header ends and data begin, relative to it. */
	private TArea location = new TArea(-1, -1, -1, -1);
	private int firstHeaderRow;
	private int headerColumn;
	private int firstDataColumn;
	private int rowPageCount;
	private int columnPageCount;

	private PivotStyle autoFormatState;
	private short autoFormat;
	private CellAnchors cellAnchors;

	// captions
	private String pivotName;
	private String dataCaption;
	private String grandTotalCaption;
	private String errorCaption;
	private String missingCaption;
	private String rowHeaderCaption;
	private String columnHeaderCaption;
	private String pageStyle;
	private String pivotRangeStyle;
	private CharBuffer pivotRangeStyleName;
	private String vacatedStyle;
	private String tag;
	private final CharBuffer errorCaptionBuffer = new CharBuffer();
	private final CharBuffer missingCaptionBuffer = new CharBuffer();
	private final CharBuffer copyLabelBuffer = new CharBuffer();

	// options
	private boolean dataOnRows;
	private int dataPosition = -1;
	private boolean useErrorCaption;
	private boolean useMissingCaption = true;
	private boolean showItems = true;
	private boolean rowGrandTotals = true;
	private boolean columnGrandTotals = true;
	private boolean mergedItems;
	private boolean showHeaders = true;
	private boolean compact = true;
	private boolean compactData = true;
	private boolean outline;
	private boolean outlineData;
	private boolean fieldListDisabled;
	private boolean showMultipleLabel = true;
	private boolean showDataDropDown = true;
	private boolean showDrill = true;
	private boolean printDrill;
	private boolean showMemberPropertyTips = true;
	private boolean showDataTips = true;
	private boolean defaultName = true;
	private boolean drillingEnabled = true;
	private boolean fieldPropertiesEnabled = true;
	private boolean preserveFormatting = true;
	private boolean useAutoFormatting;
	private int pageCapacity;
	private boolean pageOverThenDown;
	private boolean subtotalHiddenItems;
	private boolean fieldPrintTitles;
	private boolean itemPrintTitles;
	private boolean showDropZones = true;
	private int createdVersion;
	private int updatedVersion;
	private int minRefreshableVersion;
	private int indentLevel = 1;
	private boolean showEmptyRow;
	private boolean showEmptyColumn;
	private boolean published;
	private boolean inGridDropZones;
	private boolean immersiveUI = true;
	private boolean multipleFieldFilters = true;
	private int chartFormat;
	private boolean fieldListSortAscending;
	private boolean customSorting = true;
	private boolean applyNumberFormats;
	private boolean applyBorderFormats;
	private boolean applyFontFormats;
	private boolean applyPatternFormats;
	private boolean applyAlignmentFormats;
	private boolean applyWidthHeightFormats = true;

	// state
	private boolean needsFieldRebuild;
	private boolean needsDataRebuild;
	private int bookLocks;
	private boolean overwriteCheckSuppressed;

	public PivotRangeImpl(Sheet sheet)
	{
		this(sheet.getBook(), sheet, null);
	}

	public PivotRangeImpl(Book book, Sheet sheet, Cache cache)
	{
		this.book = book;
		this.sheet = sheet;
		this.cache = cache;
		rowArea = new RowGroup(this, true);
		columnArea = new RowGroup(this, false);
		pageFields = new PivotPageFieldList(this);
		dataArea = new PivotLayout(this);
		dataField = dataArea.new DataField(this);
	}

	@Override
	protected CloneableNode sharedNewInstance(CopyContext context)
	{
		Sheet dstSheet = (Sheet) com.mirafen.util.ArrayUtil.getDstCopy(sheet, context);
		return new PivotRangeImpl(dstSheet.getBook(), dstSheet,
				(Cache) com.mirafen.util.ArrayUtil.getDstCopy(cache, context));
	}

	@Override
	protected void sharedCopy(BufferKey source, CopyContext context)
	{
		PivotRangeImpl other = (PivotRangeImpl) source;
		location = new TArea(other.location.getRow1(), other.location.getCol1(), other.location.getRow2(),
				other.location.getCol2());
		firstHeaderRow = other.firstHeaderRow;
		headerColumn = other.headerColumn;
		firstDataColumn = other.firstDataColumn;
		rowPageCount = other.rowPageCount;
		columnPageCount = other.columnPageCount;
		autoFormat = other.autoFormat;
		pivotName = other.pivotName;
		dataCaption = other.dataCaption;
		grandTotalCaption = other.grandTotalCaption;
		errorCaption = other.errorCaption;
		missingCaption = other.missingCaption;
		dataOnRows = other.dataOnRows;
		dataPosition = other.dataPosition;
		useErrorCaption = other.useErrorCaption;
		useMissingCaption = other.useMissingCaption;
		showItems = other.showItems;
		rowGrandTotals = other.rowGrandTotals;
		columnGrandTotals = other.columnGrandTotals;
		mergedItems = other.mergedItems;
		showHeaders = other.showHeaders;
		compact = other.compact;
		outline = other.outline;
		for (int i = 0; i < other.fields.getSize(); i++)
		{
			fields.add(other.fields.get(i).getDstCopy(context));
		}
		rowArea = (RowGroup) other.rowArea.getDstCopy(context);
		columnArea = (RowGroup) other.columnArea.getDstCopy(context);
		pageFields = (PivotPageFieldList) other.pageFields.getDstCopy(context);
		dataArea = (PivotLayout) other.dataArea.getDstCopy(context);
		dataField = (PivotLayout.DataField) other.dataField.getDstCopy(context);
		needsFieldRebuild = true;
		super.sharedCopy(source, context);
	}

	// ---------------------------------------------------------------- book, sheet, cache

	public Book getBook()
	{
		return book;
	}

	public Sheet getSheet()
	{
		return sheet;
	}

	/** The locale group of the book, for names, captions and comparisons. */
	public ThreadLocale getListenerGroup()
	{
		return book.getGroup();
	}

	public ThreadLocale getLocale()
	{
		return book.getGroup();
	}

	public Cache getCache()
	{
		return cache;
	}

	/** The cache the table takes its data from; the file reading the table then makes its fields (makeField). */
	public void setCache(Cache cache)
	{
		this.cache = cache;
	}

	/** True when the table has no cache to take its data from. */
	public boolean isCacheInvalid()
	{
		return cache == null;
	}

	/** Throws unless the table has a cache and a place on its sheet. */
	public void checkIsValidPivotRange() throws PivotRangeException
	{
		if (isCacheInvalid() || location.getRow1() < 0)
		{
			throw new PivotRangeException(PivotRangeException.eInvalidPivotRange);
		}
	}

	/** Gives every cache field a field of this table, and asks for the layout to be rebuilt. */
	public void onCacheChanged(Cache changed)
	{
		if (changed != cache || cache == null)
		{
			return;
		}
		for (int i = fields.getSize(); i < cache.getCalculatedCount(); i++)
		{
			fields.add(new CachePivotField(this, cache.getCalculatedItem(i)));
		}
		needsFieldRebuild = true;
		needsDataRebuild = true;
	}

	/** The book's pivot group: the scope of edits to what the book's pivot tables share. */
	public PivotGroup getPivotGroup()
	{
		return book.getPivotGroupImpl();
	}

	public void lockBook()
	{
		book.getLock();
		bookLocks++;
	}

	public void unlockBook()
	{
		if (bookLocks > 0)
		{
			bookLocks--;
			book.releaseLock();
		}
	}

	/** The next change may write over cells outside the table without asking. */
	public void suppressOverwriteCheck()
	{
		overwriteCheckSuppressed = true;
	}

	// ---------------------------------------------------------------- fields

	public int getFieldCount()
	{
		return fields.getSize();
	}

	public int getItemCount()
	{
		return fields.getSize();
	}

	public CachePivotField getField(int index)
	{
		return (CachePivotField) fields.get(index);
	}

	public CachePivotField getItem(int index)
	{
		return getField(index);
	}

	public PivotField getField000(int index)
	{
		return fields.get(index);
	}

	/** Adds the field of the next cache field, as a file lists the fields in cache order. */
	public CachePivotField makeField()
	{
		CachePivotField field = new CachePivotField(this, cache.getCalculatedItem(fields.getSize()));
		fields.add(field);
		return field;
	}

	/** The field of the table that shows the cache field. */
	public CachePivotField findField(CacheField cacheField)
	{
		for (int i = 0; i < fields.getSize(); i++)
		{
			CachePivotField field = getField(i);
			if (field.getCacheField() == cacheField)
			{
				return field;
			}
		}
		return null;
	}

	/** The index of the field with the name, compared without case; -1 when there is none. */
	public int indexOfField(CharBuffer name)
	{
		for (int i = 0; i < fields.getSize(); i++)
		{
			CharBuffer fieldName = getField(i).getName();
			if (fieldName != null && fieldName.compare(getListenerGroup(), name, true) == 0)
			{
				return i;
			}
		}
		return -1;
	}

	public PivotField getFieldByName(CharBuffer name)
	{
		int index = indexOfField(name);
		return index < 0 ? null : fields.get(index);
	}

	/** Renumbers the fields by their position. */
	public void renumberFields()
	{
		fields.setNewIndexToIdentity();
	}

	/** True when one cache field is shown by more than one field of the table. */
	public boolean hasFieldUsedMultipleTimes()
	{
		for (int i = 0; i < fields.getSize(); i++)
		{
			for (int j = i + 1; j < fields.getSize(); j++)
			{
				if (getField(i).getCacheField() == getField(j).getCacheField())
				{
					return true;
				}
			}
		}
		return false;
	}

	/** The data field: the field that stands for the summaries in the row or column area. */
	public PivotLayout.DataField getDataField2()
	{
		return dataField;
	}

	/** A name source is kept between uses, since formulas of calculated items are parsed often. */
	private PtSource pooledNameSource;

	/**
	 * A name source for the formulas of this table, told whether names may be given by position,
	 * whether page fields, pending fields and clipped names are recognised.
	 */
	public PtSource getPTNameSource(boolean digitsAllowed, boolean pageEnabled, boolean usePendingFields,
			boolean clipEnabled)
	{
		PtSource source = swapNameSource(null);
		source.setDigitsAllowed(digitsAllowed);
		source.setPageEnabled(pageEnabled);
		source.setUsePendingFields(usePendingFields);
		source.setClipEnabled(clipEnabled);
		return source;
	}

	/** A cleared name source whose parent is the given one (null for none). */
	public PtSource swapNameSource(PtSource parent)
	{
		PtSource source = pooledNameSource != null ? pooledNameSource : new PtSource(this);
		pooledNameSource = null;
		source.clear();
		source.setParent(parent);
		return source;
	}

	/** Takes a name source back for later use. */
	public void releaseNameSource(PtSource source)
	{
		if (source != null)
		{
			source.setParent(null);
			pooledNameSource = source;
		}
	}

	/**
	 * True when a cache record passes the page fields: its value is the shown page item, or, with
	 * all items shown, not a hidden item.
	 */
	boolean matchesRecord(CacheRecord record)
	{
		for (int i = 0; i < pageFields.getFieldCount2(); i++)
		{
			CachePivotField field = (CachePivotField) pageFields.getField2(i);
			CacheItem value = (CacheItem) record.getObject(field.getCacheField().getLegacyNewIndex());
			if (value == null)
			{
				continue;
			}
			SD page = field.getCharBufferItem();
			if (page != null)
			{
				if (page.getField() != value)
				{
					return false;
				}
			}
			else
			{
				SD item = field.getShownItem(value.getLegacyNewIndex());
				if (item != null && item.isHidden())
				{
					return false;
				}
			}
		}
		return true;
	}

	// ---------------------------------------------------------------- areas

	public RowGroup getRowArea()
	{
		return rowArea;
	}

	public RowGroup getColumnArea()
	{
		return columnArea;
	}

	public PivotPageFieldList getPageFields()
	{
		return pageFields;
	}

	/** The data area, which holds the summaries. */
	public PivotLayout getPageArea()
	{
		return dataArea;
	}

	/**
	 * The value of summary for the items of fields (a reference to a body cell in a calculated
	 * item's formula): the cell where the row and the column line matching the items cross (the
	 * table's cell, so a table read from a file answers with the values it holds); #REF! when
	 * either area has no single matching line.
	 */
	public com.mirafen.util.CellValue findBodyEntry(PivotSummary summary, PivotField.Array fields, SD.Array items)
	{
		com.mirafen.util.CellValue value = new com.mirafen.util.CellValue();
		int row = rowArea.findMatchingLine(summary, fields, items);
		int column = columnArea.findMatchingLine(summary, fields, items);
		if (row < 0 || column < 0)
		{
			value.setError((short) 3);
			return value;
		}
		com.mirafen.ss.Cell cell = sheet.getCell(getDataRow() + row, getDataCol() + column);
		if (cell == null)
		{
			value.setEmpty();
		}
		else
		{
			value.copy(cell);
		}
		return value;
	}

	/**
	 * The handler of the drop-down of one of this table's field buttons (SSView.getComboBoxListener);
	 * null when the view is not one of its buttons.
	 */
	public com.mirafen.ss.ComboBoxPopupHandler getFilterControlListener(com.mirafen.ss.FormControlShape.View view)
	{
		for (int i = 0; i < getAreaCount(); i++)
		{
			if (getArea(i).getComboBoxRef(view) != null)
			{
				return new com.mirafen.ss.ComboBoxPopupHandler(view);
			}
		}
		return null;
	}

	/** The summary named name (its own name, else its source field's name); null when there is none. */
	private PivotSummary findSummaryByName(CharBuffer name)
	{
		if (name == null)
			return null;
		PivotSummary summary = dataArea.findSummary(name.toString());
		if (summary == null)
		{
			int index = dataArea.findIndexByName(name);
			summary = index < 0 ? null : dataArea.getSummary(index);
		}
		return summary;
	}

	/** GETPIVOTDATA(ref, "data field"): the grand total of the summary named dataFieldName; #REF! when there is none. */
	public com.mirafen.util.CellValue findBodyEntry(CharBuffer dataFieldName, formula.CalcValue ref)
	{
		return findBodyEntry(0, dataFieldName, null, null);
	}

	/**
	 * GETPIVOTDATA("data field", ref, field1, item1, ...): the value of the summary named dataFieldName
	 * for the first pairCount field and item pairs; #REF! when a name matches nothing.
	 */
	public com.mirafen.util.CellValue findBodyEntry(int pairCount, CharBuffer dataFieldName, CharBuffer[] fieldNames,
		com.mirafen.util.CellValue[] items)
	{
		PivotSummary summary = findSummaryByName(dataFieldName);
		PivotField.Array pairFields = new PivotField.Array();
		SD.Array pairItems = new SD.Array();
		for (int i = 0; summary != null && i < pairCount; i++)
		{
			PivotField field = getFieldByName(fieldNames[i]);
			int index = field instanceof CachePivotField ? ((CachePivotField) field).findItemIndex(items[i].getCharBuffer(getLocale())) : -1;
			if (index < 0)
				summary = null;
			else
			{
				pairFields.add(field);
				pairItems.add(((CachePivotField) field).getItemAt(index));
			}
		}
		if (summary == null)
		{
			com.mirafen.util.CellValue value = new com.mirafen.util.CellValue();
			value.setError((short) 3);
			return value;
		}
		return findBodyEntry(summary, pairFields, pairItems);
	}

	/**
	 * The values field's items are sorted by (AutoSort, AutoShow): for each item of field's cache
	 * field (by its index), the subtotal operator (0 sum, 1 count, 2 average, 3 max, 4 min, 5
	 * product, 6 count of numbers, 7 stdDev, 8 stdDevP, 9 var, 10 varP) of the numbers of data
	 * over the records of the item. An item without numbers gets NaN (count: 0).
	 */
	protected void computeSortValues(CachePivotField field, CacheField data, short operator, double[] values)
	{
		CacheField items = field.getCacheField();
		int size = values.length;
		double[] sum = new double[size], sumSquares = new double[size], product = new double[size];
		double[] min = new double[size], max = new double[size];
		int[] count = new int[size], numbers = new int[size];
		java.util.Arrays.fill(product, 1);
		java.util.Arrays.fill(min, Double.POSITIVE_INFINITY);
		java.util.Arrays.fill(max, Double.NEGATIVE_INFINITY);
		for (int r = 0, n = cache.getRowCount(); r < n; r++)
		{
			CacheItem item = items.getDerivedRecordAt(r);
			CacheItem value = data.getDerivedRecordAt(r);
			int index = item != null ? item.getLegacyNewIndex() : -1;
			if (index < 0 || index >= size || value == null || value instanceof BlankItem)
				continue;
			count[index]++;
			if (value instanceof NumberItem)
			{
				double x = value.getNumber();
				numbers[index]++;
				sum[index] += x;
				sumSquares[index] += x * x;
				product[index] *= x;
				min[index] = Math.min(min[index], x);
				max[index] = Math.max(max[index], x);
			}
		}
		for (int i = 0; i < size; i++)
		{
			int k = numbers[i];
			double mean = k > 0 ? sum[i] / k : Double.NaN;
			double squares = sumSquares[i] - k * mean * mean;
			switch (operator)
			{
				case 1: values[i] = count[i]; break;
				case 2: values[i] = mean; break;
				case 3: values[i] = k > 0 ? max[i] : Double.NaN; break;
				case 4: values[i] = k > 0 ? min[i] : Double.NaN; break;
				case 5: values[i] = k > 0 ? product[i] : Double.NaN; break;
				case 6: values[i] = k; break;
				case 7: values[i] = k > 1 ? Math.sqrt(squares / (k - 1)) : Double.NaN; break;
				case 8: values[i] = k > 0 ? Math.sqrt(squares / k) : Double.NaN; break;
				case 9: values[i] = k > 1 ? squares / (k - 1) : Double.NaN; break;
				case 10: values[i] = k > 0 ? squares / k : Double.NaN; break;
				default: values[i] = k > 0 ? sum[i] : Double.NaN; break;
			}
		}
	}

	/** The area the data field goes to when there are two summaries or more. */
	public RowGroup getActiveArea()
	{
		return dataOnRows ? rowArea : columnArea;
	}

	/** The position of the data field in its area; -1 for the end. */
	public int getDataPositionValue()
	{
		return dataPosition;
	}

	public int getAreaCount()
	{
		return 4;
	}

	/** The areas in order: rows, columns, page fields, data. */
	public PivotFieldList getArea(int index)
	{
		switch (index)
		{
		case 0:
			return rowArea;
		case 1:
			return columnArea;
		case 2:
			return pageFields;
		case 3:
			return dataArea;
		default:
			return null;
		}
	}

	/** The area by its code: 1 rows, 2 columns, 3 page fields, 4 data. */
	public PivotFieldList getArea(short code)
	{
		return code >= 1 && code <= 4 ? getArea(code - 1) : null;
	}

	/** Asks every area to lay itself out again. */
	public void markAllDirty()
	{
		needsFieldRebuild = true;
		needsDataRebuild = true;
	}

	public void setNeedsFieldRebuild(boolean value)
	{
		needsFieldRebuild = value;
	}

	public void setNeedsDataRebuild(boolean value)
	{
		needsDataRebuild = value;
	}

	/** True when the data field heads rows of its own above the items, as it does when two or more
	 * summaries are shown down the rows. */
	public boolean needsExtraRows()
	{
		return !dataOnRows && dataArea.getSummaryCount() > 1;
	}

	// ---------------------------------------------------------------- where the table stands

	public TArea getBounds()
	{
		return location;
	}

	/** The cells the table covers. */
	public TAreaConst getArea()
	{
		return location;
	}

	public void setLocation(TArea area)
	{
		location = area;
	}

	public void setFirstHeaderRow(int row)
	{
		firstHeaderRow = row;
	}

	/** The first data row, counted from the top of the table. */
	/** The sheet row where the data begin (the file's firstDataRow is kept relative). */
	public int getHeaderColumn()
	{
		return location.getRow1() + headerColumn;
	}

	public void setHeaderColumn(int row)
	{
		headerColumn = row;
	}

	/** The first data column, counted from the left of the table. */
	/** The sheet column where the data begin (the file's firstDataCol is kept relative). */
	public int getFirstDataColumnIndex()
	{
		return location.getCol1() + firstDataColumn;
	}

	public void setFirstDataColumnIndex(int col)
	{
		firstDataColumn = col;
	}

	/** The sheet column where the data begin: the end of the row labels (the data area and its header start there). */
	public int getEndColumn()
	{
		return location.getCol1() + firstDataColumn;
	}

	/** The sheet row where the data begin. */
	public int getDataRow()
	{
		return location.getRow1() + headerColumn;
	}

	/** The sheet column where the data begin. */
	public int getDataCol()
	{
		return location.getCol1() + firstDataColumn;
	}

	public void setRowPageCount(int count)
	{
		rowPageCount = count;
	}

	public void setColumnPageCount(int count)
	{
		columnPageCount = count;
	}

	/** Empties the cells of the area, keeping their formats. */
	public void clearArea(TAreaConst area)
	{
		for (int row = area.getRow1(); row <= area.getRow2(); row++)
		{
			for (int col = area.getCol1(); col <= area.getCol2(); col++)
			{
				sheet.setTextAndFormat(row, col, null, getCellAnchors().getFormat(row, col), false);
			}
		}
	}

	/** Empties the cells of the area and gives them the formats anchored there. */
	public void clearAnchorCells(TAreaConst area)
	{
		clearArea(area);
	}

	/** The formats kept for the cells of the table. */
	public CellAnchors getCellAnchors()
	{
		if (cellAnchors == null)
		{
			cellAnchors = new CellAnchors(this);
		}
		return cellAnchors;
	}

	// ---------------------------------------------------------------- style

	public PivotRangeImpl getPivotRange()
	{
		return this;
	}

	public PivotStyle getAutoFormatState()
	{
		if (autoFormatState == null)
		{
			autoFormatState = PivotStyle.createClassic(this);
		}
		return autoFormatState;
	}

	/** The auto-format by its code, as a file gives it. */
	public void setAutoFormat(short code)
	{
		autoFormat = code;
	}

	public void setPivotRangeStyle(String name)
	{
		pivotRangeStyle = name;
	}

	public void setPivotRangeStyleBuffer(CharBuffer name)
	{
		pivotRangeStyleName = name;
	}

	public void setPageStyle(String name)
	{
		pageStyle = name;
	}

	public void setVacatedStyle(String name)
	{
		vacatedStyle = name;
	}

	// ---------------------------------------------------------------- captions

	public void setPivotName(String name)
	{
		pivotName = name;
	}

	public void setDataCaption(String caption)
	{
		dataCaption = caption;
	}

	/** The caption of the summaries' header (the data field's title). */
	public String getSubtotalLabel()
	{
		return dataCaption != null ? dataCaption : "";
	}

	// ---------------------------------------------------------------- building the table

	/**
	 * Called once a table has been read from a file: the lines the file lists are tied to their
	 * areas and numbered, and every area finds its cells. The cells keep the values the file holds.
	 */
	public void register() throws CellException
	{
		rowArea.attachItems();
		columnArea.attachItems();
		rowArea.resetIndexes();
		columnArea.resetIndexes();
		for (int i = 0; i < getAreaCount(); i++)
		{
			getArea(i).clearSelection();
		}
		needsFieldRebuild = false;
		needsDataRebuild = false;
	}

	/**
	 * Builds the table again after its fields changed (a field dragged off, as PivotDragHandler
	 * does): removing a field marks nothing dirty, so the table is always rebuilt.
	 */
	public void revalidate() throws CellException
	{
		refresh();
	}

	/**
	 * Builds the table from its cache: every cache record the page fields (and AutoShow) let through
	 * gets its row line and its column line (with the subtotal and grand total lines over them);
	 * lines for calculated items and for items without data are added; the record's
	 * values are summarized in the cell where the two lines cross and then added to the totals
	 * over that cell, the table is sized to its lines, every area writes its cells and the style
	 * is put on them.
	 */
	public void refresh() throws CellException
	{
		if (cache == null || isCacheInvalid() || location.getRow1() < 0)
		{
			return;
		}
		// Fields the cache gained since (a date grouping's part fields) get their table fields.
		onCacheChanged(cache);
		clearArea(location);
		if (pageFields.getClearArea().getRow1() >= 0)
		{
			clearArea(pageFields.getClearArea());
		}
		rowArea.refreshItems();
		columnArea.refreshItems();
		// Fields that show only some items (AutoShow) filter the records by a first pass.
		rowArea.markCustomSubtotal();
		columnArea.markCustomSubtotal();
		dataArea.refreshSummaries();
		// The summaries are numbered by place: the data field's lines are keyed by that number.
		dataArea.resetIndexMap();

		int summaryCount = dataArea.getSummaryCount();
		int recordCount = cache.getRowCount();
		CacheRecord record = new CacheRecord();
		record.setSize(getItemCount(), true);
		LineItem[][] rowLines = new LineItem[recordCount][];
		LineItem[][] columnLines = new LineItem[recordCount][];
		for (int r = 0; r < recordCount; r++)
		{
			for (int i = cache.getCalculatedCount(); --i >= 0;)
			{
				CacheField field = cache.getCalculatedItem(i);
				record.setObject(field.getLegacyNewIndex(), field.getDerivedRecordAt(r));
			}
			if (!matchesRecord(record) || !rowArea.acceptsRecord(record) || !columnArea.acceptsRecord(record))
			{
				continue;
			}
			// The areas hand back a shared list (one line a summary where the area holds the data
			// field), so the lines are taken before the next call.
			rowLines[r] = linesOf(rowArea.buildLineItems(record, summaryCount, true));
			columnLines[r] = linesOf(columnArea.buildLineItems(record, summaryCount, true));
		}
		rowArea.sortAndCompact();
		columnArea.sortAndCompact();
		// Lines of calculated items, then the items without data of fields that show all items.
		if (cache.getItemListSize() > 0)
		{
			rowArea.rebuildLines(true);
			rowArea.sortAndCompact();
			columnArea.rebuildLines(true);
			columnArea.sortAndCompact();
		}
		rowArea.fillBlankItems(true);
		columnArea.fillBlankItems(true);
		// A line's place in its area is its index into the computed values.
		rowArea.resetIndexes();
		columnArea.resetIndexes();

		dataArea.resetCalcItems();
		java.util.LinkedHashMap<Long, LineItem[]> cells = new java.util.LinkedHashMap<Long, LineItem[]>();
		for (int r = 0; r < recordCount; r++)
		{
			if (rowLines[r] == null || columnLines[r] == null)
			{
				continue;
			}
			for (LineItem rowLine : rowLines[r])
			{
				for (LineItem columnLine : columnLines[r])
				{
					dataArea.addRecord(rowLine, columnLine, r);
					long key = ((long) rowLine.getDataIndex() << 32) | (columnLine.getDataIndex() & 0xffffffffL);
					if (!cells.containsKey(key))
					{
						cells.put(key, new LineItem[] { rowLine, columnLine });
					}
				}
			}
		}
		// Each cell the records reached is added once to the subtotals and grand totals over it:
		// the lines of each area that total its line (found by their items, as one total line
		// totals many lines).
		for (LineItem[] cell : cells.values())
		{
			java.util.List<LineItem> rows = totalsOf(rowArea, cell[0]);
			java.util.List<LineItem> columns = totalsOf(columnArea, cell[1]);
			for (LineItem row : rows)
			{
				for (LineItem column : columns)
				{
					if (row != cell[0] || column != cell[1])
					{
						dataArea.addCellTo(cell[0], cell[1], row, column);
					}
				}
			}
		}
		// Summaries of calculated fields are computed from the totals of the fields their formulas
		// name, in every cell.
		if (dataArea.hasDataItemSummary())
		{
			for (int row = 0; row < rowArea.getItemCount(); row++)
			{
				for (int column = 0; column < columnArea.getItemCount(); column++)
				{
					dataArea.linkDataField(row, column);
				}
			}
		}

		placeTable();
		for (int i = 0; i < getAreaCount(); i++)
		{
			getArea(i).clearSelection();
		}
		pageFields.resetLayout();
		rowArea.resetLayout();
		columnArea.resetLayout();
		dataArea.resetLayout();
		getAutoFormatState().apply();
		needsFieldRebuild = false;
		needsDataRebuild = false;
	}

	/**
	 * The line and the lines of the area that total it: the grand total and the subtotals whose
	 * items (and summary) are the line's.
	 */
	private static java.util.List<LineItem> totalsOf(RowGroup area, LineItem line)
	{
		java.util.List<LineItem> result = new java.util.ArrayList<LineItem>();
		result.add(line);
		for (int i = 0; i < area.getItemCount(); i++)
		{
			LineItem total = area.getItem(i);
			if (total == line || total.getDataIndex() == -1
					|| !(total.isGrandTotal() || total.isSubtotal() || total.getDepth() < line.getDepth()))
			{
				continue;
			}
			boolean contains = true;
			for (int j = 0; contains && j < total.getCellCount() && j < line.getCellCount(); j++)
			{
				PivotCell cell = total.getCell(j);
				contains = cell == null || cell.isNullItem() || cell == line.getCell(j);
			}
			if (contains)
			{
				result.add(total);
			}
		}
		return result;
	}

	/** The lines an area built for a record; null when it built none. */
	private static LineItem[] linesOf(LineItem.Array lines)
	{
		if (lines.getSize() == 0)
		{
			return null;
		}
		LineItem[] result = new LineItem[lines.getSize()];
		for (int i = 0; i < result.length; i++)
		{
			result[i] = lines.get(i);
		}
		return result;
	}

	/**
	 * Sizes the table to its lines, its top left corner staying where it is: the row labels take
	 * one column per row field (at least one; the areas lay their labels out in that tabular form,
	 * the compact form is not modelled), the column labels one row
	 * per column field below the header row, and the data one row per row line and one column per
	 * column line.
	 */
	private void placeTable()
	{
		int rowFields = rowArea.getFieldCount2();
		int columnFields = columnArea.getFieldCount2();
		firstDataColumn = Math.max(1, rowFields);
		headerColumn = columnFields + 1;
		firstHeaderRow = columnFields > 0 ? 1 : 0;
		int rows = Math.max(1, rowArea.countVisibleItems());
		int columns = Math.max(1, columnArea.countVisibleItems());
		location.set(location.getRow1(), location.getCol1(), location.getRow1() + headerColumn + rows - 1,
				location.getCol1() + firstDataColumn + columns - 1);
	}

	/**
	 * Gives the calculated field of that name a new formula: the text is parsed against this
	 * table's fields, in the locale given, and the table is marked for a rebuild.
	 */
	public void setCalculatedFieldFormula(CharBuffer name, CharBuffer formula, com.mirafen.util.LocaleSettings locale)
		throws CellException
	{
		for (int i = 0; i < cache.getFieldListSize(); i++)
		{
			CacheField cacheField = cache.getFieldAt(i).getCacheField();
			if (cacheField.getName() != null && cacheField.getName().toString().equalsIgnoreCase(name.toString()))
			{
				PtSource parser = getPTNameSource(false, false, false, false);
				try
				{
					com.mirafen.ss.Formula parsed = book.getCalcEngine().parse(formula, book, parser, null, locale);
					cache.setFieldAt(new CalcFormulas.Field((PivotTableField) cacheField, parsed, parser.copyTokens()), i);
				}
				finally
				{
					releaseNameSource(parser);
				}
				markAllDirty();
				return;
			}
		}
		throw new FillException(FillException.eFieldNotCalcField);
	}

	/** The data field's title; empty when the file gave none. */
	public CharBuffer getDataFieldCaption()
	{
		return new CharBuffer(getSubtotalLabel());
	}

	/** Puts the data field on the rows (area code 1) or on the columns (any other area). */
	public void setDataOrientation(short areaType)
	{
		dataOnRows = areaType == 1;
	}

	/** The position of the data field in its area; -1 for the last. */
	public void setDataFieldPosition(int position)
	{
		dataPosition = position;
	}

	/** The summary functions by subtotal type, as the default summary names show them. */
	private static final String[] summaryFunctionNames = {
		"Sum", "Count", "Average", "Max", "Min", "Product", "Count", "StdDev", "StdDevp", "Var", "Varp"
	};

	/**
	 * The pattern of a summary's default name for the subtotal type (0 sum ... 10 population
	 * variance): %1 stands for the field's name.
	 */
	public String getSummaryFunctionName(short type)
	{
		String function = type >= 0 && type < summaryFunctionNames.length ? summaryFunctionNames[type] : summaryFunctionNames[0];
		return function + " of %1";
	}

	/** The number format of a new summary of the field: its source column's, else the book's default. */
	public ValueFormat getValueFormat2(CachePivotField field)
	{
		ValueFormat format = field.getCacheField().getValueFormat();
		return format != null ? format : book.getDefaultValueFormat();
	}

	public String getGrandTotalCaption()
	{
		return grandTotalCaption;
	}

	public void setGrandTotalCaption(String caption)
	{
		grandTotalCaption = caption;
	}

	public void setErrorCaption(String caption)
	{
		errorCaption = caption;
	}

	public CharBuffer getErrorCaptionBuffer()
	{
		errorCaptionBuffer.init(errorCaption != null ? errorCaption : "");
		return errorCaptionBuffer;
	}

	public boolean isErrorCaptionShown()
	{
		return useErrorCaption;
	}

	public void setUseErrorCaption(boolean value)
	{
		useErrorCaption = value;
	}

	public void setMissingCaption(String caption)
	{
		missingCaption = caption;
	}

	public CharBuffer getMissingCaptionBuffer()
	{
		missingCaptionBuffer.init(missingCaption != null ? missingCaption : "");
		return missingCaptionBuffer;
	}

	public boolean isMissingCaptionShown()
	{
		return useMissingCaption;
	}

	public void setUseMissingCaption(boolean value)
	{
		useMissingCaption = value;
	}

	/** A buffer for an item's caption while it is copied. */
	public CharBuffer getCopyLabelBuffer()
	{
		return copyLabelBuffer;
	}

	public void setRowHeaderCaption(String caption)
	{
		rowHeaderCaption = caption;
	}

	public void setColumnHeaderCaption(String caption)
	{
		columnHeaderCaption = caption;
	}

	public void setTag(String tag)
	{
		this.tag = tag;
	}

	// ---------------------------------------------------------------- options

	public void setIsDataOnRows(boolean value)
	{
		dataOnRows = value;
	}

	public void setDataPosition(int position)
	{
		dataPosition = position;
	}

	public boolean isShowItems()
	{
		return showItems;
	}

	public void setShowItems(boolean value)
	{
		showItems = value;
	}

	public boolean isRowGrandTotals()
	{
		return rowGrandTotals;
	}

	public void setWantRowGrandTotals(boolean value)
	{
		rowGrandTotals = value;
	}

	public boolean isColumnGrandTotals()
	{
		return columnGrandTotals;
	}

	public void setWantColumnGrandTotals(boolean value)
	{
		columnGrandTotals = value;
	}

	/** The compact form: the row fields share one column. */
	public boolean isCompact()
	{
		return compact;
	}

	/** A cell keeps its format when the table is laid out again. */
	public boolean isPreserveFormatting()
	{
		return preserveFormatting;
	}

	/** The field name cells show drop-down buttons. */
	public boolean isShowDataDropDown()
	{
		return showDataDropDown;
	}

	public boolean isMergedItems()
	{
		return mergedItems;
	}

	public void setWantMergedItems(boolean value)
	{
		mergedItems = value;
	}

	public void setShowHeaders(boolean value)
	{
		showHeaders = value;
	}

	public void setWantCompact(boolean value)
	{
		compact = value;
	}

	public void setWantCompactData(boolean value)
	{
		compactData = value;
	}

	public void setWantOutline(boolean value)
	{
		outline = value;
	}

	public void setWantOutlineData(boolean value)
	{
		outlineData = value;
	}

	public void setIsFieldListDisabled(boolean value)
	{
		fieldListDisabled = value;
	}

	public void setWantShowMultipleLabel(boolean value)
	{
		showMultipleLabel = value;
	}

	public void setShowDataDropDown(boolean value)
	{
		showDataDropDown = value;
	}

	public void setShowDrill(boolean value)
	{
		showDrill = value;
	}

	public void setPrintDrill(boolean value)
	{
		printDrill = value;
	}

	public void setShowMemberPropertyTips(boolean value)
	{
		showMemberPropertyTips = value;
	}

	public void setShowDataTips(boolean value)
	{
		showDataTips = value;
	}

	public void setPivotRangeDefaultName(boolean value)
	{
		defaultName = value;
	}

	public void setIsDrillingEnabled(boolean value)
	{
		drillingEnabled = value;
	}

	public void setFieldPropertiesEnabled(boolean value)
	{
		fieldPropertiesEnabled = value;
	}

	public void setPreserveFormatting(boolean value)
	{
		preserveFormatting = value;
	}

	public void setUseAutoFormatting(boolean value)
	{
		useAutoFormatting = value;
	}

	/** Page fields per column (down then over) or per row (over then down); 0 puts all in one. */
	public int getPageCapacity()
	{
		return pageCapacity;
	}

	public boolean isPageOverThenDown()
	{
		return pageOverThenDown;
	}

	public void setPageCapacity(int value)
	{
		pageCapacity = value;
	}

	public void setPageOverThenDown(boolean value)
	{
		pageOverThenDown = value;
	}

	public void setSubtotalHiddenItems(boolean value)
	{
		subtotalHiddenItems = value;
	}

	public void setWantFieldPrintTitles(boolean value)
	{
		fieldPrintTitles = value;
	}

	public void setWantItemPrintTitles(boolean value)
	{
		itemPrintTitles = value;
	}

	public void setShowDropZones(boolean value)
	{
		showDropZones = value;
	}

	public void setCreatedVersion(int value)
	{
		createdVersion = value;
	}

	public void setUpdatedVersion(int value)
	{
		updatedVersion = value;
	}

	public void setMinRefreshableVersion(int value)
	{
		minRefreshableVersion = value;
	}

	public void setIndentLevel(int value)
	{
		indentLevel = value;
	}

	public void setShowEmptyRow(boolean value)
	{
		showEmptyRow = value;
	}

	public void setShowEmptyColumn(boolean value)
	{
		showEmptyColumn = value;
	}

	public void setIsPublished(boolean value)
	{
		published = value;
	}

	public void setWantInGridDropZones(boolean value)
	{
		inGridDropZones = value;
	}

	public void setWantImmersiveUI(boolean value)
	{
		immersiveUI = value;
	}

	public void setAllowMultipleFieldFilters(boolean value)
	{
		multipleFieldFilters = value;
	}

	public void setChartFormat(int value)
	{
		chartFormat = value;
	}

	public void setIsFieldListSortAscending(boolean value)
	{
		fieldListSortAscending = value;
	}

	public void setAllowCustomSorting(boolean value)
	{
		customSorting = value;
	}

	public void setApplyNumberFormats(boolean value)
	{
		applyNumberFormats = value;
	}

	public void setApplyBorderFormats(boolean value)
	{
		applyBorderFormats = value;
	}

	public void setApplyFontFormats(boolean value)
	{
		applyFontFormats = value;
	}

	public void setApplyPatternFormats(boolean value)
	{
		applyPatternFormats = value;
	}

	public void setApplyAlignmentFormats(boolean value)
	{
		applyAlignmentFormats = value;
	}

	public void setApplyWidthHeightFormats(boolean value)
	{
		applyWidthHeightFormats = value;
	}
}
