package com.mirafen.ss;

import app.hyperlink.Hyperlink;
import app.hyperlink.HyperlinkCollection;
import app.io.StreamWriter;

import com.mirafen.CellException;
import com.mirafen.GRObject;
import com.mirafen.RangeRef;
import com.mirafen.drawing.Drawing;
import com.mirafen.drawing.DrawingClient;
import com.mirafen.paint.RTree;
import com.mirafen.util.CellValue;
import com.mirafen.util.CharBuffer;
import com.mirafen.util.CopyContext;
import com.mirafen.util.HintedBase;
import com.mirafen.util.LocaleSettings;
import com.mirafen.util.TextSink;
import com.mirafen.util.ThreadLocale;

import filter.AutoFilterHandle;
import filter.DataFilter;
import formula.CalcValue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

/**
 * One sheet of a book: its cells by row and column (values, formulas and formats), the row and
 * column settings, merged cells, hyperlinks, validations, conditional formats, page setup,
 * protection and the objects drawn on it.
 */
public class Sheet extends HintedBase
{
	public static final int MAX_ROW = 1048575;
	public static final int MAX_COL = 16383;

	// protection flags, the bits of View.sheetProtectionAllow*
	static final int ALLOW_EDIT_OBJECTS = 1;
	static final int ALLOW_EDIT_SCENARIOS = 2;
	static final int ALLOW_FORMAT_CELLS = 4;
	static final int ALLOW_FORMAT_COLUMNS = 8;
	static final int ALLOW_FORMAT_ROWS = 16;
	static final int ALLOW_INSERT_COLUMNS = 32;
	static final int ALLOW_INSERT_ROWS = 64;
	static final int ALLOW_INSERT_HYPERLINKS = 128;
	static final int ALLOW_DELETE_COLUMNS = 256;
	static final int ALLOW_DELETE_ROWS = 512;
	static final int ALLOW_SELECT_LOCKED = 1024;
	static final int ALLOW_SORT = 2048;
	static final int ALLOW_AUTO_FILTER = 4096;
	static final int ALLOW_PIVOT_RANGES = 8192;
	static final int ALLOW_SELECT_UNLOCKED = 16384;
	static final int ALLOW_DEFAULT = 17408;

	public Book m_book;
	public int sheetNumber;
	private String name = "";
	public String codeName;
	public String chartTitle;
	/** 0 shown, 1 hidden, 2 very hidden */
	public short visibility;
	/** 0 worksheet, 1 dialog/macro sheet, 2 chart sheet */
	public short m_eSheetType;
	public int firstRecordPos;
	public int enhancedProtection;
	public boolean hasEnhancedProtection;
	public boolean m_bProtected;
	public short passwordHash;
	private String password;
	private int protectionFlags = ALLOW_DEFAULT;
	private boolean enableProtection = true;
	public int maxObjectId;
	public boolean m_bLotusEvaluation;

	/** used range */
	public int firstRow = 0, lastRow = -1;
	private int firstCol = Integer.MAX_VALUE, lastCol = -1;
	public int m_dirtyRow1 = Integer.MAX_VALUE, m_dirtyRow2 = -1;

	public final CellArray.Array m_rows = new CellArray.Array();
	public RowColInfoList m_rowInfo;
	public RowColInfoList m_colInfo;
	public final RTree m_anchors = new RTree();
	public final RTree m_anchorsEx = new RTree();
	public final com.mirafen.util.Array m_shapes = new com.mirafen.util.Array(GRObject.class);
	public PrintInfo printInfo = new PrintInfo();

	public ExtendedFormat topLeftFormat;
	public ExtendedFormat rowHeaderFormat;
	public ExtendedFormat colHeaderFormat;
	public ExtendedFormat topLeftHeaderFormat;
	public CellFormat m_headerFormat;

	private final ArrayList<TArea> mergedCells = new ArrayList<TArea>();
	private final ArrayList<Hyperlink> hyperlinks = new ArrayList<Hyperlink>();
	private final ArrayList<DVRecord> validations = new ArrayList<DVRecord>();
	private final ArrayList<ConditionalFormat> conditionalFormats = new ArrayList<ConditionalFormat>();
	private final ArrayList<TArea[]> conditionalFormatAreas = new ArrayList<TArea[]>();
	private final ArrayList<pivot.PivotRangeImpl> pivotRanges = new ArrayList<pivot.PivotRangeImpl>();
	private final HashMap<Integer, String> rowText = new HashMap<Integer, String>();
	private final HashMap<Integer, String> colText = new HashMap<Integer, String>();
	private String topLeftText = "";
	private int headerHeight = -1, headerWidth = -1;
	private int charWidth = 7, horzResolution = 96, sizingRowHeight = 255;
	private short tabColor = -1;
	private byte[] sheetLayoutData;
	private String controlsContent;
	private HashMap controlsRels;
	private boolean reportOption;
	private Drawing drawing;
	private final SheetDrawingClient drawingClient = new SheetDrawingClient();
	private DataFilter dataFilter;
	private SheetViewInfo headlessViewInfo;
	private final HashMap<BookViewInfo, SheetViewInfo> viewInfos = new HashMap<BookViewInfo, SheetViewInfo>();
	private HeaderFooterPictures headerFooterShapes;
	private final RWSheetImpl rwSheet = new RWSheetImpl();
	private final TArea scratch = new TArea();

	/** The pending operation of an Action: prepareForX records it, finishX runs it. */
	private Runnable pendingOperation;

	public Sheet(Book book, int sheetNumber)
	{
		this.m_book = book;
		this.sheetNumber = sheetNumber;
		ExtendedFormat format = book.getDefaultFormat();
		m_rowInfo = new RowColInfoList(MAX_ROW, 255, format);
		m_colInfo = new RowColInfoList(MAX_COL, 2340, format);
		name = "Sheet" + (sheetNumber + 1);
	}

	protected Sheet(Sheet source, CopyContext context)
	{
		this((Book) source.m_book.getDstCopy(context), source.sheetNumber);
	}

	@Override
	protected void sharedCopy(com.mirafen.util.BufferKey source, CopyContext context)
	{
		Sheet src = (Sheet) source;
		SheetCopyInfo sci = SheetCopyInfo.getCopyInfo(context, null);
		copy(src, sci);
	}

	// ---------------------------------------------------------------------------------- identity

	public final Book getBook()
	{
		return m_book;
	}

	public final int getSheetNumber()
	{
		return sheetNumber;
	}

	public String getName()
	{
		return name;
	}

	/**
	 * Renames the sheet; a name another sheet of the book holds is refused.
	 */
	public void setName(String newName) throws CellException
	{
		if (newName == null || newName.length() == 0 || newName.length() > 31)
			throw new CellException((short) 2);
		for (int i = 0; i < m_book.getSheetCount(); i++)
		{
			Sheet other = m_book.getSheetImpl(i);
			if (other != this && other.getName().equalsIgnoreCase(newName))
				throw new CellException((short) 2);
		}
		name = newName;
		setModified();
	}

	public void initName(String newName, boolean notify, boolean check)
	{
		name = newName;
		if (notify)
			setModified();
	}

	public void initSheetName(String newName, boolean notify, boolean check)
	{
		initName(newName, notify, check);
	}

	public void setCodeNameDirect(String code)
	{
		codeName = code;
	}

	public short getHiddenState()
	{
		return visibility;
	}

	public void setHiddenState(short state)
	{
		visibility = state;
	}

	public boolean isChartSheet()
	{
		return m_eSheetType == 2;
	}

	public void setSheetType(short type)
	{
		m_eSheetType = type;
	}

	public void initChartSheet()
	{
		m_eSheetType = 2;
	}

	/**
	 * The chart of a chart sheet: the chart shape on its drawing; null on a worksheet.
	 */
	public ChartFactory getChartSheetFcChartImpl()
	{
		if (!isChartSheet() || drawing == null)
			return null;
		for (int i = 0; i < drawing.getShapeCount(); i++)
		{
			Object shape = drawing.getShapeImpl(i);
			if (shape instanceof ChartFactory)
				return (ChartFactory) shape;
		}
		return null;
	}

	public void setSheetTabColor(int color)
	{
		tabColor = (short) color;
	}

	public void setSheetTabColor(short color)
	{
		tabColor = color;
	}

	public short getSheetTabColor()
	{
		return tabColor;
	}

	public void setSheetLayoutData(byte[] data)
	{
		sheetLayoutData = data;
	}

	public void setControlsContent(String content)
	{
		controlsContent = content;
	}

	public void setControlsRels(HashMap rels)
	{
		controlsRels = rels;
	}

	public void setReportOption(boolean on, BiffWorkbookReader reader)
	{
		reportOption = on;
	}

	public static Sheet fromAPI(Sheet sheet)
	{
		return sheet;
	}

	/** Whether formulas on this sheet follow Lotus 1-2-3 evaluation rules. */
	public boolean isLotusEvaluation()
	{
		return m_bLotusEvaluation;
	}

	public void setLotusEvaluation(boolean on)
	{
		if (m_bLotusEvaluation != on)
		{
			m_bLotusEvaluation = on;
			setModified();
		}
	}

	/** The API face of the sheet: the sheet itself (fromAPI maps it back). */
	public Sheet getSheetAPI()
	{
		return this;
	}

	public void getLock()
	{
		m_book.getLock();
	}

	public void releaseLock()
	{
		m_book.releaseLock();
	}

	public void setModified()
	{
		m_book.modified(true);
	}

	public ThreadLocale getGroup()
	{
		return m_book.getGroup();
	}

	// ------------------------------------------------------------------------------- cell access

	public int getRowCount()
	{
		return m_rows.getSize();
	}

	/**
	 * The row's cells, or null when the row holds none.
	 */
	public CellArray getRow(int row)
	{
		return (row >= 0 && row < m_rows.getSize()) ? m_rows.get(row) : null;
	}

	public CellArray getUncheckedRow(int row)
	{
		return row < m_rows.getSize() ? m_rows.get(row) : null;
	}

	/**
	 * Makes sure rows 0..row exist in the row array.
	 */
	public void initRow(int row)
	{
		if (row >= m_rows.getSize())
			m_rows.setSize(row + 1);
	}

	private CellArray makeRow(int row)
	{
		initRow(row);
		CellArray cells = m_rows.get(row);
		if (cells == null)
		{
			cells = new CellArray(this);
			m_rows.setObject(row, cells);
		}
		return cells;
	}

	/**
	 * The row's cells, made when the row has none (a reader fills rows straight into them).
	 */
	public CellArray initRowCells(int row)
	{
		return makeRow(row);
	}

	/**
	 * Called when a reader has filled the rows: the used range follows the cells it put there (the
	 * row heights are the file's).
	 */
	public void finishRead()
	{
		recomputeUsedRange();
	}

	public Cell getCell(int row, int col)
	{
		CellArray cells = getRow(row);
		return (cells == null || col < 0) ? null : cells.getCell(col);
	}

	/**
	 * Stores cell at row, col (null removes the cell) and keeps the used range up to date.
	 */
	void putCell(int row, int col, Cell cell)
	{
		if (cell == null)
		{
			CellArray cells = getRow(row);
			if (cells != null && col < cells.getSize())
				cells.setCell(col, null);
			markDirty(row, row);
			return;
		}
		CellArray cells = makeRow(row);
		cells.ensureCell(col);
		cells.setCell(col, cell);
		cell.setRC(row, col);
		if (row < firstRow || lastRow < 0)
			firstRow = lastRow < 0 ? row : Math.min(firstRow, row);
		lastRow = Math.max(lastRow, row);
		firstCol = Math.min(firstCol, col);
		lastCol = Math.max(lastCol, col);
		markDirty(row, row);
	}

	private void markDirty(int row1, int row2)
	{
		m_dirtyRow1 = Math.min(m_dirtyRow1, row1);
		m_dirtyRow2 = Math.max(m_dirtyRow2, row2);
	}

	public void clearDirtyRows()
	{
		m_dirtyRow1 = Integer.MAX_VALUE;
		m_dirtyRow2 = -1;
	}

	/**
	 * Called by a row's cell array when its storage changes; a grown row widens the used columns.
	 */
	void cellArrayResized(int size)
	{
		if (size > 0)
			lastCol = Math.max(lastCol, Math.min(size - 1, MAX_COL));
	}

	/**
	 * The format a cell at row, col would take: the row's format, else the column's.
	 */
	public ExtendedFormat getTmpFormat(int row, int col, int flags)
	{
		RowColInfo rowInfo = m_rowInfo.getInfo(row);
		if (rowInfo.format != null && rowInfo.format != m_book.getDefaultFormat())
			return rowInfo.format;
		RowColInfo colInfo = m_colInfo.getInfo(col);
		return colInfo.format != null ? colInfo.format : m_book.getDefaultFormat();
	}

	/**
	 * Returns the cell at row, col, creating an empty one (or a formula cell) when there is none
	 * or when the kind asked for differs.
	 */
	public Cell newCalcCell(int row, int col, boolean keepValue, boolean formula, boolean array)
	{
		Cell old = getCell(row, col);
		if (old != null && old.isFormula() == formula)
			return old;
		ExtendedFormat format = old != null ? old.getFormat() : getTmpFormat(row, col, 0);
		Cell cell;
		if (formula)
			cell = m_book.getCalcEngine().getFormulaCell(this, format, row, col, null);
		else
			cell = new Cell(this, format);
		if (keepValue && old != null)
			cell.copyValue(old);
		if (old != null && old.isFormula())
			m_book.getCalcEngine().release(old);
		putCell(row, col, cell);
		return cell;
	}

	private Cell valueCell(int row, int col) throws CellException
	{
		Helpers.checkRow(row);
		Helpers.checkCol(col);
		return newCalcCell(row, col, false, false, false);
	}

	private void changed(int row, int col)
	{
		Cell cell = getCell(row, col);
		if (cell != null)
			cell.setLastChangeCount(m_book.m_relatedBooks.getNewChangeCount());
		setModified();
		if (m_book.isAutoRecalc())
			m_book.checkRecalc();
	}

	public void setNumber(int row, int col, double value) throws CellException
	{
		checkLocked(row, col, row, col, (short) 0);
		valueCell(row, col).setValue(value);
		changed(row, col);
	}

	public void setNumber(int row, int col, int value) throws CellException
	{
		setNumber(row, col, (double) value);
	}

	public void setLogical(int row, int col, boolean value) throws CellException
	{
		checkLocked(row, col, row, col, (short) 0);
		valueCell(row, col).setValue(value);
		changed(row, col);
	}

	/**
	 * Stores text as text, without looking for a number or formula in it.
	 */
	public void setText(int row, int col, String text) throws CellException
	{
		checkLocked(row, col, row, col, (short) 0);
		if (text == null || text.length() == 0)
		{
			clearCell(row, col);
		}
		else
		{
			valueCell(row, col).setText(text);
		}
		changed(row, col);
	}

	public void setText(int row, int col, CharBuffer text) throws CellException
	{
		setText(row, col, text == null ? null : text.toString());
	}

	private void clearCell(int row, int col)
	{
		Cell cell = getCell(row, col);
		if (cell == null)
			return;
		if (cell.isFormula())
			m_book.getCalcEngine().release(cell);
		// a cell with its own format keeps the format and loses the value
		if (cell.getFormat() != getTmpFormat(row, col, 0))
		{
			Cell plain = new Cell(this, cell.getFormat());
			putCell(row, col, plain);
		}
		else
		{
			putCell(row, col, null);
		}
	}

	/**
	 * Enters text as a user types it: a leading = makes a formula, a number or logical is stored
	 * as such, anything else as text. Returns the book changes made (1 when the cell changed).
	 */
	public int enter(BookListener listener, LocaleSettings locale, int row, int col, CharBuffer text) throws CellException
	{
		String s = text == null ? "" : text.toString();
		if (s.length() > 1 && (s.charAt(0) == '=' || s.charAt(0) == '+') && !isNumberText(s, locale))
		{
			setFormula(row, col, false, s.substring(1), locale);
			return 1;
		}
		checkLocked(row, col, row, col, (short) 0);
		if (s.length() == 0)
		{
			clearCell(row, col);
		}
		else
		{
			Cell cell = valueCell(row, col);
			short[] format = new short[1];
			if (!cell.stringToNumber(m_book.getGroup(), s, format))
			{
				String upper = s.trim().toUpperCase();
				if (upper.equals("TRUE") || upper.equals("FALSE"))
					cell.setValue(upper.equals("TRUE"));
				else
					cell.setText(s.startsWith("'") ? s.substring(1) : s);
			}
		}
		changed(row, col);
		return 1;
	}

	private boolean isNumberText(String s, LocaleSettings locale)
	{
		CellValue probe = new CellValue();
		return probe.stringToNumber(m_book.getGroup(), s, new short[1]);
	}

	/**
	 * Parses formula (without its leading =) at row, col and stores it; an array formula
	 * covers the single cell.
	 */
	public void setFormula(int row, int col, String text, LocaleSettings locale) throws CellException
	{
		setFormula(row, col, false, text, locale);
	}

	public void setFormula(int row, int col, boolean isArray, String text, LocaleSettings locale) throws CellException
	{
		if (isArray)
		{
			enterArrayFormula(null, row, col, row, col, text, locale);
			return;
		}
		Helpers.checkRow(row);
		Helpers.checkCol(col);
		checkLocked(row, col, row, col, (short) 0);
		FormulaEvaluator engine = m_book.getCalcEngine();
		Formula formula = engine.parse(text, m_book, this, row, col, 0, null, locale);
		Cell old = getCell(row, col);
		ExtendedFormat format = old != null ? old.getFormat() : getTmpFormat(row, col, 0);
		if (old != null && old.isFormula())
			engine.release(old);
		Cell cell = engine.getFormulaCell(this, format, row, col, formula);
		putCell(row, col, cell);
		changed(row, col);
	}

	public void enterArrayFormula(BookListener listener, int row1, int col1, int row2, int col2, CharBuffer text) throws CellException
	{
		String s = text.toString();
		if (s.startsWith("="))
			s = s.substring(1);
		enterArrayFormula(listener, row1, col1, row2, col2, s, m_book.getGroup().getBasicLocaleInfo());
	}

	private void enterArrayFormula(BookListener listener, int row1, int col1, int row2, int col2, String text, LocaleSettings locale)
			throws CellException
	{
		checkLocked(row1, col1, row2, col2, (short) 0);
		FormulaEvaluator engine = m_book.getCalcEngine();
		Formula formula = engine.parse(text, m_book, this, row1, col1, 0, null, locale);
		formula.setArrayRange(engine, row1, col1, row2, col2);
		for (int r = row1; r <= row2; r++)
		{
			for (int c = col1; c <= col2; c++)
			{
				Cell old = getCell(r, c);
				if (old != null && old.isFormula())
					engine.release(old);
				ExtendedFormat format = old != null ? old.getFormat() : getTmpFormat(r, c, 0);
				putCell(r, c, engine.getFormulaCell(this, format, r, c, formula));
			}
		}
		changed(row1, col1);
	}

	/**
	 * The formula at row, col in the locale's notation, without the leading =; "" for a value cell
	 * or an empty cell (the view's callers tell formula cells by it; getEntry gives a value's text).
	 */
	public String getFormula(int row, int col, LocaleSettings locale)
	{
		Cell cell = getCell(row, col);
		if (cell == null)
			return "";
		if (cell.isFormula() && cell.getFormula() != null)
		{
			CharBuffer text = m_book.getCalcEngine().unparse(cell.getFormula(), m_book, this, row, col, locale);
			return text == null ? "" : text.toString();
		}
		return "";
	}

	/**
	 * What the user would edit: =formula for a formula cell, else the value as text.
	 */
	public String getEntry(int row, int col)
	{
		Cell cell = getCell(row, col);
		if (cell == null)
			return "";
		if (cell.isFormula())
			return "=" + getFormula(row, col, m_book.getGroup().getBasicLocaleInfo());
		return valueText(cell, false);
	}

	private String valueText(CellValue value, boolean formatted)
	{
		if (value.isEmpty())
			return "";
		ThreadLocale group = m_book.getGroup();
		if (formatted)
		{
			TextSink sink = new TextSink();
			if (value.getFormattedText(sink, group))
				return sink.toString();
		}
		if (value.isText())
		{
			return value.getCharBuffer(group).toString();
		}
		CharBuffer buffer = new CharBuffer();
		value.getText(buffer, group);
		return buffer.toString();
	}

	/**
	 * The value shown at row, col, as text.
	 */
	public String getText(int row, int col)
	{
		Cell cell = getCell(row, col);
		return cell == null ? "" : valueText(cell, false);
	}

	public void getText(int row, int col, boolean formatted, TextSink sink)
	{
		sink.clear();
		Cell cell = getCell(row, col);
		if (cell != null)
			sink.append(valueText(cell, formatted));
	}

	/**
	 * The text of the cell into out: its entry (the formula, or the value as typed) or, with
	 * entry false, the value as the cell's format shows it.
	 */
	public void getCellText(int row, int col, boolean entry, CharBuffer out)
	{
		out.init(entry ? getEntry(row, col) : getFormattedText(row, col));
	}

	public String getFormattedText(int row, int col)
	{
		Cell cell = getCell(row, col);
		return cell == null ? "" : valueText(cell, true);
	}

	/**
	 * The number at row, col; text that reads as a number counts, other values are 0. With
	 * recalc, a pending recalculation is run first.
	 */
	public double getNumber(int row, int col, boolean recalc)
	{
		if (recalc)
			m_book.checkRecalc();
		Cell cell = getCell(row, col);
		if (cell == null || cell.isEmpty() || cell.isError())
			return 0;
		if (cell.isText())
			return cell.cvtValueToNumber(m_book.getGroup());
		return cell.getNumber();
	}

	public double getNumber(int row, int col)
	{
		return getNumber(row, col, false);
	}

	public boolean getLogical(int row, int col, boolean recalc)
	{
		if (recalc)
			m_book.checkRecalc();
		Cell cell = getCell(row, col);
		return cell != null && !cell.isEmpty() && cell.getLogical(m_book.getGroup());
	}

	/**
	 * The value type at row, col (the CellValue type; 0 for an empty cell).
	 */
	public short getType(int row, int col)
	{
		Cell cell = getCell(row, col);
		return cell == null ? 0 : cell.getType();
	}

	/**
	 * Fills value with the cell's current value (empty for no cell).
	 */
	public void getValue(int row, int col, CalcValue value)
	{
		Cell cell = getCell(row, col);
		if (cell == null)
			value.setEmpty();
		else
			value.copy(cell);
	}

	/**
	 * Puts text with a format in a cell, as pivot tables fill their cells (no protection check,
	 * no recalculation); null text leaves the cell empty with the format.
	 */
	/**
	 * Gives the cell at row, col the format record; an empty cell carries it when there is none.
	 */
	public void setCellFormat(int row, int col, ExtendedFormat format) throws CellException
	{
		Helpers.checkRow(row);
		Helpers.checkCol(col);
		Cell cell = getCell(row, col);
		if (cell != null)
			cell.setFormat(format);
		else
			putCell(row, col, new Cell(this, format));
		changed(row, col);
	}

	public void setTextAndFormat(int row, int col, CharBuffer text, ExtendedFormat format, boolean notify)
	{
		Cell cell = newCalcCell(row, col, false, false, false);
		if (text == null || text.getLength() == 0)
			cell.clearValue();
		else
			cell.setText(text.toString());
		if (format != null)
			cell.setFormat(format);
		if (notify)
			setModified();
	}

	public void setNumberAndFormat(int row, int col, double value, ExtendedFormat format, boolean notify)
	{
		Cell cell = newCalcCell(row, col, false, false, false);
		cell.setValue(value);
		if (format != null)
			cell.setFormat(format);
		if (notify)
			setModified();
	}

	public void setErrorAndFormat(int row, int col, short error, ExtendedFormat format, boolean notify)
	{
		Cell cell = newCalcCell(row, col, false, false, false);
		cell.setError(error);
		if (format != null)
			cell.setFormat(format);
		if (notify)
			setModified();
	}

	public void copyDataFromArray(int row1, int col1, int row2, int col2, double[][] data) throws CellException
	{
		for (int r = row1; r <= row2 && r - row1 < data.length; r++)
			for (int c = col1; c <= col2 && c - col1 < data[r - row1].length; c++)
				valueCell(r, c).setValue(data[r - row1][c - col1]);
		setModified();
		if (m_book.isAutoRecalc())
			m_book.checkRecalc();
	}

	public void copyDataToArray(int row1, int col1, int row2, int col2, double[][] data)
	{
		for (int r = row1; r <= row2 && r - row1 < data.length; r++)
			for (int c = col1; c <= col2 && c - col1 < data[r - row1].length; c++)
				data[r - row1][c - col1] = getNumber(r, c);
	}

	// ------------------------------------------------------------------------------ used range

	public int getRow1()
	{
		return lastRow < 0 ? 0 : firstRow;
	}

	public int getRow2()
	{
		return lastRow;
	}

	public int getLastRow()
	{
		return lastRow;
	}

	public int getLastCol()
	{
		return lastCol;
	}

	public int getLastColForRow(int row)
	{
		CellArray cells = getRow(row);
		if (cells == null)
			return -1;
		for (int c = cells.getSize(); c-- > 0;)
			if (cells.getCell(c) != null)
				return c;
		return -1;
	}

	/**
	 * Shrinks area to the cells in use, returning it unchanged when the sheet is empty.
	 */
	public void getActiveRange(TArea area)
	{
		if (lastRow < 0)
			area.set(0, 0, 0, 0);
		else
			area.set(getRow1(), firstCol == Integer.MAX_VALUE ? 0 : firstCol, lastRow, Math.max(lastCol, 0));
	}

	public boolean allCellsInRangeAreEmpty(TAreaConst area)
	{
		for (int r = area.getRow1(); r <= Math.min(area.getRow2(), lastRow); r++)
		{
			CellArray cells = getRow(r);
			if (cells == null)
				continue;
			for (int c = area.getCol1(); c <= area.getCol2() && c < cells.getSize(); c++)
			{
				Cell cell = cells.getCell(c);
				if (cell != null && !cell.isEmpty())
					return false;
			}
		}
		return true;
	}

	/**
	 * Grows a single-cell area to the block of filled cells around it (the current region).
	 */
	public void growRange(TArea area, int flags)
	{
		boolean grown = true;
		while (grown)
		{
			grown = false;
			if (area.getRow1() > 0 && !isRowEmpty(area.getRow1() - 1, area.getCol1() - 1, area.getCol2() + 1))
			{
				area.set(area.getRow1() - 1, area.getCol1(), area.getRow2(), area.getCol2());
				grown = true;
			}
			if (area.getRow2() < MAX_ROW && !isRowEmpty(area.getRow2() + 1, area.getCol1() - 1, area.getCol2() + 1))
			{
				area.set(area.getRow1(), area.getCol1(), area.getRow2() + 1, area.getCol2());
				grown = true;
			}
			if (area.getCol1() > 0 && !isColEmpty(area.getCol1() - 1, area.getRow1() - 1, area.getRow2() + 1))
			{
				area.set(area.getRow1(), area.getCol1() - 1, area.getRow2(), area.getCol2());
				grown = true;
			}
			if (area.getCol2() < MAX_COL && !isColEmpty(area.getCol2() + 1, area.getRow1() - 1, area.getRow2() + 1))
			{
				area.set(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2() + 1);
				grown = true;
			}
		}
	}

	private boolean isRowEmpty(int row, int col1, int col2)
	{
		for (int c = Math.max(0, col1); c <= Math.min(col2, MAX_COL); c++)
		{
			Cell cell = getCell(row, c);
			if (cell != null && !cell.isEmpty())
				return false;
		}
		return true;
	}

	private boolean isColEmpty(int col, int row1, int row2)
	{
		for (int r = Math.max(0, row1); r <= Math.min(row2, MAX_ROW); r++)
		{
			Cell cell = getCell(r, col);
			if (cell != null && !cell.isEmpty())
				return false;
		}
		return true;
	}

	// ------------------------------------------------------------------------------- formats

	/**
	 * The format of the area row1..row2, col1..col2, as the format of its first cell.
	 */
	public CellFormat getCellFormat(int row1, int col1, int row2, int col2) throws CellException
	{
		return new CellFormat(this, row1, col1, row2, col2);
	}

	/**
	 * The decoration drawn in the cell (a filter or pivot button), from the anchors on the sheet
	 * that carry one; null for none.
	 */
	public SizedHitTarget getCellDecoration(int row, int col)
	{
		RTree.Iterator iter = m_anchorsEx.getIterator(null, row, col, row, col);
		try
		{
			while (iter.next())
			{
				RTree.Item item = iter.get();
				if (item instanceof SheetAnchor)
				{
					SizedHitTarget decoration = ((SheetAnchor) item).getCellDecoration();
					if (decoration != null)
						return decoration;
				}
			}
		}
		finally
		{
			iter.release();
		}
		return null;
	}

	public void addConditionalFormatsWithoutShrink(ConditionalFormat[] formats, TArea[] areas)
	{
		for (ConditionalFormat format : formats)
		{
			conditionalFormats.add(format);
			conditionalFormatAreas.add(areas);
		}
	}

	/**
	 * The conditional formats that apply to any cell of the given areas.
	 */
	public ConditionalFormat[] getConditionalFormats(TAreaConst[] areas)
	{
		ArrayList<ConditionalFormat> result = new ArrayList<ConditionalFormat>();
		for (int i = 0; i < conditionalFormats.size(); i++)
		{
			if (intersects(conditionalFormatAreas.get(i), areas) && !result.contains(conditionalFormats.get(i)))
				result.add(conditionalFormats.get(i));
		}
		return result.toArray(new ConditionalFormat[result.size()]);
	}

	/**
	 * Makes formats the conditional formats of the given areas: the ones that applied to any of
	 * their cells are removed first.
	 */
	public void setConditionalFormats(ConditionalFormat[] formats, TAreaConst[] areas)
	{
		for (int i = conditionalFormats.size() - 1; i >= 0; i--)
		{
			if (intersects(conditionalFormatAreas.get(i), areas))
			{
				conditionalFormats.remove(i);
				conditionalFormatAreas.remove(i);
			}
		}
		if (formats != null && formats.length > 0)
		{
			TArea[] copy = new TArea[areas.length];
			for (int k = 0; k < areas.length; k++)
			{
				copy[k] = new TArea();
				copy[k].set(areas[k].getRow1(), areas[k].getCol1(), areas[k].getRow2(), areas[k].getCol2());
			}
			addConditionalFormatsWithoutShrink(formats, copy);
		}
		setModified();
	}

	private static boolean intersects(TArea[] areas, TAreaConst[] others)
	{
		for (TArea area : areas)
			for (TAreaConst other : others)
				if (area.intersects(other.getRow1(), other.getCol1(), other.getRow2(), other.getCol2()))
					return true;
		return false;
	}

	public int getConditionalFormatInfoCount()
	{
		return conditionalFormats.size();
	}

	public ConditionalFormat getConditionalFormatInfo(int index)
	{
		return conditionalFormats.get(index);
	}

	/** The areas the conditional format entry at index applies to. */
	public TArea[] getConditionalFormatAreas(int index)
	{
		return conditionalFormatAreas.get(index);
	}

	/** Makes format and areas the conditional format entry at index. */
	public void setConditionalFormatInfo(int index, ConditionalFormat format, TArea[] areas)
	{
		conditionalFormats.set(index, format);
		conditionalFormatAreas.set(index, areas);
	}

	// ------------------------------------------------------------------------- rows and columns

	public RowColInfo getRowInfo(int row)
	{
		return m_rowInfo.getInfo(row);
	}

	public RowColInfo getColInfo(int col)
	{
		return m_colInfo.getInfo(col);
	}

	public int getRowHeight(int row)
	{
		return m_rowInfo.getInfo(row).getSize();
	}

	public int getColWidth(int col)
	{
		return m_colInfo.getInfo(col).getSize();
	}

	public boolean isRowHidden(int row)
	{
		return m_rowInfo.getInfo(row).isHidden();
	}

	public boolean isColHidden(int col)
	{
		return m_colInfo.getInfo(col).isHidden();
	}

	public boolean isRowHeightAutomatic(int row)
	{
		return m_rowInfo.getInfo(row).isAutoSize();
	}

	public boolean isDefaultRowHeightAutomatic()
	{
		return !m_rowInfo.m_defaultCustom;
	}

	public int getDefaultRowHeight()
	{
		return m_rowInfo.getDefaultSize();
	}

	public int getDefaultColWidth()
	{
		return m_colInfo.getDefaultSize();
	}

	public void setRowHeight(int row1, int nrRows, int height, boolean standardHeight, boolean raiseEvent)
	{
		m_rowInfo.setSize(row1, row1 + nrRows - 1, standardHeight ? m_rowInfo.getDefaultSize() : height, standardHeight,
				false);
		markDirty(row1, row1 + nrRows - 1);
		setModified();
	}

	public void setColWidth(int col1, int nrCols, int width, boolean raiseEvent)
	{
		m_colInfo.setSize(col1, col1 + nrCols - 1, width, false, false);
		setModified();
	}

	public void setRowHidden(int row1, int nrRows, boolean hidden)
	{
		m_rowInfo.setHidden(row1, row1 + nrRows - 1, hidden);
		markDirty(row1, row1 + nrRows - 1);
		setModified();
	}

	public void setColHidden(int col1, int nrCols, boolean hidden)
	{
		m_colInfo.setHidden(col1, col1 + nrCols - 1, hidden);
		setModified();
	}

	public void setDefaultRowHeight(int height)
	{
		m_rowInfo.setDefaultSize(height, false);
	}

	public void setDefaultRowHeight(int height, boolean raiseEvent)
	{
		m_rowInfo.setDefaultSize(height, false);
		setModified();
	}

	public void setDefRowHeightAuto(boolean auto)
	{
		m_rowInfo.m_defaultCustom = !auto;
		m_rowInfo.defaultSynced = auto;
	}

	public void setDefaultColWidth(int width)
	{
		m_colInfo.setDefaultSize(width, false);
		setModified();
	}

	public void setDefaultColumnWidth(int width)
	{
		m_colInfo.setDefaultSize(width, false);
	}

	/**
	 * Sets all settings of rows row1..row2 at once.
	 */
	public void setRowInfo(int row1, int row2, boolean visible, boolean autoSize, int height, ExtendedFormat format,
			int outlineLevel, boolean collapsed, boolean hidden)
	{
		m_rowInfo.setInfo(row1, row2, visible, autoSize, autoSize ? m_rowInfo.getDefaultSize() : height, format,
				outlineLevel, collapsed, hidden);
	}

	/**
	 * Sets all settings of columns col1..col2 at once.
	 */
	public void setColInfo(int col1, int col2, boolean autoSize, int width, ExtendedFormat format, int outlineLevel,
			boolean collapsed, boolean hidden)
	{
		m_colInfo.setInfo(col1, col2, true, autoSize, width, format, outlineLevel, collapsed, hidden);
	}

	public int getRowOutlineLevel(int row)
	{
		return m_rowInfo.getInfo(row).getOutlineLevel();
	}

	public int getColOutlineLevel(int col)
	{
		return m_colInfo.getInfo(col).getOutlineLevel();
	}

	public void setRowOutlineLevel(int row1, int row2, int level, boolean collapsed)
	{
		m_rowInfo.setOutlineLevel(row1, row2, level, collapsed);
		setModified();
	}

	public void setColOutlineLevel(int col1, int col2, int level, boolean collapsed)
	{
		m_colInfo.setOutlineLevel(col1, col2, level, collapsed);
		setModified();
	}

	public void setRowSummaryBeforeDetail(boolean before)
	{
		m_rowInfo.summaryBeforeDetail = before;
	}

	public void setColSummaryBeforeDetail(boolean before)
	{
		m_colInfo.summaryBeforeDetail = before;
	}

	public String getRowText(int row)
	{
		String text = rowText.get(row);
		return text != null ? text : Integer.toString(row + 1);
	}

	public void setRowText(int row, String text)
	{
		if (text == null)
			rowText.remove(row);
		else
			rowText.put(row, text);
	}

	public String getColText(int col)
	{
		String text = colText.get(col);
		if (text != null)
			return text;
		TextSink sink = new TextSink();
		Book.formatColNr(col, sink);
		return sink.toString();
	}

	public void setColText(int col, String text)
	{
		if (text == null)
			colText.remove(col);
		else
			colText.put(col, text);
	}

	public String getTopLeftText()
	{
		return topLeftText;
	}

	public void setTopLeftText(String text)
	{
		topLeftText = text == null ? "" : text;
	}

	public int getHeaderHeight()
	{
		return headerHeight < 0 ? m_rowInfo.getDefaultSize() : headerHeight;
	}

	public void setHeaderHeight(int height, boolean raiseEvent)
	{
		headerHeight = height;
	}

	public int getHeaderWidth()
	{
		return headerWidth < 0 ? m_colInfo.getDefaultSize() : headerWidth;
	}

	public void setHeaderWidth(int width, boolean raiseEvent)
	{
		headerWidth = width;
	}

	public void setSizingInfo(int charWidth, int horzResolution, int rowHeight)
	{
		this.charWidth = charWidth;
		this.horzResolution = horzResolution;
		this.sizingRowHeight = rowHeight;
	}

	/**
	 * Starts an automatic sizing pass: the rows or columns in the range fall back to automatic
	 * size, so that endAutoSize can store the measured sizes.
	 */
	public void beginAutoSize(boolean rows, boolean cols, int rc1, int rc2)
	{
		if (rows)
			markDirty(rc1, rc2);
	}

	public void endAutoSize(boolean rows, boolean cols, int rc1, int rc2)
	{
		if (rows)
			markDirty(rc1, rc2);
		setModified();
	}

	public void invalidateRowHeights(int row1, int row2)
	{
		for (int r = row1; r <= row2; r = m_rowInfo.getInfo(r).getLastRC() + 1)
		{
			RowColInfo info = m_rowInfo.getInfo(r);
			if (info.isAutoSize())
				markDirty(r, Math.min(row2, info.getLastRC()));
		}
	}

	public void invalidateAll(boolean rows, boolean cols)
	{
		m_rowInfo.invalidate();
		m_colInfo.invalidate();
		markDirty(0, Math.max(lastRow, 0));
	}

	public void updateRows(int row1, int row2, boolean heights, boolean repaint)
	{
		markDirty(row1, row2);
	}

	public void copySheetRowColInfo(Sheet src)
	{
		m_rowInfo.copyFrom(src.m_rowInfo);
		m_colInfo.copyFrom(src.m_colInfo);
		rowText.clear();
		rowText.putAll(src.rowText);
		colText.clear();
		colText.putAll(src.colText);
	}

	// -------------------------------------------------------------------------------- merging

	/** The merged areas of the sheet (read only). */
	public java.util.List<TArea> getMergedCells()
	{
		return java.util.Collections.unmodifiableList(mergedCells);
	}

	/** Lists a merged-cell anchor (ItemEntry) that was put in the anchor tree. */
	void addMergedArea(TArea area)
	{
		if (!mergedCells.contains(area))
			mergedCells.add(area);
	}

	void removeMergedArea(TArea area)
	{
		mergedCells.remove(area);
	}

	public TArea getMergedCell(int row, int col)
	{
		for (TArea area : mergedCells)
			if (area.contains(row, col))
				return area;
		return null;
	}

	public void mergeCellsDirect(int row1, int col1, int row2, int col2, boolean notify)
	{
		TArea area = new TArea(row1, col1, row2, col2);
		for (int i = mergedCells.size(); i-- > 0;)
		{
			TArea old = mergedCells.get(i);
			if (old.intersects(row1, col1, row2, col2))
			{
				mergedCells.remove(i);
				m_anchors.delete(old);
			}
		}
		mergedCells.add(area);
		m_anchors.insert(area);
		if (notify)
			setModified();
	}

	/**
	 * Extends a paste area to whole merged cells; returns whether it changed.
	 */
	public boolean adjustPasteRange(TArea area)
	{
		BookCache.Clipboard clipboard = m_book.m_cache.clipboard;
		if (clipboard == null || !clipboard.hasData())
			return false;
		TAreaConst src = clipboard.getArea();
		int rows = src.getRow2() - src.getRow1() + 1;
		int cols = src.getCol2() - src.getCol1() + 1;
		int row2 = area.getRow2(), col2 = area.getCol2();
		int areaRows = row2 - area.getRow1() + 1, areaCols = col2 - area.getCol1() + 1;
		// a paste area that is not a multiple of the copied block takes the block's size
		if (areaRows % rows != 0 || areaCols % cols != 0)
		{
			row2 = area.getRow1() + rows - 1;
			col2 = area.getCol1() + cols - 1;
		}
		if (row2 == area.getRow2() && col2 == area.getCol2())
			return false;
		area.set(area.getRow1(), area.getCol1(), Math.min(row2, MAX_ROW), Math.min(col2, MAX_COL));
		return true;
	}

	// ------------------------------------------------------------------------ clear, copy, move

	/**
	 * Clears cells of the area: flags 1 formats, 2 values, 4 the rest (hyperlinks, validations,
	 * comments); bDeleteCells removes the cells themselves.
	 */
	public void clearRange(int row1, int col1, int row2, int col2, short flags) throws CellException
	{
		for (int r = row1; r <= Math.min(row2, lastRow); r++)
		{
			CellArray cells = getRow(r);
			if (cells == null)
				continue;
			for (int c = col1; c <= Math.min(col2, cells.getSize() - 1); c++)
			{
				Cell cell = cells.getCell(c);
				if (cell == null)
					continue;
				boolean clearValue = (flags & 2) != 0;
				boolean clearFormat = (flags & 1) != 0;
				if (clearValue && clearFormat)
				{
					clearCell(r, c);
					Cell rest = getCell(r, c);
					if (rest != null)
						putCell(r, c, null);
				}
				else if (clearValue)
				{
					if (cell.isFormula())
					{
						m_book.getCalcEngine().release(cell);
						putCell(r, c, new Cell(this, cell.getFormat()));
					}
					else
					{
						cell.clearValue();
					}
				}
				else if (clearFormat)
				{
					cell.setFormat(m_book.getDefaultFormat());
				}
			}
		}
		if ((flags & 2) != 0)
		{
			// the formulas that read the cleared cells (gone or emptied) are calculated again
			int count = m_book.m_relatedBooks.getNewChangeCount();
			m_book.m_relatedBooks.m_iCellsClearedChangeCount = count;
			for (int r = row1; r <= Math.min(row2, lastRow); r++)
				for (int c = col1; c <= col2; c++)
				{
					Cell cell = getCell(r, c);
					if (cell != null && !cell.isFormula())
						cell.setLastChangeCount(count);
				}
		}
		if ((flags & 4) != 0)
		{
			for (int i = hyperlinks.size(); i-- > 0;)
				if (hyperlinks.get(i).getBounds() != null && intersects(hyperlinks.get(i).getBounds(), row1, col1, row2, col2))
					hyperlinks.remove(i);
			for (int i = validations.size(); i-- > 0;)
				validations.get(i).remove(row1, col1, row2, col2);
		}
		recomputeUsedRange();
		markDirty(row1, row2);
		setModified();
		if (m_book.isAutoRecalc())
			m_book.checkRecalc();
	}

	private static boolean intersects(TAreaConst a, int row1, int col1, int row2, int col2)
	{
		return a.getRow1() <= row2 && a.getRow2() >= row1 && a.getCol1() <= col2 && a.getCol2() >= col1;
	}

	private void recomputeUsedRange()
	{
		int fr = -1, lr = -1, fc = Integer.MAX_VALUE, lc = -1;
		for (int r = 0; r < m_rows.getSize(); r++)
		{
			CellArray cells = m_rows.get(r);
			if (cells == null)
				continue;
			for (int c = 0; c < cells.getSize(); c++)
			{
				if (cells.getCell(c) != null)
				{
					if (fr < 0)
						fr = r;
					lr = r;
					fc = Math.min(fc, c);
					lc = Math.max(lc, c);
				}
			}
		}
		firstRow = Math.max(fr, 0);
		lastRow = lr;
		firstCol = fc;
		lastCol = lc;
	}

	public void prepareForClear(final int row1, final int col1, final int row2, final int col2, final boolean clearOutline,
			short rangeFlags, final short clearFlags, final boolean deleteCells)
	{
		pendingOperation = new Runnable()
		{
			public void run()
			{
				try
				{
					// a clear never shifts cells; the cells it empties are dropped by clearRange
					clearRange(row1, col1, row2, col2, clearFlags);
					if (clearOutline)
					{
						m_rowInfo.setOutlineLevel(row1, row2, 0, false);
						m_colInfo.setOutlineLevel(col1, col2, 0, false);
					}
				}
				catch (CellException e)
				{
					throw new IllegalStateException(e);
				}
			}
		};
	}

	public void finishClear()
	{
		runPending();
	}

	public void cleanupClear()
	{
		pendingOperation = null;
	}

	private void runPending()
	{
		Runnable op = pendingOperation;
		pendingOperation = null;
		if (op != null)
			op.run();
	}

	/**
	 * Copies the cells of src on srcSheet to dst on this sheet, repeating the source block over a
	 * larger destination. flags: 1 formulas, 2 values (formula results as values), 4 formats.
	 */
	public void copyRange(TAreaConst dst, Sheet srcSheet, TAreaConst src, Object undo, short rangeFlags, boolean reference,
			short flags, boolean skipBlanks) throws CellException
	{
		int srcRows = src.getRow2() - src.getRow1() + 1;
		int srcCols = src.getCol2() - src.getCol1() + 1;
		int dstRows = Math.max(dst.getRow2() - dst.getRow1() + 1, srcRows);
		int dstCols = Math.max(dst.getCol2() - dst.getCol1() + 1, srcCols);
		// snapshot first, so an overlapping copy reads the old cells
		Cell[][] block = new Cell[srcRows][srcCols];
		for (int r = 0; r < srcRows; r++)
			for (int c = 0; c < srcCols; c++)
				block[r][c] = srcSheet.getCell(src.getRow1() + r, src.getCol1() + c);
		boolean copyFormulas = (flags & 1) != 0;
		boolean copyValues = (flags & 2) != 0;
		boolean copyFormats = (flags & 4) != 0;
		LocaleSettings locale = m_book.getGroup().getBasicLocaleInfo();
		for (int r = 0; r < dstRows; r++)
		{
			for (int c = 0; c < dstCols; c++)
			{
				int row = dst.getRow1() + r, col = dst.getCol1() + c;
				if (row > MAX_ROW || col > MAX_COL)
					continue;
				Cell from = block[r % srcRows][c % srcCols];
				int fromRow = src.getRow1() + r % srcRows, fromCol = src.getCol1() + c % srcCols;
				if (from == null)
				{
					if (!skipBlanks && (copyValues || copyFormulas) && copyFormats)
						clearCell(row, col);
					continue;
				}
				if (from.isFormula() && copyFormulas)
				{
					String text = srcSheet.getFormula(fromRow, fromCol, locale);
					text = FormulaText.shift(text, row - fromRow, col - fromCol);
					setFormula(row, col, false, text, locale);
				}
				else if (copyValues || copyFormulas)
				{
					Cell cell = valueCell(row, col);
					cell.copyValue(from);
				}
				if (copyFormats)
				{
					Cell cell = getCell(row, col);
					if (cell == null)
						cell = valueCell(row, col);
					cell.setFormat(m_book == srcSheet.m_book ? from.getFormat() : m_book.newFormat(from.getFormat()));
				}
			}
		}
		markDirty(dst.getRow1(), dst.getRow1() + dstRows - 1);
		setModified();
		if (m_book.isAutoRecalc())
			m_book.checkRecalc();
	}

	public void prepareForCopyRange(final TAreaConst dst, final Sheet srcSheet, final TAreaConst src, final Object undo,
			final short rangeFlags, final boolean reference, final short flags, boolean a, boolean b, boolean c)
	{
		final TArea dstCopy = new TArea(dst.getRow1(), dst.getCol1(), dst.getRow2(), dst.getCol2());
		final TArea srcCopy = new TArea(src.getRow1(), src.getCol1(), src.getRow2(), src.getCol2());
		pendingOperation = new Runnable()
		{
			public void run()
			{
				try
				{
					copyRange(dstCopy, srcSheet, srcCopy, undo, rangeFlags, reference, flags == 0 ? (short) 7 : flags, false);
				}
				catch (CellException e)
				{
					throw new IllegalStateException(e);
				}
			}
		};
	}

	public void finishCopyRange()
	{
		runPending();
	}

	public void cleanupCopyRange()
	{
		pendingOperation = null;
	}

	/**
	 * Moves the cells of the area by moveRows, moveCols; with insert, the cells from the area on
	 * shift to make room, with delete, the cells after the area shift into it.
	 */
	public void prepareForMove(final int row1, final int col1, final int row2, final int col2, final int moveRows,
			final int moveCols, final boolean insert, final boolean delete, boolean notify, boolean b, int insertFlags)
	{
		pendingOperation = new Runnable()
		{
			public void run()
			{
				try
				{
					if (insert)
						insertCells(row1, col1, row2, col2, moveRows != 0 || (moveCols == 0 && col1 == 0 && col2 >= MAX_COL));
					else if (delete)
						moveCells(row1, col1, row2, col2, moveRows, moveCols, true);
					else
						moveCells(row1, col1, row2, col2, moveRows, moveCols, false);
				}
				catch (CellException e)
				{
					throw new IllegalStateException(e);
				}
			}
		};
	}

	public void finishMove()
	{
		runPending();
	}

	public void cleanupMove()
	{
		pendingOperation = null;
	}

	/**
	 * Inserts blank cells in the area, shifting the cells there down (vertical) or right.
	 */
	private void insertCells(int row1, int col1, int row2, int col2, boolean vertical) throws CellException
	{
		int n = vertical ? row2 - row1 + 1 : col2 - col1 + 1;
		LocaleSettings locale = m_book.getGroup().getBasicLocaleInfo();
		if (vertical)
		{
			for (int r = lastRow; r >= row1; r--)
				for (int c = col1; c <= Math.min(col2, lastCol); c++)
					moveCell(r, c, r + n, c, locale);
			if (col1 == 0 && col2 >= MAX_COL)
				m_rowInfo.shift(row1, n);
		}
		else
		{
			for (int r = row1; r <= Math.min(row2, lastRow); r++)
				for (int c = lastCol; c >= col1; c--)
					moveCell(r, c, r, c + n, locale);
			if (row1 == 0 && row2 >= MAX_ROW)
				m_colInfo.shift(col1, n);
		}
		recomputeUsedRange();
		setModified();
		if (m_book.isAutoRecalc())
			m_book.checkRecalc();
	}

	/**
	 * With delete, removes the area's cells and closes the gap (rows up when the area spans whole
	 * columns' width or moveRows is set, else left); otherwise moves the block by the offsets.
	 */
	private void moveCells(int row1, int col1, int row2, int col2, int moveRows, int moveCols, boolean delete)
			throws CellException
	{
		LocaleSettings locale = m_book.getGroup().getBasicLocaleInfo();
		if (delete)
		{
			boolean vertical = moveRows != 0 || (moveCols == 0 && (col1 == 0 && col2 >= MAX_COL || row2 - row1 <= col2 - col1));
			if (moveRows == 0 && moveCols == 0)
				vertical = !(row1 == 0 && row2 >= MAX_ROW);
			int n = vertical ? row2 - row1 + 1 : col2 - col1 + 1;
			for (int r = row1; r <= Math.min(row2, lastRow); r++)
				for (int c = col1; c <= Math.min(col2, lastCol); c++)
					clearCell(r, c);
			if (vertical)
			{
				for (int r = row2 + 1; r <= lastRow; r++)
					for (int c = col1; c <= Math.min(col2, lastCol); c++)
						moveCell(r, c, r - n, c, locale);
				if (col1 == 0 && col2 >= MAX_COL)
					m_rowInfo.shift(row1, -n);
			}
			else
			{
				for (int r = row1; r <= Math.min(row2, lastRow); r++)
					for (int c = col2 + 1; c <= lastCol; c++)
						moveCell(r, c, r, c - n, locale);
				if (row1 == 0 && row2 >= MAX_ROW)
					m_colInfo.shift(col1, -n);
			}
		}
		else
		{
			int rStart = moveRows > 0 ? Math.min(row2, lastRow) : row1, rEnd = moveRows > 0 ? row1 : Math.min(row2, lastRow);
			int cStart = moveCols > 0 ? Math.min(col2, lastCol) : col1, cEnd = moveCols > 0 ? col1 : Math.min(col2, lastCol);
			int rStep = moveRows > 0 ? -1 : 1, cStep = moveCols > 0 ? -1 : 1;
			for (int r = rStart; rStep > 0 ? r <= rEnd : r >= rEnd; r += rStep)
				for (int c = cStart; cStep > 0 ? c <= cEnd : c >= cEnd; c += cStep)
					moveCell(r, c, r + moveRows, c + moveCols, locale);
		}
		recomputeUsedRange();
		setModified();
		if (m_book.isAutoRecalc())
			m_book.checkRecalc();
	}

	private void moveCell(int row, int col, int toRow, int toCol, LocaleSettings locale) throws CellException
	{
		Cell cell = getCell(row, col);
		if (cell == null)
		{
			if (getCell(toRow, toCol) != null)
				putCell(toRow, toCol, null);
			return;
		}
		if (toRow < 0 || toCol < 0 || toRow > MAX_ROW || toCol > MAX_COL)
		{
			clearCell(row, col);
			return;
		}
		if (cell.isFormula())
		{
			String text = getFormula(row, col, locale);
			ExtendedFormat format = cell.getFormat();
			clearCell(row, col);
			putCell(row, col, null);
			setFormula(toRow, toCol, false, text, locale);
			getCell(toRow, toCol).setFormat(format);
		}
		else
		{
			putCell(row, col, null);
			putCell(toRow, toCol, cell);
		}
	}

	/**
	 * Copies the whole contents of src into this sheet (cells, row and column settings, merged
	 * cells, hyperlinks, validations, page setup).
	 */
	public void copy(Sheet src, SheetCopyInfo info)
	{
		try
		{
			clear();
			if (src.lastRow >= 0)
			{
				TArea all = new TArea(src.getRow1(), 0, src.lastRow, Math.max(src.lastCol, 0));
				copyRange(all, src, all, null, (short) 0, false, (short) 7, true);
			}
		}
		catch (CellException e)
		{
			throw new IllegalStateException(e);
		}
		copySheetRowColInfo(src);
		for (TArea area : src.mergedCells)
			mergeCellsDirect(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2(), false);
		for (Hyperlink link : src.hyperlinks)
		{
			TAreaConst b = link.getBounds();
			if (b != null)
				addHyperlink(b.getRow1(), b.getCol1(), b.getRow2(), b.getCol2(), link.getLinkString(), link.getType(),
						link.getToolTipString());
		}
		copyDrawing(src);
		printInfo.copy(src.printInfo);
		m_bProtected = src.m_bProtected;
		protectionFlags = src.protectionFlags;
		password = src.password;
		topLeftText = src.topLeftText;
		m_eSheetType = src.m_eSheetType;
	}

	/**
	 * Copies the shapes of src's drawing (charts, pictures, controls, drawn shapes) into this
	 * sheet's drawing; the objects with client data are listed with new object ids.
	 */
	private void copyDrawing(Sheet src)
	{
		if (!src.hasDrawing() || src.getDrawingImpl().getShapeCount() == 0)
			return;
		Drawing srcDrawing = src.getDrawingImpl();
		Drawing dstDrawing = getDrawingImpl();
		// CopyInfo takes the destination sheet first
		SheetCopyInfo info = new SheetCopyInfo(this, src);
		srcDrawing.setDstCopy(dstDrawing, info);
		for (int i = 0; i < srcDrawing.getShapeCount(); i++)
		{
			com.mirafen.drawing.ShapeImpl shape = (com.mirafen.drawing.ShapeImpl) srcDrawing.getShapeImpl(i).clone(info);
			dstDrawing.addShape(shape);
			if (shape.m_cd != null)
			{
				GRObject object = shape.m_cd.getGRObject();
				object.setId(++maxObjectId);
				m_shapes.add(object);
			}
		}
	}

	/**
	 * Removes every cell, merged cell, hyperlink, validation and conditional format.
	 */
	public void clear()
	{
		FormulaEvaluator engine = m_book.getCalcEngine();
		for (int r = 0; r < m_rows.getSize(); r++)
		{
			CellArray cells = m_rows.get(r);
			if (cells == null)
				continue;
			for (int c = 0; c < cells.getSize(); c++)
			{
				Cell cell = cells.getCell(c);
				if (cell != null && cell.isFormula())
					engine.release(cell);
			}
		}
		m_rows.setSize(0);
		mergedCells.clear();
		m_anchors.clear();
		hyperlinks.clear();
		validations.clear();
		conditionalFormats.clear();
		conditionalFormatAreas.clear();
		firstRow = 0;
		lastRow = -1;
		firstCol = Integer.MAX_VALUE;
		lastCol = -1;
		setModified();
	}

	public void copySheetLevelNames(Sheet src)
	{
		m_book.definedNames.copySheetNames(this, src, null);
	}

	// ----------------------------------------------------------------------------- clipboard

	public void editCopy(int row1, int col1, int row2, int col2)
	{
		m_book.m_cache.clipboard.set(this, new TArea(row1, col1, row2, col2), false);
	}

	public void editCut(int row1, int col1, int row2, int col2)
	{
		m_book.m_cache.clipboard.set(this, new TArea(row1, col1, row2, col2), true);
	}

	public boolean canEditPaste()
	{
		BookCache.Clipboard clipboard = m_book.m_cache.clipboard;
		return clipboard != null && clipboard.hasData();
	}

	public boolean canEditPasteSpecial()
	{
		return canEditPaste();
	}

	public void cancelClipboard()
	{
		BookCache.Clipboard clipboard = m_book.m_cache.clipboard;
		if (clipboard != null && clipboard.getSheet() != null && clipboard.getSheet().m_book == m_book)
			clipboard.clear();
	}

	/**
	 * Pastes the clipboard's cells at the area; a cut is moved (its source cleared) and ends.
	 */
	public void editPaste(int row1, int col1, int row2, int col2, boolean delayRecalc) throws CellException
	{
		editPasteSpecial(row1, col1, row2, col2, (short) 7);
	}

	public void editPasteSpecial(int row1, int col1, int row2, int col2, short mode) throws CellException
	{
		BookCache.Clipboard clipboard = m_book.m_cache.clipboard;
		if (clipboard == null || !clipboard.hasData())
			return;
		Sheet src = clipboard.getSheet();
		TAreaConst area = clipboard.getArea();
		TArea dst = new TArea(row1, col1, row2, col2);
		if (clipboard.isCut())
		{
			int rows = area.getRow2() - area.getRow1(), cols = area.getCol2() - area.getCol1();
			dst.set(row1, col1, row1 + rows, col1 + cols);
			copyRange(dst, src, area, null, (short) 0, false, (short) 7, false);
			// clear what the paste did not overwrite
			for (int r = area.getRow1(); r <= area.getRow2(); r++)
				for (int c = area.getCol1(); c <= area.getCol2(); c++)
					if (src != this || !dst.contains(r, c))
						src.clearCell(r, c);
			src.recomputeUsedRange();
			clipboard.clear();
		}
		else
		{
			copyRange(dst, src, area, null, (short) 0, false, mode, false);
		}
	}

	/**
	 * The area's values as tab-separated lines; with formulas, formula cells give their entry.
	 */
	public String getClipText(int row1, int col1, int row2, int col2, boolean formulas)
	{
		StringBuilder sb = new StringBuilder();
		for (int r = row1; r <= row2; r++)
		{
			for (int c = col1; c <= col2; c++)
			{
				if (c > col1)
					sb.append('\t');
				sb.append(formulas ? getEntry(r, c) : getFormattedText(r, c));
			}
			sb.append("\r\n");
		}
		return sb.toString();
	}

	/**
	 * Enters tab-separated lines of text from the range's top-left cell on.
	 */
	public void setClipText(String text, RangeRef range, boolean formulas, boolean valuesOnly) throws CellException
	{
		String[] lines = text.split("\r\n|\n|\r", -1);
		int count = lines.length;
		if (count > 0 && lines[count - 1].length() == 0)
			count--;
		LocaleSettings locale = m_book.getGroup().getBasicLocaleInfo();
		for (int i = 0; i < count; i++)
		{
			String[] fields = lines[i].split("\t", -1);
			for (int j = 0; j < fields.length; j++)
			{
				int row = range.getRow1() + i, col = range.getCol1() + j;
				CharBuffer buffer = new CharBuffer();
				buffer.append(fields[j]);
				if (formulas)
					enter(null, locale, row, col, buffer);
				else
					setText(row, col, fields[j]);
			}
		}
	}

	/**
	 * Writes the area as tab-separated text lines (values only when valuesOnly), in the code page
	 * given (0 the platform's, 1200/1201 UTF-16 little/big endian).
	 */
	public void writeTabbedText(int row1, int col1, int row2, int col2, boolean valuesOnly, app.io.SeekableWriter writer,
			Object unused, short codePage) throws IOException
	{
		writeDelimitedText(row1, col1, row2, col2, valuesOnly, writer, '\t', codePage);
	}

	/**
	 * Writes the area as text lines with the cells separated by separator, in the code page given.
	 */
	public void writeDelimitedText(int row1, int col1, int row2, int col2, boolean valuesOnly,
			app.io.SeekableWriter writer, char separator, short codePage) throws IOException
	{
		java.nio.charset.Charset charset = charsetOf(codePage & 0xffff);
		for (int r = row1; r <= row2; r++)
		{
			StringBuilder sb = new StringBuilder();
			for (int c = col1; c <= col2; c++)
			{
				if (c > col1)
					sb.append(separator);
				sb.append(valuesOnly ? getText(r, c) : getFormattedText(r, c));
			}
			sb.append("\r\n");
			byte[] bytes = sb.toString().getBytes(charset);
			writer.write(bytes, 0, bytes.length);
		}
	}

	private static java.nio.charset.Charset charsetOf(int codePage)
	{
		switch (codePage)
		{
		case 0:
			return java.nio.charset.Charset.defaultCharset();
		case 1200:
			return java.nio.charset.StandardCharsets.UTF_16LE;
		case 1201:
			return java.nio.charset.StandardCharsets.UTF_16BE;
		case 65001:
			return java.nio.charset.StandardCharsets.UTF_8;
		default:
			try
			{
				return java.nio.charset.Charset.forName("Cp" + codePage);
			}
			catch (RuntimeException e)
			{
				return java.nio.charset.Charset.defaultCharset();
			}
		}
	}

	// ------------------------------------------------------------------------------ auto fill, sort

	/**
	 * Fills out to outRow2, outCol2 from the seed area in1..in2: numbers continue their step,
	 * formulas are copied with their references shifted, text is repeated (or continued through
	 * the book's fill lists).
	 */
	public void autoFill(int inRow1, int inCol1, int inRow2, int inCol2, int outRow2, int outCol2, int flags)
			throws CellException
	{
		boolean down = outRow2 > inRow2;
		LocaleSettings locale = m_book.getGroup().getBasicLocaleInfo();
		int lines = down ? inCol2 - inCol1 + 1 : inRow2 - inRow1 + 1;
		for (int line = 0; line < lines; line++)
		{
			int seedCount = down ? inRow2 - inRow1 + 1 : inCol2 - inCol1 + 1;
			int target = down ? outRow2 - inRow2 : outCol2 - inCol2;
			double first = 0, step = 0;
			boolean numeric = true;
			for (int i = 0; i < seedCount; i++)
			{
				Cell cell = down ? getCell(inRow1 + i, inCol1 + line) : getCell(inRow1 + line, inCol1 + i);
				if (cell == null || !cell.isNumber() || cell.isFormula())
					numeric = false;
			}
			if (numeric)
			{
				Cell a = down ? getCell(inRow1, inCol1 + line) : getCell(inRow1 + line, inCol1);
				Cell b = down ? getCell(inRow2, inCol1 + line) : getCell(inRow1 + line, inCol2);
				first = b.getNumber();
				step = seedCount > 1 ? (b.getNumber() - a.getNumber()) / (seedCount - 1) : 0;
			}
			for (int k = 1; k <= target; k++)
			{
				int row = down ? inRow2 + k : inRow1 + line;
				int col = down ? inCol1 + line : inCol2 + k;
				int seed = (k - 1) % seedCount;
				int srcRow = down ? inRow1 + seed : row, srcCol = down ? col : inCol1 + seed;
				Cell src = getCell(srcRow, srcCol);
				if (numeric)
				{
					valueCell(row, col).setValue(first + step * k);
				}
				else if (src == null)
				{
					clearCell(row, col);
				}
				else if (src.isFormula())
				{
					String text = FormulaText.shift(getFormula(srcRow, srcCol, locale), row - srcRow, col - srcCol);
					setFormula(row, col, false, text, locale);
				}
				else
				{
					valueCell(row, col).copyValue(src);
				}
				Cell cell = getCell(row, col);
				if (cell != null && src != null)
					cell.setFormat(src.getFormat());
			}
		}
		setModified();
		if (m_book.isAutoRecalc())
			m_book.checkRecalc();
	}

	public void sort(int row1, int col1, int row2, int col2, boolean byRows, int[] keys) throws CellException
	{
		sort(row1, col1, row2, col2, byRows, keys, 0);
	}

	/**
	 * Sorts the rows (byRows) or columns of the area by the key columns (rows); a negative key
	 * sorts descending; keys are 1-based positions on the sheet.
	 */
	public void sort(int row1, int col1, int row2, int col2, boolean byRows, final int[] keys, int flags)
			throws CellException
	{
		int n = byRows ? row2 - row1 + 1 : col2 - col1 + 1;
		int width = byRows ? col2 - col1 + 1 : row2 - row1 + 1;
		final Cell[][] lines = new Cell[n][];
		final CellValue[][] keyValues = new CellValue[n][keys.length];
		for (int i = 0; i < n; i++)
		{
			lines[i] = new Cell[width];
			for (int j = 0; j < width; j++)
				lines[i][j] = byRows ? getCell(row1 + i, col1 + j) : getCell(row1 + j, col1 + i);
			for (int k = 0; k < keys.length; k++)
			{
				int key = Math.abs(keys[k]) - 1;
				Cell cell = byRows ? getCell(row1 + i, key) : getCell(key, col1 + i);
				CellValue value = new CellValue();
				if (cell != null)
					value.copy(cell);
				keyValues[i][k] = value;
			}
		}
		Integer[] order = new Integer[n];
		for (int i = 0; i < n; i++)
			order[i] = i;
		final ThreadLocale group = m_book.getGroup();
		Arrays.sort(order, new Comparator<Integer>()
		{
			public int compare(Integer a, Integer b)
			{
				for (int k = 0; k < keys.length; k++)
				{
					int result = keyValues[a][k].compare(group, keyValues[b][k], true, true);
					if (result != 0)
						return keys[k] < 0 ? -result : result;
				}
				return a - b;
			}
		});
		LocaleSettings locale = group.getBasicLocaleInfo();
		String[][] formulas = new String[n][width];
		for (int i = 0; i < n; i++)
			for (int j = 0; j < width; j++)
			{
				Cell cell = lines[i][j];
				if (cell != null && cell.isFormula())
					formulas[i][j] = byRows ? getFormula(row1 + i, col1 + j, locale) : getFormula(row1 + j, col1 + i, locale);
			}
		for (int i = 0; i < n; i++)
		{
			int from = order[i];
			for (int j = 0; j < width; j++)
			{
				int row = byRows ? row1 + i : row1 + j, col = byRows ? col1 + j : col1 + i;
				int fromRow = byRows ? row1 + from : row, fromCol = byRows ? col : col1 + from;
				Cell cell = lines[from][j];
				if (cell != null && cell.isFormula())
				{
					setFormula(row, col, false, FormulaText.shift(formulas[from][j], row - fromRow, col - fromCol), locale);
					getCell(row, col).setFormat(cell.getFormat());
				}
				else
				{
					putCell(row, col, cell);
				}
			}
		}
		recomputeUsedRange();
		setModified();
		if (m_book.isAutoRecalc())
			m_book.checkRecalc();
	}

	// ---------------------------------------------------------------------------- protection

	public boolean isProtected()
	{
		return m_bProtected;
	}

	public void setProtection(boolean on, String password, int allowFlags)
	{
		m_bProtected = on;
		this.password = password;
		protectionFlags = allowFlags;
		passwordHash = password == null ? 0 : hashPassword(password);
		setModified();
	}

	/**
	 * The spreadsheet password hash: each character rotated left by its position within 15 bits,
	 * xor-ed together with the length and 0xCE4B.
	 */
	static short hashPassword(String password)
	{
		int hash = 0;
		for (int i = password.length(); i > 0; i--)
		{
			hash = ((hash >> 14) & 1) | ((hash << 1) & 0x7fff);
			hash ^= password.charAt(i - 1);
		}
		hash = ((hash >> 14) & 1) | ((hash << 1) & 0x7fff);
		hash ^= password.length();
		hash ^= 0xCE4B;
		return (short) hash;
	}

	public void setEnableProtection(boolean enable)
	{
		enableProtection = enable;
	}

	public boolean isAllowed(int action)
	{
		return !m_bProtected || !enableProtection || (protectionFlags & action) != 0;
	}

	public void checkAllowed(int action) throws ProtectionException
	{
		if (!isAllowed(action))
			throw new ProtectionException(ProtectionException.eSheetIsProtected);
	}

	/**
	 * Refuses to change the area when the sheet is protected and a cell in it is locked.
	 */
	public void checkLocked(int row1, int col1, int row2, int col2, short what) throws ProtectionException
	{
		if (!m_bProtected || !enableProtection)
			return;
		for (int r = row1; r <= row2; r = m_rowInfo.getInfo(r).getLastRC() + 1)
		{
			for (int c = col1; c <= col2; c = m_colInfo.getInfo(c).getLastRC() + 1)
			{
				ExtendedFormat format = getTmpFormat(r, c, 0);
				if (format != null && format.isLocked())
					throw new ProtectionException(ProtectionException.eSheetIsProtected);
			}
		}
		for (int r = row1; r <= Math.min(row2, lastRow); r++)
		{
			CellArray cells = getRow(r);
			if (cells == null)
				continue;
			for (int c = col1; c <= Math.min(col2, cells.getSize() - 1); c++)
			{
				Cell cell = cells.getCell(c);
				if (cell != null && cell.getFormat() != null && cell.getFormat().isLocked())
					throw new ProtectionException(ProtectionException.eSheetIsProtected);
			}
		}
	}

	public RWSheetImpl getRWSheet()
	{
		return rwSheet;
	}

	/**
	 * The protection switches of a sheet as the xlsx reader sets them: a locked action is one that
	 * protection does not allow.
	 */
	public class RWSheetImpl
	{
		private void set(int flag, boolean locked)
		{
			if (locked)
				protectionFlags &= ~flag;
			else
				protectionFlags |= flag;
		}

		public void setSheetLocked(boolean locked)
		{
			m_bProtected = locked;
		}

		public boolean isSheetLocked()
		{
			return m_bProtected;
		}

		public void setProtectionPassword(short hash)
		{
			passwordHash = hash;
		}

		public void setObjectsLocked(boolean locked)
		{
			set(ALLOW_EDIT_OBJECTS, locked);
		}

		public void setScenariosLocked(boolean locked)
		{
			set(ALLOW_EDIT_SCENARIOS, locked);
		}

		public void setFormatCellsLocked(boolean locked)
		{
			set(ALLOW_FORMAT_CELLS, locked);
		}

		public void setFormatColumnsLocked(boolean locked)
		{
			set(ALLOW_FORMAT_COLUMNS, locked);
		}

		public void setFormatRowsLocked(boolean locked)
		{
			set(ALLOW_FORMAT_ROWS, locked);
		}

		public void setInsertColumnsLocked(boolean locked)
		{
			set(ALLOW_INSERT_COLUMNS, locked);
		}

		public void setInsertRowsLocked(boolean locked)
		{
			set(ALLOW_INSERT_ROWS, locked);
		}

		public void setInsertHyperlinksLocked(boolean locked)
		{
			set(ALLOW_INSERT_HYPERLINKS, locked);
		}

		public void setDeleteColumnsLocked(boolean locked)
		{
			set(ALLOW_DELETE_COLUMNS, locked);
		}

		public void setDeleteRowsLocked(boolean locked)
		{
			set(ALLOW_DELETE_ROWS, locked);
		}

		public void setSelectLockedCellsLocked(boolean locked)
		{
			set(ALLOW_SELECT_LOCKED, locked);
		}

		public void setSortLocked(boolean locked)
		{
			set(ALLOW_SORT, locked);
		}

		public void setAutoFilterLocked(boolean locked)
		{
			set(ALLOW_AUTO_FILTER, locked);
		}

		public void setPivotTablesLocked(boolean locked)
		{
			set(ALLOW_PIVOT_RANGES, locked);
		}

		public void setSelectUnlockedCellsLocked(boolean locked)
		{
			set(ALLOW_SELECT_UNLOCKED, locked);
		}
	}

	// ------------------------------------------------------------------------------ hyperlinks

	public Hyperlink addHyperlink(int row1, int col1, int row2, int col2, String link, int type, String toolTip)
	{
		// the hyperlink's constructor places its anchors; the sheet lists it here
		Hyperlink hyperlink = new Hyperlink(this, row1, col1, row2, col2, type, link, toolTip);
		addHyperlink(hyperlink);
		return hyperlink;
	}

	public void addHyperlink(Hyperlink link)
	{
		if (!hyperlinks.contains(link))
			hyperlinks.add(link);
		setModified();
	}

	public void removeHyperlink(Hyperlink link)
	{
		hyperlinks.remove(link);
		setModified();
	}

	public int getHyperlinkCount()
	{
		return hyperlinks.size();
	}

	public Hyperlink getHyperlink(int index)
	{
		return hyperlinks.get(index);
	}

	public HyperlinkInfo[] getHyperlinks()
	{
		HyperlinkInfo[] infos = new HyperlinkInfo[hyperlinks.size()];
		for (int i = 0; i < infos.length; i++)
			infos[i] = hyperlinks.get(i).getAPI();
		return infos;
	}

	public HyperlinkCollection getHyperlinks(int row1, int col1, int row2, int col2)
	{
		return HyperlinkCollection.getHyperlinks(this, row1, col1, row2, col2);
	}

	public HyperlinkCollection getHyperlinks(TArea area)
	{
		return getHyperlinks(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2());
	}

	/**
	 * A cell whose formula is a HYPERLINK call.
	 */
	public boolean isFormulaHyperlink(int row, int col)
	{
		Cell cell = getCell(row, col);
		return cell != null && cell.isFormula() && cell.getFormula() != null && cell.getFormula().isHyperlink();
	}

	/**
	 * The link target of a HYPERLINK formula: its first argument.
	 */
	public String getHyperlinkText(int row, int col) throws CellException
	{
		String[] args = hyperlinkArgs(row, col);
		return args.length > 0 ? evaluateText(args[0], row, col) : "";
	}

	public String getHyperlinkToolTipText(int row, int col) throws CellException
	{
		String[] args = hyperlinkArgs(row, col);
		return args.length > 1 ? evaluateText(args[1], row, col) : getHyperlinkText(row, col);
	}

	public int getHyperlinkType(int row, int col) throws CellException
	{
		String target = getHyperlinkText(row, col).toLowerCase();
		if (target.startsWith("mailto:"))
			return 3;
		if (target.indexOf("://") > 0)
			return 1;
		if (target.startsWith("#") || target.indexOf('!') > 0)
			return 2;
		return 0;
	}

	private String[] hyperlinkArgs(int row, int col)
	{
		String formula = getFormula(row, col, m_book.getGroup().getBasicLocaleInfo());
		int open = formula.indexOf('('), close = formula.lastIndexOf(')');
		if (open < 0 || close < open)
			return new String[0];
		return FormulaText.splitArguments(formula.substring(open + 1, close));
	}

	private String evaluateText(String expression, int row, int col) throws CellException
	{
		CalcResult result = m_book.getCalcEngine().evaluate(expression, this, row, col, false,
				m_book.getGroup().getBasicLocaleInfo());
		CharBuffer buffer = new CharBuffer();
		((CellValue) result).getText(buffer, m_book.getGroup());
		return buffer.toString();
	}

	public void markHyperlinkAsFollowed(int row, int col)
	{
		Cell cell = getCell(row, col);
		if (cell != null)
			cell.setHyperlinkFollowed(true);
	}

	// ---------------------------------------------------------------------------- validations

	public void addValidation(DVRecord record)
	{
		if (!validations.contains(record))
			validations.add(record);
	}

	public void addValidation(DVRecord record, TAreaConst[] areas)
	{
		for (TAreaConst area : areas)
			record.add(area);
		addValidation(record);
	}

	public void removeDVRecord(DVRecord record)
	{
		validations.remove(record);
	}

	public int getValidationCount()
	{
		return validations.size();
	}

	public DVRecord getValidation(int index)
	{
		return validations.get(index);
	}

	public DVRecord getValidation(int row, int col)
	{
		for (DVRecord record : validations)
			if (record.contains(row, col))
				return record;
		return null;
	}

	/**
	 * The validation that covers the whole area, or null.
	 */
	public DVRecord getDVRecord(TArea area)
	{
		for (DVRecord record : validations)
			if (record.contains(area.getRow1(), area.getCol1()) && record.contains(area.getRow2(), area.getCol2()))
				return record;
		return null;
	}

	// -------------------------------------------------------------------------------- objects

	/**
	 * Adds a drawn object of the given type in the rectangle x1, y1 .. x2, y2 (in cell units).
	 */
	public GRObject addGRObject(short type, double x1, double y1, double x2, double y2) throws CellException
	{
		GRObject object = GRObject.create(this, type, x1, y1, x2, y2);
		object.setId(++maxObjectId);
		m_shapes.add(object);
		setModified();
		return object;
	}

	/**
	 * Removes a drawn object from the sheet, with its shape.
	 */
	public void removeGRObject(GRObject object) throws CellException
	{
		if (!m_shapes.remove(object))
			return;
		com.mirafen.drawing.ShapeImpl shape = object.getShapeImpl();
		if (shape != null)
			shape.delete();
		setModified();
	}

	public GRObject getFirstGRObject()
	{
		return m_shapes.getSize() > 0 ? (GRObject) m_shapes.getObject(0) : null;
	}

	public GRObject getGRObject(int id)
	{
		for (int i = 0; i < m_shapes.getSize(); i++)
		{
			GRObject object = (GRObject) m_shapes.getObject(i);
			if (object.getId() == id)
				return object;
		}
		return null;
	}

	public GRObject getGRObject(String objectName)
	{
		for (int i = 0; i < m_shapes.getSize(); i++)
		{
			GRObject object = (GRObject) m_shapes.getObject(i);
			if (objectName.equals(object.getName()))
				return object;
		}
		return null;
	}

	public boolean hasDrawing()
	{
		return drawing != null;
	}

	public Drawing getDrawingImpl()
	{
		if (drawing == null)
		{
			// the drawing adds itself to the book's drawing group
			drawing = new Drawing(m_book.getDrawingGroupImpl(), drawingClient);
		}
		return drawing;
	}

	/**
	 * The drawing a reader read for the sheet.
	 */
	public void setDrawing(Drawing drawing, BiffWorkbookReader reader)
	{
		this.drawing = drawing;
	}

	public Drawing getDrawing()
	{
		return getDrawingImpl();
	}

	public SheetDrawingClient getDrawingClient()
	{
		return drawingClient;
	}

	public static Sheet fromDrawingClient(DrawingClient client)
	{
		return client instanceof SheetDrawingClient ? ((SheetDrawingClient) client).getSheet() : null;
	}

	/**
	 * The sheet as the drawing layer sees it: owner of the drawing, source of the palette and the
	 * lock, and the place that decides whether shapes may be selected or added.
	 */
	public class SheetDrawingClient extends HintedBase implements DrawingClient
	{
		public Sheet getSheet()
		{
			return Sheet.this;
		}

		public com.mirafen.drawing.DrawingGroupOwner getUndoableObject()
		{
			return m_book.getDrawingGroupImpl();
		}

		public ThreadLocale getGroup()
		{
			return m_book.getGroup();
		}

		public com.mirafen.paint.Palette getPalette()
		{
			return m_book.getPalette();
		}

		/**
		 * A shape made in the sheet's drawing is one of the sheet's objects: it keeps the client data
		 * it was copied with or gets new, and is listed under a new object id.
		 */
		public void initNewShape(com.mirafen.drawing.ShapeImpl shape)
		{
			if (shape.m_cd == null)
				shape.m_cd = new ClientData(shape);
			GRObject object = shape.m_cd.getGRObject();
			object.setId(++maxObjectId);
			m_shapes.add(object);
		}

		/** A shape taken out of the drawing is no longer listed. */
		public void onDeleteShape(com.mirafen.drawing.ShapeImpl shape)
		{
			if (shape.m_cd != null)
				m_shapes.remove(shape.m_cd.getGRObject());
		}

		public DrawingClient makeDrawingClipboardInstance(Drawing source, CopyContext cc)
		{
			Sheet scratchSheet = new Sheet(m_book, -1);
			// the scratch sheet's drawing stands for the source drawing in the clipboard's copies
			source.setDstCopy(scratchSheet.getDrawingImpl(), cc);
			return scratchSheet.drawingClient;
		}

		public UndoClient getUndoClient(com.mirafen.drawing.ShapeUndoEdit edit)
		{
			return m_book.getUndoClient(edit);
		}

		/**
		 * Drawn objects of a protected sheet can be selected only when editing objects is allowed.
		 */
		public void checkAllowSelection(com.mirafen.drawing.ShapeImpl shape, short what)
				throws com.mirafen.util.CryptException
		{
			if (!isAllowed(ALLOW_EDIT_OBJECTS))
				throw new ProtectionException(ProtectionException.eSheetIsProtected);
		}

		public void checkAllowChanges(com.mirafen.drawing.ShapeImpl shape) throws com.mirafen.util.CryptException
		{
			if (!isAllowed(ALLOW_EDIT_OBJECTS))
				throw new ProtectionException(ProtectionException.eSheetIsProtected);
		}

		public void checkAllowNewShapes() throws com.mirafen.util.CryptException
		{
			if (!isAllowed(ALLOW_EDIT_OBJECTS))
				throw new ProtectionException(ProtectionException.eSheetIsProtected);
		}

		public com.mirafen.drawing.ShapeFormat createShapeFormat(com.mirafen.drawing.DrawingGroup group)
		{
			return new SheetShapeFormat(group);
		}

		public ClientTextData createClientTextbox()
		{
			return new ClientTextData();
		}

		/**
		 * The anchor of a shape as its API hands it out: fractional columns and rows.
		 */
		public com.mirafen.drawing.DrawingTag getShapeAnchor(com.mirafen.drawing.ClientAnchor anchor)
		{
			return anchor == null ? new ShapeAnchorImpl() : new ShapeAnchorImpl(anchor, Sheet.this);
		}

		/**
		 * The client anchor for an anchor set through the API: anchor (or a new one) takes its
		 * cells and offsets.
		 */
		public com.mirafen.drawing.ClientAnchor getClientAnchor(com.mirafen.drawing.ClientAnchor anchor,
				com.mirafen.drawing.DrawingTag tag) throws com.mirafen.drawing.AreaRef
		{
			if (!(tag instanceof ShapeAnchorImpl))
				throw new com.mirafen.drawing.AreaRef();
			ClientAnchorImpl result = anchor instanceof ClientAnchorImpl ? (ClientAnchorImpl) anchor : new ClientAnchorImpl();
			((ShapeAnchorImpl) tag).toClientAnchor(result);
			return result;
		}

		public void getRectEMUs(com.mirafen.drawing.ClientAnchor anchor, com.mirafen.paint.EmuRect rect)
		{
			ClientAnchorImpl a = (ClientAnchorImpl) anchor;
			rect.left = colPosEMUs(a.getCol1()) + colWidthEMUs(a.getCol1()) * a.m_nC1 / 1024;
			rect.top = rowPosEMUs(a.getRow1()) + rowHeightEMUs(a.getRow1()) * a.m_nR1 / 256;
			rect.right = colPosEMUs(a.getCol2()) + colWidthEMUs(a.getCol2()) * a.m_nC2 / 1024;
			rect.bottom = rowPosEMUs(a.getRow2()) + rowHeightEMUs(a.getRow2()) * a.m_nR2 / 256;
		}

		public void getRectPixels(com.mirafen.drawing.ClientAnchor anchor, com.mirafen.paint.EmuRect rect)
		{
			getRectEMUs(anchor, rect);
			rect.left /= EMU_PER_PIXEL;
			rect.top /= EMU_PER_PIXEL;
			rect.right /= EMU_PER_PIXEL;
			rect.bottom /= EMU_PER_PIXEL;
		}

		public void getSizeEMUs(com.mirafen.drawing.ClientAnchor anchor, com.mirafen.paint.EmuSize size)
		{
			com.mirafen.paint.EmuRect rect = new com.mirafen.paint.EmuRect();
			getRectEMUs(anchor, rect);
			size.cx = rect.right - rect.left;
			size.cy = rect.bottom - rect.top;
		}

		public void getSizePixels(com.mirafen.drawing.ClientAnchor anchor, com.mirafen.paint.EmuSize size)
		{
			getSizeEMUs(anchor, size);
			size.cx /= EMU_PER_PIXEL;
			size.cy /= EMU_PER_PIXEL;
		}

		/**
		 * Keeps the top left corner and moves the bottom right corner so the shape gets the size.
		 */
		public void setSizeEMUs(com.mirafen.drawing.ClientAnchor anchor, long width, long height)
		{
			ClientAnchorImpl a = (ClientAnchorImpl) anchor;
			long left = colPosEMUs(a.getCol1()) + colWidthEMUs(a.getCol1()) * a.m_nC1 / 1024;
			long top = rowPosEMUs(a.getRow1()) + rowHeightEMUs(a.getRow1()) * a.m_nR1 / 256;
			int[] rc = new int[1];
			a.m_nC2 = (short) colAtEMUs(left + Math.max(0, width), rc);
			int col2 = rc[0];
			a.m_nR2 = (short) rowAtEMUs(top + Math.max(0, height), rc);
			a.set(a.getRow1(), a.getCol1(), rc[0], col2);
		}

		public void setSizePixels(com.mirafen.drawing.ClientAnchor anchor, long width, long height)
		{
			setSizeEMUs(anchor, width * EMU_PER_PIXEL, height * EMU_PER_PIXEL);
		}

		/**
		 * A shape is about to move or resize: the rows it covers now are marked for repaint.
		 */
		public void onPlacingShape(com.mirafen.drawing.ShapeImpl shape)
		{
			markShapeRows(shape);
		}

		/**
		 * A shape was moved or resized: the rows it covers now are marked for repaint and the
		 * sheet is modified.
		 */
		public void onPlacedShape(com.mirafen.drawing.ShapeImpl shape)
		{
			markShapeRows(shape);
			setModified();
		}

		private void markShapeRows(com.mirafen.drawing.ShapeImpl shape)
		{
			com.mirafen.drawing.ClientAnchor anchor = shape.getClientAnchorReadOnly();
			if (anchor instanceof ClientAnchorImpl)
			{
				ClientAnchorImpl a = (ClientAnchorImpl) anchor;
				markDirty(a.getRow1(), a.getRow2());
			}
		}
	}

	// ------------------------------------------------------------------------------ object geometry

	/** EMUs per twip (914400 EMUs and 1440 twips to the inch). */
	private static final long EMU_PER_TWIP = 635;
	/** EMUs per pixel at 96 pixels to the inch. */
	private static final long EMU_PER_PIXEL = 9525;

	/**
	 * The width of a column in twips; 0 when hidden. Widths kept in 1/256 of a character are
	 * converted with the sheet's sizing metrics.
	 */
	public int getColWidthTwips(int col)
	{
		return widthTwips(m_colInfo.getInfo(col));
	}

	/** The height of a row in twips; 0 when hidden. */
	public int getRowHeightTwips(int row)
	{
		RowColInfo info = m_rowInfo.getInfo(row);
		return info.isHidden() ? 0 : info.getSize();
	}

	private int widthTwips(RowColInfo info)
	{
		if (info.isHidden())
			return 0;
		if (m_book.isColWidthInTwips())
			return info.getSize();
		return (int) (info.getSize() * (double) charWidth * 1440 / (256.0 * horzResolution) + 0.5);
	}

	long colWidthEMUs(int col)
	{
		return getColWidthTwips(col) * EMU_PER_TWIP;
	}

	long rowHeightEMUs(int row)
	{
		return getRowHeightTwips(row) * EMU_PER_TWIP;
	}

	/** The distance of the left edge of col from the left edge of the sheet, in EMUs. */
	long colPosEMUs(int col)
	{
		long pos = 0;
		for (int c = 0; c < col;)
		{
			RowColInfo info = m_colInfo.getInfo(c);
			int last = Math.min(info.getLastRC(), col - 1);
			pos += (long) (last - c + 1) * widthTwips(info) * EMU_PER_TWIP;
			c = last + 1;
		}
		return pos;
	}

	/** The distance of the top edge of row from the top edge of the sheet, in EMUs. */
	long rowPosEMUs(int row)
	{
		long pos = 0;
		for (int r = 0; r < row;)
		{
			RowColInfo info = m_rowInfo.getInfo(r);
			int last = Math.min(info.getLastRC(), row - 1);
			pos += (long) (last - r + 1) * (info.isHidden() ? 0 : info.getSize()) * EMU_PER_TWIP;
			r = last + 1;
		}
		return pos;
	}

	/**
	 * The column at x EMUs from the left edge of the sheet (in colOut[0]) and the offset into it
	 * in 1/1024 of its width (the result).
	 */
	int colAtEMUs(long x, int[] colOut)
	{
		long pos = 0;
		for (int c = 0; c <= MAX_COL;)
		{
			RowColInfo info = m_colInfo.getInfo(c);
			int last = Math.min(info.getLastRC(), MAX_COL);
			long w = (long) widthTwips(info) * EMU_PER_TWIP;
			long runWidth = w * (last - c + 1);
			if (w > 0 && x < pos + runWidth)
			{
				int col = c + (int) ((x - pos) / w);
				colOut[0] = col;
				return (int) ((x - pos - (col - c) * w) * 1024 / w);
			}
			pos += runWidth;
			c = last + 1;
		}
		colOut[0] = MAX_COL;
		return 1023;
	}

	/**
	 * The row at y EMUs from the top edge of the sheet (in rowOut[0]) and the offset into it in
	 * 1/256 of its height (the result).
	 */
	int rowAtEMUs(long y, int[] rowOut)
	{
		long pos = 0;
		for (int r = 0; r <= MAX_ROW;)
		{
			RowColInfo info = m_rowInfo.getInfo(r);
			int last = Math.min(info.getLastRC(), MAX_ROW);
			long h = (long) (info.isHidden() ? 0 : info.getSize()) * EMU_PER_TWIP;
			long runHeight = h * (last - r + 1);
			if (h > 0 && y < pos + runHeight)
			{
				int row = r + (int) ((y - pos) / h);
				rowOut[0] = row;
				return (int) ((y - pos - (row - r) * h) * 256 / h);
			}
			pos += runHeight;
			r = last + 1;
		}
		rowOut[0] = MAX_ROW;
		return 255;
	}

	public HeaderFooterPictures getHeaderFooterShapes()
	{
		if (headerFooterShapes == null)
			headerFooterShapes = new HeaderFooterPictures();
		return headerFooterShapes;
	}

	/**
	 * The pictures that page headers and footers show (&G), by their position id (LH, CH, RH,
	 * LF, CF, RF).
	 */
	public static class HeaderFooterPictures
	{
		private final HashMap<String, byte[]> pictures = new HashMap<String, byte[]>();
		private final HashMap<String, Boolean> emf = new HashMap<String, Boolean>();

		public void SetPicture(String id, byte[] data, int index, boolean isEmf)
		{
			pictures.put(id, data);
			emf.put(id, isEmf);
		}

		public byte[] getPicture(String id)
		{
			return pictures.get(id);
		}

		public boolean isEmf(String id)
		{
			return Boolean.TRUE.equals(emf.get(id));
		}

		public int getCount()
		{
			return pictures.size();
		}
	}

	public void clearAllComments()
	{
		for (int i = m_shapes.getSize(); i-- > 0;)
		{
			GRObject object = (GRObject) m_shapes.getObject(i);
			if (object.isComment())
				m_shapes.delete(i, 1);
		}
	}

	// --------------------------------------------------------------------- filters and pivots

	public boolean hasDataFilter()
	{
		return dataFilter != null;
	}

	public DataFilter getDataFilter()
	{
		if (dataFilter == null)
			dataFilter = new DataFilter(this);
		return dataFilter;
	}

	public AutoFilterHandle getAutoFilter()
	{
		return dataFilter == null ? null : dataFilter.getAPI();
	}

	public pivot.PivotRangeImpl makePivotRange()
	{
		pivot.PivotRangeImpl range = new pivot.PivotRangeImpl(this);
		pivotRanges.add(range);
		return range;
	}

	public int getPivotRangeCount()
	{
		return pivotRanges.size();
	}

	public pivot.PivotRangeImpl getPivotRangeImpl(int index)
	{
		return pivotRanges.get(index);
	}

	/**
	 * The pivot range that holds the area's top-left cell, or null.
	 */
	public pivot.PivotRangeImpl getPivotRange(TArea area)
	{
		for (pivot.PivotRangeImpl range : pivotRanges)
		{
			TAreaConst bounds = range.getArea();
			if (bounds != null && intersects(bounds, area.getRow1(), area.getCol1(), area.getRow1(), area.getCol1()))
				return range;
		}
		return null;
	}

	// ------------------------------------------------------------------------------- page setup

	public PrintInfo getPrintInfo()
	{
		return printInfo;
	}

	public void addRowPageBreak(int row)
	{
		printInfo.addRowBreak(row);
		setModified();
	}

	public void addColPageBreak(int col)
	{
		printInfo.addColBreak(col);
		setModified();
	}

	// -------------------------------------------------------------------------------- views

	public SheetViewInfo createViewInfo(BookViewInfo bookViewInfo)
	{
		SheetViewInfo info = new SheetViewInfo(this, bookViewInfo);
		// a view starts from the sheet's own view settings (a file's panes, zoom, gridlines, selection)
		if (headlessViewInfo != null)
			info.copy(headlessViewInfo);
		viewInfos.put(bookViewInfo, info);
		return info;
	}

	public SheetViewInfo getViewInfo(BookViewInfo bookViewInfo)
	{
		SheetViewInfo info = viewInfos.get(bookViewInfo);
		return info != null ? info : createViewInfo(bookViewInfo);
	}

	/**
	 * Sets or clears the attention flag of the cells of this sheet within the range's areas (the
	 * cells an automatic column fit looks at).
	 */
	public void setAttentionFlag(MultiAreaRange range, boolean on)
	{
		for (int i = 0; i < range.getAreaCount(); i++)
		{
			TAreaConst area = range.getAreaConst(i);
			for (int r = Math.max(area.getRow1(), firstRow); r <= Math.min(area.getRow2(), lastRow); r++)
			{
				CellArray cells = getRow(r);
				if (cells == null)
					continue;
				for (int c = area.getCol1(); c <= Math.min(area.getCol2(), cells.getSize() - 1); c++)
				{
					Cell cell = cells.getCell(c);
					if (cell != null)
						cell.setNeedsAttention(on);
				}
			}
		}
	}

	/**
	 * Makes sure this sheet has its view settings in the given book view.
	 */
	public void refreshViewInfo(BookViewInfo bookViewInfo)
	{
		getViewInfo(bookViewInfo);
	}

	public SheetViewInfo getHeadlessSheetViewInfo()
	{
		if (headlessViewInfo == null)
			headlessViewInfo = new SheetViewInfo(this, null);
		return headlessViewInfo;
	}

	public void setHeadlessSheetViewInfo(SheetViewInfo info)
	{
		headlessViewInfo = info;
	}

	// ---------------------------------------------------------------------------------- arrays

	/**
	 * The sheets of a book or a selection, in order.
	 */
	public static class Array extends com.mirafen.util.Array
	{
		public Array()
		{
			super(Sheet.class);
		}

		public Sheet get(int index)
		{
			return (Sheet) getObject(index);
		}

		public void insert(Sheet sheet, int index)
		{
			insert(index, sheet);
		}

		/**
		 * Moves count entries from index from to index to.
		 */
		public void move(int to, int from, int count)
		{
			Object[] moved = new Object[count];
			for (int i = 0; i < count; i++)
				moved[i] = getObject(from + i);
			delete(from, count);
			for (int i = 0; i < count; i++)
				insert(to + i, moved[i]);
		}
	}
}
