package formula;

import com.mirafen.CellException;
import com.mirafen.RangeRef;
import com.mirafen.ss.Book;
import com.mirafen.ss.Cell;
import com.mirafen.ss.Region;
import com.mirafen.ss.Sheet;
import com.mirafen.ss.TArea;
import com.mirafen.util.Array;
import com.mirafen.util.CellValue;
import com.mirafen.util.CellValueArray;
import com.mirafen.util.CharBuffer;
import com.mirafen.util.ThreadLocale;

/**
 * One slot of the evaluator's value stack. Besides the plain values of a cell value (empty,
 * number, text, logical, error) a slot can hold a reference: one cell, an area or a region on a
 * sheet, or an area across sheets; an array, either read-only (a constant of the formula) or
 * writable (a result); or an add-in function. The slots of a stack are linked through m_prev and
 * m_next, and m_nVal is the slot's index.
 *
 * The check methods turn a slot into the kind an operator or function needs. They return false
 * when that fails, leaving an error in the slot.
 */
public class CalcValue extends CellValue implements com.mirafen.ss.CalcResult, com.mirafen.addin.Value {
	public static final byte eCell = 5;
	public static final byte eArea = 6;
	public static final byte eArea3d = 7;
	public static final byte eRegion = 8;
	public static final byte eROArray = 9;
	public static final byte eRWArray = 10;
	public static final byte eFunc = 11;

	public CalcValue m_next;
	public CalcValue m_prev;
	public int m_nVal;
	public FormulaEvaluator m_evaluator;
	/** Locale group of the calc engine, used for text and number conversions. */
	final ThreadLocale m_group;

	public Sheet m_sheet;
	public Book m_book;
	public int m_nSheet1;
	public int m_nSheet2;
	public int m_nRow1;
	public int m_nCol1;
	public int m_nRow2;
	public int m_nCol2;
	public Region m_region;
	public CellValueArray m_roArray;
	public CellValueArray m_rwArray;
	public SheetFunction m_func;

	public CalcValue(FormulaEvaluator evaluator, ThreadLocale group) {
		m_evaluator = evaluator;
		m_group = group;
	}

	private ThreadLocale group() {
		if (m_group != null)
			return m_group;
		return m_evaluator != null ? m_evaluator.m_calcEngine.m_group : null;
	}

	// Kinds -----------------------------------------------------------------------------------

	public final boolean isCell() {
		return m_eType == eCell;
	}

	public final boolean isArea() {
		return m_eType == eArea;
	}

	public final boolean isArea3d() {
		return m_eType == eArea3d;
	}

	public final boolean isRegion() {
		return m_eType == eRegion;
	}

	public final boolean isROArray() {
		return m_eType == eROArray;
	}

	public final boolean isRWArray() {
		return m_eType == eRWArray;
	}

	public final boolean isEitherArray() {
		return m_eType == eROArray || m_eType == eRWArray;
	}

	public final boolean isFunc() {
		return m_eType == eFunc;
	}

	/** Whether the slot holds a reference to cells. */
	public final boolean isRef() {
		return m_eType >= eCell && m_eType <= eRegion;
	}

	public CalcValue getNext() {
		return m_next;
	}

	public Sheet getSheet() {
		return m_sheet;
	}

	public CharBuffer getText() {
		return m_text;
	}

	public int getRow1() {
		return m_nRow1;
	}

	public int getCol1() {
		return m_nCol1;
	}

	public int getRow2() {
		return m_nRow2;
	}

	public int getCol2() {
		return m_nCol2;
	}

	/** Rows of an area or array; 1 for any other value. */
	public int getRowCount() {
		if (isEitherArray())
			return getEitherArray().getRowCount();
		if (m_eType == eArea || m_eType == eArea3d)
			return m_nRow2 - m_nRow1 + 1;
		return 1;
	}

	public int getColCount() {
		if (isEitherArray())
			return getEitherArray().getColCount();
		if (m_eType == eArea || m_eType == eArea3d)
			return m_nCol2 - m_nCol1 + 1;
		return 1;
	}

	public CellValueArray getEitherArray() {
		return m_eType == eRWArray ? m_rwArray : m_roArray;
	}

	public CellValueArray getROArray() {
		return getEitherArray();
	}

	// Setters ---------------------------------------------------------------------------------

	public void setCell(Sheet sheet, int row, int col) {
		m_eType = eCell;
		m_sheet = sheet;
		m_nRow1 = m_nRow2 = row;
		m_nCol1 = m_nCol2 = col;
	}

	public void setRange(Sheet sheet, int row1, int col1, int row2, int col2) {
		m_eType = eArea;
		m_sheet = sheet;
		m_nRow1 = row1;
		m_nCol1 = col1;
		m_nRow2 = row2;
		m_nCol2 = col2;
	}

	public void setRange(Sheet sheet, TArea area) {
		setRange(sheet, area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2());
	}

	public void setRange3d(Book book, int sheet1, int row1, int col1, int sheet2, int row2, int col2) {
		if (sheet1 == sheet2 && book != null && sheet1 >= 0 && sheet1 < book.getSheetCount()) {
			// a reference to one sheet is an area of that sheet (what callers of getArea/getSheet expect)
			setRange(book.getSheetImpl(sheet1), row1, col1, row2, col2);
			return;
		}
		m_eType = eArea3d;
		m_book = book;
		m_nSheet1 = sheet1;
		m_nSheet2 = sheet2;
		m_nRow1 = row1;
		m_nCol1 = col1;
		m_nRow2 = row2;
		m_nCol2 = col2;
	}

	public void setValue(SheetFunction func) {
		m_eType = eFunc;
		m_func = func;
	}

	public void setValue(long number) {
		setValue((double) number);
	}

	public void negate() {
		m_nNumber = -m_nNumber;
	}

	public void clear() {
		super.clear();
		m_sheet = null;
		m_book = null;
		m_region = null;
		m_roArray = null;
		m_func = null;
	}

	/** Copies the value with its reference, array or function. */
	public void copy(CalcValue value) {
		super.copy(value);
		m_sheet = value.m_sheet;
		m_book = value.m_book;
		m_nSheet1 = value.m_nSheet1;
		m_nSheet2 = value.m_nSheet2;
		m_nRow1 = value.m_nRow1;
		m_nCol1 = value.m_nCol1;
		m_nRow2 = value.m_nRow2;
		m_nCol2 = value.m_nCol2;
		m_func = value.m_func;
		m_roArray = value.m_roArray;
		if (value.m_eType == eRegion) {
			if (m_region == null)
				m_region = new Region();
			m_region.copy(value.m_region);
		}
		if (value.m_eType == eRWArray) {
			if (m_rwArray == null || m_rwArray == value.m_rwArray)
				m_rwArray = new CellValueArray();
			m_rwArray.copy(value.m_rwArray);
		}
	}

	public void copy(com.mirafen.ss.CalcResult result) {
		copy((CalcValue) result);
	}

	// References -----------------------------------------------------------------------------

	/** Puts a cell or area reference into the area; false for any other value. */
	public boolean getArea(TArea area) {
		switch (m_eType) {
		case eCell:
		case eArea:
			area.set(m_nRow1, m_nCol1, m_nRow2, m_nCol2);
			return true;
		case eRegion:
			if (m_region.getAreaCount() == 1) {
				area.copy(m_region.getArea(0));
				return true;
			}
			return false;
		default:
			return false;
		}
	}

	/** Puts a reference on one sheet into the region; false for any other value. */
	public boolean getRegion(Region region) {
		switch (m_eType) {
		case eCell:
		case eArea:
			region.clearAreas();
			region.m_sheet = m_sheet;
			region.add(m_nRow1, m_nCol1, m_nRow2, m_nCol2);
			return true;
		case eRegion:
			region.copy(m_region);
			return true;
		default:
			return false;
		}
	}

	/** Union operator: adds the areas of a region on the same sheet to this reference. */
	public void addRanges(Region region) {
		if (!isRef() || m_eType == eArea3d) {
			if (!isError())
				setError((short) 3);
			return;
		}
		if (m_eType != eRegion) {
			if (m_region == null)
				m_region = new Region();
			m_region.clearAreas();
			m_region.m_sheet = m_sheet;
			m_region.add(m_nRow1, m_nCol1, m_nRow2, m_nCol2);
		}
		if (region.m_sheet != m_region.m_sheet) {
			setError((short) 3);
			return;
		}
		for (int i = 0; i < region.getAreaCount(); i++)
			m_region.add(region.getArea(i));
		m_eType = eRegion;
	}

	/** Keeps a reference as it is; any other value becomes error 3 (#VALUE!). */
	public boolean checkRange() {
		if (isRef())
			return true;
		if (!isError())
			setError((short) 3);
		return false;
	}

	private void loadCell(Sheet sheet, int row, int col) {
		Cell cell = sheet == null ? null : sheet.getCell(row, col);
		if (cell == null)
			setEmpty();
		else
			copy(cell);
	}

	/**
	 * Replaces a reference by a value: a cell by its value, an area by the cell where it crosses
	 * the row or column of the cell being calculated (or its only cell), an array by its first
	 * element. A reference that gives no single cell becomes error 3 (#VALUE!), an add-in function
	 * error 5 (#NAME?).
	 */
	public boolean checkValue(FormulaEvaluator evaluator) {
		switch (m_eType) {
		case eCell:
			loadCell(m_sheet, m_nRow1, m_nCol1);
			break;
		case eArea:
		case eArea3d: {
			Sheet sheet = m_eType == eArea ? m_sheet : null;
			if (m_eType == eArea3d) {
				if (m_nSheet1 != m_nSheet2 || m_book == null) {
					setError((short) 3);
					return false;
				}
				sheet = m_book.getSheetImpl(m_nSheet1);
			}
			int row = m_nRow1;
			int col = m_nCol1;
			if (m_nRow1 != m_nRow2 || m_nCol1 != m_nCol2) {
				FormulaCell cell = evaluator != null ? evaluator.m_calcCell : null;
				if (cell != null && evaluator.isArrayFormula()) {
					// in an array formula the cell's place in its array picks the element (#N/A past the end)
					if (m_nRow1 != m_nRow2)
						row = m_nRow1 + (cell.m_iRow - evaluator.m_iRelativeRowOffset);
					if (m_nCol1 != m_nCol2)
						col = m_nCol1 + (cell.m_iCol - evaluator.m_iRelativeColOffset);
					if (row > m_nRow2 || col > m_nCol2) {
						setError((short) 7);
						return false;
					}
				}
				else if (cell != null && m_nCol1 == m_nCol2 && cell.m_iRow >= m_nRow1 && cell.m_iRow <= m_nRow2)
					row = cell.m_iRow;
				else if (cell != null && m_nRow1 == m_nRow2 && cell.m_iCol >= m_nCol1 && cell.m_iCol <= m_nCol2)
					col = cell.m_iCol;
				else {
					setError((short) 3);
					return false;
				}
			}
			loadCell(sheet, row, col);
			break;
		}
		case eRegion:
			if (m_region.getAreaCount() == 1) {
				TArea area = m_region.getArea(0);
				setRange(m_region.m_sheet, area);
				return checkValue(evaluator);
			}
			setError((short) 3);
			return false;
		case eROArray:
		case eRWArray: {
			CellValueArray array = getEitherArray();
			if (array.getRowCount() == 0 || array.getColCount() == 0)
				setError((short) 3);
			else
				copy(array.getValue(0, 0));
			break;
		}
		case eFunc:
			setError((short) 5);
			return false;
		default:
			break;
		}
		return !isError();
	}

	/** Converts the slot to a number; empty gives 0 and logicals give 1 or 0. */
	public boolean checkNumber(FormulaEvaluator evaluator) {
		checkValue(evaluator);
		return checkNumber(group());
	}

	public boolean checkNumber() {
		return checkNumber(m_evaluator);
	}

	/** Converts the slot to text as the cell would show it without a format. */
	public boolean checkText(FormulaEvaluator evaluator) {
		if (!checkValue(evaluator))
			return false;
		if (isText())
			return true;
		if (isEmpty()) {
			makeEmptyText(0);
			return true;
		}
		CharBuffer text = getCharBuffer(group());
		m_text = text;
		m_eType = 2;
		return true;
	}

	public boolean checkLogical(FormulaEvaluator evaluator) {
		return checkLogical(evaluator, true);
	}

	/**
	 * Converts the slot to a logical: numbers are true unless zero, empty is false, text must be
	 * the locale's TRUE or FALSE word, or, when textAsNumber is set, a number.
	 */
	public boolean checkLogical(FormulaEvaluator evaluator, boolean textAsNumber) {
		if (!checkValue(evaluator))
			return false;
		switch (m_eType) {
		case 3:
			return true;
		case 0:
			setValue(false);
			return true;
		case 1:
			setValue(m_nNumber != 0.0);
			return true;
		case 2: {
			ThreadLocale locale = group();
			if (locale != null) {
				if (m_text.compare(locale, locale.m_stTrue, true) == 0) {
					setValue(true);
					return true;
				}
				if (m_text.compare(locale, locale.m_stFalse, true) == 0) {
					setValue(false);
					return true;
				}
			}
			if (textAsNumber && checkNumber(locale)) {
				setValue(m_nNumber != 0.0);
				return true;
			}
			setError((short) 3);
			return false;
		}
		default:
			return false;
		}
	}

	/** An empty or missing argument takes the default; anything else must convert to a logical. */
	public boolean checkLogicalWithDefaultValue(FormulaEvaluator evaluator, boolean defaultValue,
			boolean textAsNumber) {
		if (isEmpty()) {
			setValue(defaultValue);
			return true;
		}
		return checkLogical(evaluator, textAsNumber);
	}

	/** Converts to a whole number, dropping the fraction; numbers outside int give error 6. */
	public boolean checkInt(FormulaEvaluator evaluator) {
		return checkWhole(evaluator, Integer.MIN_VALUE, Integer.MAX_VALUE);
	}

	public boolean checkShort(FormulaEvaluator evaluator) {
		return checkWhole(evaluator, Short.MIN_VALUE, Short.MAX_VALUE);
	}

	/** Whole number from 0 to 65535. */
	public boolean checkWord(FormulaEvaluator evaluator) {
		return checkWhole(evaluator, 0, 0xFFFF);
	}

	private boolean checkWhole(FormulaEvaluator evaluator, double min, double max) {
		if (!checkNumber(evaluator))
			return false;
		double d = m_nNumber < 0 ? Math.ceil(m_nNumber) : Math.floor(m_nNumber);
		if (d < min || d > max) {
			setError((short) 6);
			return false;
		}
		m_nNumber = d;
		return true;
	}

	public boolean checkIntWithDefaultValue(FormulaEvaluator evaluator, int defaultValue) {
		if (isEmpty()) {
			setValue(defaultValue);
			return true;
		}
		return checkInt(evaluator);
	}

	public boolean checkWordWithDefaultValue(FormulaEvaluator evaluator, int defaultValue) {
		if (isEmpty()) {
			setValue(defaultValue);
			return true;
		}
		return checkWord(evaluator);
	}

	// Arrays ----------------------------------------------------------------------------------

	/**
	 * Makes the slot an array: a reference is read cell by cell, a plain value becomes a 1 x 1
	 * array. Errors stay errors.
	 */
	public boolean checkROArray() {
		if (isEitherArray())
			return true;
		if (isError())
			return false;
		CellValueArray array = new CellValueArray();
		switch (m_eType) {
		case eCell:
		case eArea:
			readCells(array, m_sheet, m_nRow1, m_nCol1, m_nRow2, m_nCol2);
			break;
		case eArea3d:
			if (m_nSheet1 != m_nSheet2) {
				setError((short) 3);
				return false;
			}
			readCells(array, m_book.getSheetImpl(m_nSheet1), m_nRow1, m_nCol1, m_nRow2, m_nCol2);
			break;
		case eRegion:
			if (m_region.getAreaCount() != 1) {
				setError((short) 3);
				return false;
			}
			TArea area = m_region.getArea(0);
			readCells(array, m_region.m_sheet, area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2());
			break;
		case eFunc:
			setError((short) 5);
			return false;
		default:
			array.setSize(1, 1);
			array.getValue(0, 0).copy(this);
			break;
		}
		m_roArray = array;
		m_eType = eROArray;
		return true;
	}

	private static void readCells(CellValueArray array, Sheet sheet, int row1, int col1, int row2, int col2) {
		array.setSize(row2 - row1 + 1, col2 - col1 + 1);
		for (int r = row1; r <= row2; r++) {
			CellValue[] row = array.getRow(r - row1);
			for (int c = col1; c <= col2; c++) {
				Cell cell = sheet == null ? null : sheet.getCell(r, c);
				if (cell == null)
					row[c - col1].setEmpty();
				else
					row[c - col1].copy(cell);
			}
		}
	}

	/** Like checkROArray, but the array is this slot's own and may be changed. */
	public boolean checkRWArray() {
		if (isRWArray())
			return true;
		if (!checkROArray())
			return false;
		CellValueArray source = m_roArray;
		if (m_rwArray == null || m_rwArray == source)
			m_rwArray = new CellValueArray();
		m_rwArray.copy(source);
		m_eType = eRWArray;
		return true;
	}

	/** Arguments taken as arrays of values: the slot becomes a writable array. */
	public boolean checkArrayRange() {
		return checkRWArray();
	}

	/** Makes the slot a writable array with its current size and returns the array. */
	public CellValueArray makeRWArray() {
		if (m_rwArray == null || m_rwArray == m_roArray)
			m_rwArray = new CellValueArray();
		m_eType = eRWArray;
		return m_rwArray;
	}

	public CellValueArray makeRWArray(int rows, int cols) {
		CellValueArray array = makeRWArray();
		array.setSize(rows, cols);
		return array;
	}


	// Data points (charts and list controls) --------------------------------------------------

	/** The sheet a reference is on; for an area across sheets, its first sheet. */
	private Sheet refSheet() {
		if (m_eType == eRegion)
			return m_region.m_sheet;
		if (m_eType == eArea3d)
			return m_book == null ? null : m_book.getSheetImpl(m_nSheet1);
		return m_sheet;
	}

	/** The rows (or columns) first to last, without hidden ones when visibleOnly is set. */
	private static int[] lines(Sheet sheet, int first, int last, boolean rows, boolean visibleOnly) {
		int[] found = new int[Math.max(0, last - first + 1)];
		int n = 0;
		for (int i = first; i <= last; i++) {
			if (visibleOnly && sheet != null && (rows ? sheet.isRowHidden(i) : sheet.isColHidden(i)))
				continue;
			found[n++] = i;
		}
		int[] result = new int[n];
		System.arraycopy(found, 0, result, 0, n);
		return result;
	}

	/**
	 * The cells of a reference as {row, col} pairs in data point order; null for a value or an
	 * array.
	 */
	private int[][] points(boolean visibleOnly, boolean inRows) {
		if (!isRef())
			return null;
		Sheet sheet = refSheet();
		java.util.List<int[]> points = new java.util.ArrayList<int[]>();
		if (m_eType == eRegion) {
			for (int a = 0; a < m_region.getAreaCount(); a++) {
				TArea area = m_region.getArea(a);
				addPoints(points, sheet, area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2(), visibleOnly, inRows);
			}
		} else
			addPoints(points, sheet, m_nRow1, m_nCol1, m_nRow2, m_nCol2, visibleOnly, inRows);
		return points.toArray(new int[points.size()][]);
	}

	private static void addPoints(java.util.List<int[]> points, Sheet sheet, int row1, int col1, int row2, int col2,
			boolean visibleOnly, boolean inRows) {
		int[] rows = lines(sheet, row1, row2, true, visibleOnly);
		int[] cols = lines(sheet, col1, col2, false, visibleOnly);
		if (inRows) {
			for (int r : rows)
				for (int c : cols)
					points.add(new int[] { r, c });
		} else {
			for (int c : cols)
				for (int r : rows)
					points.add(new int[] { r, c });
		}
	}

	public int getDataPointCount(boolean visibleOnly, boolean inRows) {
		if (isRef())
			return points(visibleOnly, inRows).length;
		if (isEitherArray())
			return getEitherArray().getRowCount() * getEitherArray().getColCount();
		return 1;
	}

	/** The value at a data point; a cell that does not exist gives an empty value. */
	public CellValue getDataPoint(int index, boolean visibleOnly, boolean inRows) {
		if (isRef()) {
			int[][] points = points(visibleOnly, inRows);
			if (index < 0 || index >= points.length)
				return new CellValue();
			Sheet sheet = refSheet();
			Cell cell = sheet == null ? null : sheet.getCell(points[index][0], points[index][1]);
			return cell != null ? cell : new CellValue();
		}
		if (isEitherArray()) {
			CellValueArray array = getEitherArray();
			int rows = array.getRowCount();
			int cols = array.getColCount();
			if (index < 0 || index >= rows * cols)
				return new CellValue();
			return inRows ? array.getValue(index / cols, index % cols) : array.getValue(index % rows, index / rows);
		}
		return this;
	}

	/** Whether the cell at a data point (counted over all cells, row by row) is shown. */
	public boolean isDataPointVisible(int index) {
		if (!isRef())
			return true;
		int[][] points = points(false, true);
		if (index < 0 || index >= points.length)
			return false;
		Sheet sheet = refSheet();
		return sheet == null || !(sheet.isRowHidden(points[index][0]) || sheet.isColHidden(points[index][1]));
	}

	public void putDataPoint(double value) throws CellException {
		if (isRef())
			refSheet().setNumber(m_eType == eRegion ? m_region.getArea(0).getRow1() : m_nRow1,
					m_eType == eRegion ? m_region.getArea(0).getCol1() : m_nCol1, value);
	}

	public boolean isMultipleLevels(boolean visibleOnly) {
		TArea area = new TArea();
		if (!getArea(area))
			return false;
		Sheet sheet = refSheet();
		return lines(sheet, area.getRow1(), area.getRow2(), true, visibleOnly).length > 1
				&& lines(sheet, area.getCol1(), area.getCol2(), false, visibleOnly).length > 1;
	}

	public void getMultiLevelDataPoints(Array out, int count, boolean rowSeries, boolean visibleOnly) {
		out.clear();
		TArea area = new TArea();
		if (!getArea(area))
			return;
		Sheet sheet = refSheet();
		int[] rows = lines(sheet, area.getRow1(), area.getRow2(), true, visibleOnly);
		int[] cols = lines(sheet, area.getCol1(), area.getCol2(), false, visibleOnly);
		int[] levels = rowSeries ? rows : cols;
		int[] across = rowSeries ? cols : rows;
		for (int level : levels) {
			Array values = new Array(CellValue.class);
			values.setSize(count);
			for (int i = 0; i < count && i < across.length; i++) {
				int row = rowSeries ? level : across[i];
				int col = rowSeries ? across[i] : level;
				Cell cell = sheet == null ? null : sheet.getCell(row, col);
				values.setObject(i, cell);
			}
			out.add(values);
		}
	}

	public Region getRegion() {
		return m_eType == eRegion ? m_region : null;
	}

	public RangeRef getRangeRef() {
		if (m_eType != eCell && m_eType != eArea)
			return null;
		return new RangeRef(new TArea(m_nRow1, m_nCol1, m_nRow2, m_nCol2), m_sheet);
	}

	/** The value as text; a reference gives the text of its first cell. */
	public void getText(CharBuffer out) {
		CellValue value = isRef() || isEitherArray() ? getDataPoint(0, false, true) : this;
		if (value.isText())
			out.append(value.m_text);
		else
			value.getText(out, group());
	}

	// Comparison ------------------------------------------------------------------------------

	/**
	 * Compares two values for the comparison operators: numbers sort before text and text before
	 * logicals; text compares without case. An empty value counts as 0, empty text or FALSE,
	 * matching the other operand.
	 */
	public int compare(CalcValue other, FormulaEvaluator evaluator) {
		CellValue left = this;
		CellValue right = other;
		if (left.isEmpty() || right.isEmpty()) {
			CellValue model = left.isEmpty() ? right : left;
			CellValue empty = new CellValue();
			switch (model.getType()) {
			case 1:
				empty.setValue(0.0);
				break;
			case 2:
				empty.setText("");
				break;
			case 3:
				empty.setValue(false);
				break;
			default:
				break;
			}
			if (left.isEmpty())
				left = empty;
			else
				right = empty;
		}
		int rank = rank(left) - rank(right);
		if (rank != 0)
			return rank;
		if (left.isText())
			return left.m_text.compare(group(), right.m_text, true);
		return left.m_nNumber < right.m_nNumber ? -1 : left.m_nNumber > right.m_nNumber ? 1 : 0;
	}

	private static int rank(CellValue value) {
		switch (value.getType()) {
		case 1:
			return 1;
		case 2:
			return 2;
		case 3:
			return 3;
		default:
			return 0;
		}
	}
}
