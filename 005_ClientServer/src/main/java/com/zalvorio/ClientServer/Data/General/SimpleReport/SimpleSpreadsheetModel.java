package com.zalvorio.ClientServer.Data.General.SimpleReport;

import com.zalvorio.ClientServer.Data.General.FontAndColor;
import com.zalvorio.ClientServer.Interfaces.ConvertStringArray;
import com.zalvorio.ClientServer.Utilities.Pair;

import java.awt.Color;
import java.awt.Font;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

/**
 * A class for a simple spreadsheet model. Cells can hold Strings, double values
 * Dates or calculated values.
 * 
 * 
 */
public class SimpleSpreadsheetModel implements Serializable, ConvertStringArray {

	private static final long serialVersionUID = 50000L;

	private int maxSheet = 0; // The largest sheet number.

	private int maxCol = 0; // The largest column number.

	private int maxRow = 0; // The largest row number.

	private int lastSheet = 0; // The sheet of the last update.

	private int lastCol = 0; // The column of the last update.

	private int lastRow = 0; // The row of the last update.

	public static int NEXT_CELL_RIGHT = 0; // Indicate to go right.

	public static int NEXT_CELL_LEFT = 1; // Indicate to go left.

	public static int NEXT_CELL_DOWN = 2; // Indicate to go down.

	public static int NEXT_CELL_UP = 3; // Indicate to go up.

	public static int NEXT_CELL_CURRENT = 4; // Indicate to stay in current
												// cell.

	public static Font DEFAULT_FONT = new Font("SansSerif", Font.PLAIN, 11);

	public static Font HEADER1_FONT = new Font("SansSerif", Font.BOLD, 15);

	public static Font HEADER2_FONT = new Font("SansSerif", Font.BOLD, 13);

	public static Font HEADER3_FONT = new Font("SansSerif", Font.BOLD, 11);

	private Vector<Cell> cells = new Vector<Cell>(); // The array of the cells.

	private Vector<Sheet> sheets = new Vector<Sheet>(); // All the sheets with
														// their
														// column information.

	private CellFormat currentFormat; // The current format to apply. 

	private String[] pageMultiSegmentStrings; // A String array which separate
												// the segments in the page.

	public SimpleSpreadsheetModel() {
		super();
		setCurrentFormatDefault();
		// There is always at least one segment entry, so a model with no pages still gives a
		// non-empty array.
		pageMultiSegmentStrings = new String[1];
		pageMultiSegmentStrings[0] = "<No Pages>";
	}

	/**
	 * This copy shares the sheets Vector and the page strings array with the source model. The
	 * cells list starts empty, currentFormat stays null, and the dimensions and last location
	 * start at 0. A cell written here before a format is set gets a null format.
	 */
	public SimpleSpreadsheetModel(SimpleSpreadsheetModel in) {
		// Changing a sheet through either model affects both.
		sheets = in.getSheets();
		pageMultiSegmentStrings = in.pageMultiSegmentStrings;
	}

	/**
	 * Set up the default format for the cell.
	 */
	public void setCurrentFormatDefault() {
		FontAndColor fc = new FontAndColor(DEFAULT_FONT, Color.white,
				Color.black);
		// By default there is no currency sign, two decimals and no lines.
		currentFormat = new CellFormat(fc, "", 2, false, false);
	}

	/**
	 * Set up a new format for the cells.
	 * 
	 * @param fc
	 *            The FontAndColour.
	 * @param currsign
	 *            The currency sign.
	 * @param noDecimals
	 *            No decimals for arithmetic display.
	 * @param lineAbove
	 *            To set a line on top of the cell.
	 * @param lineBelow
	 *            To set a line on the bottom of the cell.
	 */
	public void setCurrentFormat(FontAndColor fc, String currsign,
			int noDecimals, boolean lineAbove, boolean lineBelow) {
		currentFormat = new CellFormat(fc, currsign, noDecimals, lineAbove,
				lineBelow);
	}

	/**
	 * To set the alignment at the cell.
	 * 
	 * @param fc
	 *            The FontAndColour.
	 * @param alignment
	 *            The alignment for this cell.
	 */
	public void setCurrentFormat(FontAndColor fc, int alignment) {
		// No currency and 0 decimals are used. Only the alignment differs from the blank format.
		currentFormat = new CellFormat(fc, "", 0, false, false);
		currentFormat.setAlignment(alignment);
	}

	/**
	 * To get the position of the last used cell.
	 * 
	 * @return The location.
	 */
	public Location getLastLocation() {
		return new Location(lastSheet, lastRow, lastCol);
	}

	/**
	 * To set the position of the last used cell.
	 * 
	 * @param sheet
	 *            The sheet.
	 * @param row
	 *            The row.
	 * @param col
	 *            The col.
	 */
	public void setLastLocation(int sheet, int row, int col) {
		this.lastSheet = sheet;
		this.lastRow = row;
		this.lastCol = col;
	}

	/**
	 * To set the last location depending on the next cell. The column or row
	 * is only decreased when it is not zero.
	 * 
	 * @param nextCell
	 *            The direction for the cell.
	 */
	public void setLastLocation(int nextCell) {
		setLastLocation(nextCell, 1);
	}

	/**
	 * To set the last location depending on the next cell. The column or row
	 * is only decreased when it is not zero.
	 * 
	 * @param nextCell
	 *            The direction for the cell.
	 * @param noCells
	 *            How many cells we will go next.
	 */
	public void setLastLocation(int nextCell, int noCells) {
		// LEFT and UP are blocked only when the coordinate is exactly 0. A step larger than the
		// current value, such as noCells 3 from column 1, can still make it negative. Unknown
		// directions leave the location unchanged.
		if (nextCell == NEXT_CELL_RIGHT) {
			lastCol += noCells;
		} else if (nextCell == NEXT_CELL_DOWN)
			lastRow += noCells;
		else if (nextCell == NEXT_CELL_LEFT && lastCol != 0)
			lastCol -= noCells;
		else if (nextCell == NEXT_CELL_UP && lastRow != 0)
			lastRow -= noCells;
	}

	/**
	 * Searches for an object in the w/s. If the object is found it returns the
	 * Location of the cell.
	 * 
	 * @param o
	 *            The object to search for.
	 * @param sheet
	 *            The sheet to search in.
	 * @return The location.
	 */
	public Location findObject(Object o, int sheet) {
		// Cells are scanned in insertion order, so the first match written is the one returned,
		// not the lowest row or column.
		for (Cell c : cells) {
			if (c.getObject() != null && c.getSheet() == sheet
					&& c.getObject().equals(o)) {
				return new Location(c.getSheet(), c.getRow(), c.getCol());
			}
		}
		// Location not found.
		return new Location(-99, -99, -99);
	}

	/**
	 * Searches for an object in a row. If the object is found it returns the
	 * Location of the cell.
	 * 
	 * @param o
	 *            The object to search for.
	 * @param sheet
	 *            The sheet to search in.
	 * @param row
	 *            The row to check in.
	 * @return The location found.
	 */
	public Location findObjectInRow(Object o, int sheet, int row) {
		Enumeration e = cells.elements();
		while (e.hasMoreElements()) {
			Cell c = (Cell) e.nextElement();
			if (c.getObject() != null && c.getRow() == row
					&& c.getSheet() == sheet && c.getObject().equals(o)) {
				return new Location(c.getSheet(), c.getRow(), c.getCol());
			}
		}
		// Location not found.
		return new Location(-1, -1, -1);
	}

	/**
	 * Searches for an object in a col. If the object is found it returns the
	 * Location of the cell.
	 * 
	 * @param o
	 *            The object to search for.
	 * @param sheet
	 *            The sheet to search in.
	 * @param col
	 *            The col to check in.
	 * @return The location found.
	 */
	public Location findObjectInCol(Object o, int sheet, int col) {
		Enumeration e = cells.elements();
		while (e.hasMoreElements()) {
			Cell c = (Cell) e.nextElement();
			if (c.getObject() != null && c.getCol() == col
					&& c.getSheet() == sheet && c.getObject().equals(o)) {
				return new Location(c.getSheet(), c.getRow(), c.getCol());
			}
		}
		// Location not found.
		return new Location(-99, -99, -99);
	}

	/**
	 * Searches for an object within a block of cells. If this object is found
	 * we return its location.
	 * 
	 * @param o
	 *            The object to search for.
	 * @param sheet
	 *            The current sheet.
	 * @param srow
	 *            The row for the start cell of the block.
	 * @param scol
	 *            The column for the start cell of the block.
	 * @param erow
	 *            The row for the end cell of the block.
	 * @param ecol
	 *            The column for the end cell of the block.
	 * 
	 * @return The location found.
	 */
	public Location findObjectInBlock(Object o, int sheet, int srow, int scol,
			int erow, int ecol) {
		for (Cell c : cells) {
			if (c.getObject() != null && c.getSheet() == sheet
					&& c.getCol() >= scol && c.getCol() <= ecol
					&& c.getRow() >= srow && c.getRow() <= erow
					&& c.getObject().equals(o)) {
				return new Location(c.getSheet(), c.getRow(), c.getCol());
			}
		}
		// Location not found.
		return new Location(-99, -99, -99);
	}

	/**
	 * Sets a Object at a specified cell in the w/s.
	 * 
	 * @param sheet
	 *            The sheet.
	 * @param row
	 *            The row.
	 * @param col
	 *            The col.
	 * @param o
	 *            The object to set in the cell.
	 * @return The Cell.
	 */
	public Cell setObject(int sheet, int row, int col, Object o) {
		// Rows and columns may be -1, but a negative sheet is refused and nothing is written, so
		// null is returned. The same bounds apply to setText, setNumber, setNumberAdd and
		// setFormula.
		if (sheet < 0 || col < -1 || row < -1)
			return null;
		// This must run before getCell. It raises the max dimensions, makes the written cell the
		// last location, and uses Sheet.getSheet to register the row on the sheet.
		setMaxDims(sheet, row, col);
		// This finds the existing cell or creates one. Writing twice to the same coordinates
		// therefore reuses one Cell and never adds a duplicate.
		Cell c = getCell(sheet, row, col);
		c.setCellType(Cell.CELL_TYPE_OBJECT);
		// Any earlier number is cleared so an object cell never keeps a stale value. getTotal
		// skips object cells anyway because it checks the type.
		c.setNumber(0);
		c.setObject(o);
		// The cell keeps the current format object by reference. Every cell written before the
		// next setCurrentFormat call shares that one instance.
		c.setCellFormt(currentFormat);
		return c;
	}

	/**
	 * Sets a Object to a given direction for the cell that we change.
	 * 
	 * @param nextCell
	 *            The direction to change the cell.
	 * @param o
	 *            The object to set in the cell.
	 * @return The Cell.
	 */
	public Cell setObject(int nextCell, Object o) {
		int sheet = lastSheet;
		int row = lastRow;
		int col = lastCol;
		// The move is from the last location, not a stored cursor. LEFT at column 0 and UP at row
		// 0 stay where they are, and any other value, including NEXT_CELL_CURRENT, rewrites the
		// last cell.
		if (nextCell == NEXT_CELL_RIGHT) {
			col++;
		} else if (nextCell == NEXT_CELL_DOWN) {
			row++;
		} else if (nextCell == NEXT_CELL_LEFT && col != 0) {
			col--;
		} else if (nextCell == NEXT_CELL_UP && row != 0) {
			row--;
		}
		return setObject(sheet, row, col, o);
	}

	/**
	 * Sets a Text String in a specified cell in the w/s.
	 * 
	 * @param sheet
	 *            The sheet.
	 * @param row
	 *            The row.
	 * @param col
	 *            The col.
	 * @param s
	 *            The String.
	 * @return The Cell.
	 */
	public Cell setText(int sheet, int row, int col, String s) {
		if (sheet < 0 || col < -1 || row < -1)
			return null;
		setMaxDims(sheet, row, col);
		Cell c = getCell(sheet, row, col);
		c.setCellType(Cell.CELL_TYPE_OBJECT);
		c.setNumber(0);
		c.setObject(s);
		c.setCellFormt(currentFormat);
		return c;
	}

	/**
	 * Sets a Text String to a given direction for the cell that we change.
	 * 
	 * @param nextCell
	 *            The direction to change the cell.
	 * @param s
	 *            The text to set in the cell.
	 * @return The Cell.
	 */
	public Cell setText(int nextCell, String s) {
		int sheet = lastSheet;
		int row = lastRow;
		int col = lastCol;
		if (nextCell == NEXT_CELL_RIGHT) {
			col++;
		} else if (nextCell == NEXT_CELL_DOWN) {
			row++;
		} else if (nextCell == NEXT_CELL_LEFT && col != 0) {
			col--;
		} else if (nextCell == NEXT_CELL_UP && row != 0) {
			row--;
		}
		return setText(sheet, row, col, s);
	}

	/**
	 * Sets a double number in a specified cell in the w/s.
	 * 
	 * @param sheet
	 *            The sheet.
	 * @param row
	 *            The row.
	 * @param col
	 *            The col.
	 * @param number
	 *            The number.
	 * @return The cell for this.
	 */
	public Cell setNumber(int sheet, int row, int col, double number) {
		if (sheet < 0 || col < -1 || row < -1)
			return null;
		setMaxDims(sheet, row, col);
		Cell c = getCell(sheet, row, col);
		c.setCellType(Cell.CELL_TYPE_NUMBER);
		c.setNumber(number);
		c.setObject(null);
		c.setCellFormt(currentFormat);
		return c;
	}

	/**
	 * Sets a double number to a given direction for the cell that we change.
	 * 
	 * @param nextCell
	 *            The direction to change the cell.
	 * @param n
	 *            The number to set in the cell.
	 * @return The Cell.
	 */
	public Cell setNumber(int nextCell, double n) {
		int sheet = lastSheet;
		int row = lastRow;
		int col = lastCol;
		if (nextCell == NEXT_CELL_RIGHT) {
			col++;
		} else if (nextCell == NEXT_CELL_DOWN) {
			row++;
		} else if (nextCell == NEXT_CELL_LEFT && col != 0) {
			col--;
		} else if (nextCell == NEXT_CELL_UP && row != 0) {
			row--;
		}
		return setNumber(sheet, row, col, n);
	}

	/**
	 * Adds a double number to an existing cell in the w/s.
	 * 
	 * @param sheet
	 *            The sheet.
	 * @param row
	 *            The row.
	 * @param col
	 *            The col.
	 * @param number
	 *            The number.
	 * @return The cell for this.
	 */
	public Cell setNumberAdd(int sheet, int row, int col, double number) {
		if (sheet < 0 || col < -1 || row < -1)
			return null;
		setMaxDims(sheet, row, col);
		Cell c = getCell(sheet, row, col);
		c.setCellType(Cell.CELL_TYPE_NUMBER);
		// The value is accumulated. On a newly created cell it starts from whatever Cell gives as
		// its initial number, and an object cell keeps its leftover number, which setObject resets
		// to 0. For example, 2.5 then 1.25 gives 3.75.
		c.setNumber(c.getNumber() + number);
		// Any object is dropped so the cell is treated purely as a number afterwards.
		c.setObject(null);
		c.setCellFormt(currentFormat);
		return c;
	}

	/**
	 * Adds a double number to a given direction for the cell that we change.
	 * 
	 * @param nextCell
	 *            The direction to change the cell.
	 * @param n
	 *            The number to add in the cell.
	 * @return The Cell.
	 */
	public Cell setNumberAdd(int nextCell, double n) {
		int sheet = lastSheet;
		int row = lastRow;
		int col = lastCol;
		if (nextCell == NEXT_CELL_RIGHT) {
			col++;
		} else if (nextCell == NEXT_CELL_DOWN) {
			row++;
		} else if (nextCell == NEXT_CELL_LEFT && col != 0) {
			col--;
		} else if (nextCell == NEXT_CELL_UP && row != 0) {
			row--;
		}
		return setNumberAdd(sheet, row, col, n);
	}

	/**
	 * Gets the object from a specified cell in the w/s.
	 * 
	 * @param sheet
	 *            The sheet.
	 * @param row
	 *            The row.
	 * @param col
	 *            The col.
	 * @return The object.
	 */
	public Object getObject(int sheet, int row, int col) {
		Cell c = findCell(sheet, row, col);
		// A missing cell returns an empty String, not null. An existing number cell returns null
		// here because setNumber clears its object.
		if (c == null)
			return "";
		return c.getObject();
	}

	/**
	 * Sets a formula into an existing cell in the w/s.
	 * 
	 * @param sheet
	 *            The sheet.
	 * @param row
	 *            The row.
	 * @param col
	 *            The col.
	 * @param formula
	 *            The formula.
	 */
	public void setFormula(int sheet, int row, int col, String formula) {
		if (sheet < 0 || col < -1 || row < -1)
			return;
		setMaxDims(sheet, row, col);
		// findCell is used rather than getCell, so a formula is stored only on a cell that already
		// exists. setMaxDims still runs first, so the max dimensions and last location move even
		// when the cell is missing.
		Cell c = findCell(sheet, row, col);
		if (c == null)
			return;
		c.setFormula(formula);
	}

	/**
	 * Gets the double from a specified cell in the w/s.
	 * 
	 * @param sheet
	 *            The sheet.
	 * @param row
	 *            The row.
	 * @param col
	 *            The col.
	 * @return The number.
	 */
	public double getNumber(int sheet, int row, int col) {
		Cell c = findCell(sheet, row, col);
		// A missing cell reads as 0, so an absent cell cannot be told apart from a stored zero.
		if (c == null)
			return 0;
		return c.getNumber();
	}

	/**
	 * Gets the text as String from a specified cell in the w/s.
	 * 
	 * @param sheet
	 *            The sheet.
	 * @param row
	 *            The row.
	 * @param col
	 *            The col.
	 * @return The text.
	 */
	public String getText(int sheet, int row, int col) {
		Cell c = findCell(sheet, row, col);
		// Both a missing cell and a number cell give an empty String. The number is not formatted
		// into text.
		if (c == null || c.getObject() == null)
			return "";
		return (c.getObject()).toString();
	}

	/**
	 * To delete a column from the sheet.
	 * 
	 * @param sheetNo
	 *            The sheet.
	 * @param col
	 *            The col.
	 * 
	 */
	public void deleteCol(int sheetNo, int col) {
		Sheet sheet = Sheet.findSheet(sheets, sheetNo);
		if (sheet == null)
			return;
		Column column = sheet.findColumn(col);
		if (column == null)
			return;
		// Only the column's entry in the sheet is removed. Its cells remain in the flat cells
		// list, so findObject and getCellsCount still see them.
		sheet.getColumns().remove(column);
	}

	/**
	 * To set the width for the column.
	 * 
	 * @param sheetNo
	 *            The sheet.
	 * @param col
	 *            The col.
	 * @param columnWidth
	 *            The width for the column.
	 */
	public void setColumnWidth(int sheetNo, int col, int columnWidth) {
		Sheet sheet = Sheet.findSheet(sheets, sheetNo);
		if (sheet == null)
			return;
		Column column = sheet.findColumn(col);
		if (column == null)
			return;
		column.setColumnWidth(columnWidth);
	}

	/**
	 * To set all the columns to the same width.
	 * 
	 * @param sheetNo
	 *            The sheet.
	 * @param columnWidth
	 *            The width for the columns.
	 */
	public void setColumnWidths(int sheetNo, int columnWidth) {
		Sheet sheet = Sheet.findSheet(sheets, sheetNo);
		if (sheet == null)
			return;
		// This affects only columns that already exist. Columns created later keep their own
		// width.
		for (Column column : sheet.getColumns()) {
			column.setColumnWidth(columnWidth);
		}
	}

	/**
	 * To set the variable height flag for the column.
	 * 
	 * @param sheetNo
	 *            The sheet.
	 * @param col
	 *            The col.
	 * @param state
	 *            The variable height flag.
	 */
	public void setColumnVariableHeight(int sheetNo, int col, boolean state) {
		Sheet sheet = Sheet.findSheet(sheets, sheetNo);
		if (sheet == null)
			return;
		Column column = sheet.findColumn(col);
		if (column == null)
			return;
		column.setVariableHeight(state);
	}

	/**
	 * To set the height for the header.
	 * 
	 * @param sheetNo
	 *            The sheet.
	 * @param headerHeight
	 *            The height of the header.
	 */
	public void setHeaderHeight(int sheetNo, int headerHeight) {
		Sheet sheet = Sheet.findSheet(sheets, sheetNo);
		if (sheet == null)
			return;
		sheet.setHeaderHeight(headerHeight);
	}

	/**
	 * To set how many columns are fixed.
	 * 
	 * @param sheetNo
	 *            The sheet.
	 * @param fixedColumns
	 *            How many columns are on fixed position.
	 */
	public void setFixedColumns(int sheetNo, int fixedColumns) {
		Sheet sheet = Sheet.findSheet(sheets, sheetNo);
		if (sheet == null)
			return;
		sheet.setFixedColumns(fixedColumns);
	}

	/**
	 * To display the grid or not.
	 * 
	 * @param sheetNo
	 *            The sheet.
	 * @param showGrid
	 *            Do we display the Grid for this sheet.
	 */
	public void setShowGrid(int sheetNo, boolean showGrid) {
		Sheet sheet = Sheet.findSheet(sheets, sheetNo);
		if (sheet == null)
			return;
		sheet.setShowGrid(showGrid);
	}

	/**
	 * To display zero values or not.
	 * 
	 * @param sheetNo
	 *            The sheet.
	 * @param showZeroValues
	 *            Do we display zero values for this sheet.
	 */
	public void setShowZeroValues(int sheetNo, boolean showZeroValues) {
		Sheet sheet = Sheet.findSheet(sheets, sheetNo);
		if (sheet == null)
			return;
		sheet.setShowZeroValues(showZeroValues);
	}

	/**
	 * To set the name for the sheet.
	 * 
	 * @param sheetNo
	 *            The sheet.
	 * @param sheetName
	 *            The name of the sheet.
	 */
	public void setSheetName(int sheetNo, String sheetName) {
		Sheet sheet = Sheet.findSheet(sheets, sheetNo);
		if (sheet == null)
			return;
		sheet.setSheetName(sheetName);
	}

	/**
	 * To get the Total for a range. We compare the sheet to get the Columns and
	 * in there we ckeck the Cells for the rows. We use 2 decimal places by
	 * default
	 * 
	 * @param startCell
	 *            The Start Cell to get total.
	 * @param endCell
	 *            The End Cell to get total.
	 * @return The Total of the range.
	 */
	public double getTotal(Cell startCell, Cell endCell) {
		return getTotal(startCell, endCell, 2);
	}

	/**
	 * To get the Total for a range. We compare the sheet to get the Columns and
	 * in there we ckeck the Cells for the rows.
	 * 
	 * @param startCell
	 *            The Start Cell to get total.
	 * @param endCell
	 *            The End Cell to get total.
	 * @param noDecimals
	 *            The decimals to round each value to. With a negative value
	 *            we ignore the decimal places.
	 * @return The Total of the range.
	 */
	public double getTotal(Cell startCell, Cell endCell, int noDecimals) {
		double total = 0;

		// A null bound, or bounds on different sheets, gives 0 rather than an error.
		if (startCell == null || endCell == null)
			return total;

		int sheetNo = startCell.getSheet();
		// Check both cells for the same sheet no.
		if (endCell.getSheet() != sheetNo)
			return total;

		// We will use the sheet no to find the Sheet.
		Sheet sheet = Sheet.findSheet(sheets, sheetNo);
		if (sheet == null)
			return total;

		// The range is taken column by column from the sheet's own cells. Cells that are only in
		// the flat cells Vector are not counted. Columns are inclusive between startCell's column
		// and endCell's column; if start is after end, nothing matches.
		for (Column column : sheet.getColumns()) {
			if (column.getColumnNo() < startCell.getCol()
					|| column.getColumnNo() > endCell.getCol())
				continue;

			for (Cell cell : column.getCells()) {
				// Only number cells are added. Go for the next Cell.
				if (cell.getCellType() != Cell.CELL_TYPE_NUMBER)
					continue;
				// If row is below the start row or above the end row ignore and
				// go
				// for the next.
				if (cell.getRow() < startCell.getRow()
						|| cell.getRow() > endCell.getRow())
					continue;
				// Each value is rounded on its own before it is added, with half up. For example,
				// at 2 decimals 1.005 and 2.004 become 1.01 and 2.00, which total 3.01.
				if (noDecimals >= 0) {
					total += BigDecimal.valueOf(cell.getNumber())
							.setScale(noDecimals, BigDecimal.ROUND_HALF_UP)
							.doubleValue();

				} else
					total += cell.getNumber();
			}
		}

		return total;
	}

	/**
	 * To set the factors for the max rows, columns and the last location.
	 * 
	 * @param sheet
	 *            The sheet to set for.
	 * @param row
	 *            The row to set.
	 * @param col
	 *            The col to set.
	 */
	private void setMaxDims(int sheet, int row, int col) {
		// The maximum values only grow. Deleting columns never lowers them.
		if (sheet > maxSheet)
			maxSheet = sheet;
		if (row > maxRow)
			maxRow = row;
		if (col > maxCol)
			maxCol = col;
		lastSheet = sheet;
		lastCol = col;
		lastRow = row;
		// This creates the sheet if it does not exist yet. getCell relies on that and then creates
		// the column.
		Sheet.getSheet(sheets, sheet).setMaxRow(row);
	}

	/**
	 * Finds the cell in the existitng collection. If we don't find a cell in
	 * the collections we create one and add it in the list.
	 * 
	 * @param sheet
	 *            The sheet.
	 * @param row
	 *            The row to search in.
	 * @param col
	 *            The column to search in.
	 * @return The cell found or created.
	 */
	private Cell getCell(int sheet, int row, int col) {
		Cell c = findCell(sheet, row, col);
		if (c != null)
			return c;

		// The new cell is recorded both in the flat list used by the find and count methods and in
		// its column used by findCell and getTotal. Both must stay in step.
		c = new Cell(sheet, row, col);
		cells.addElement(c);

		Sheet s = Sheet.getSheet(sheets, sheet);

		Column column = s.getColumn(col);
		// This check protects the column from a second Cell for the same row.
		if (column.findCell(row) == null) {
			column.addCell(c);
		}
		return c;
	}

	/**
	 * Finds the cell in the existitng collection. We look up the sheet, then
	 * the column and then the cell of the row.
	 * 
	 * @param sheet
	 *            The sheet.
	 * @param row
	 *            The row to search in.
	 * @param col
	 *            The column to search in.
	 * @return The cell found, or null.
	 */
	public Cell findCell(int sheet, int row, int col) {
		Sheet s = Sheet.findSheet(sheets, sheet);
		if (s == null)
			return null;

		Column column = s.findColumn(col);
		if (column == null)
			return null;

		return column.findCell(row);
	}

	/**
	 * @return the sheets
	 */
	public Vector<Sheet> getSheets() {
		return sheets;
	}

	/**
	 * @return the pageMultiSegmentStrings
	 */
	public String[] getPageMultiSegmentStrings() {
		return pageMultiSegmentStrings;
	}

	/**
	 * To set the pageMultiSegmentStrings with new set.
	 * 
	 * @param pageMultiSegmentStrings
	 *            the pageMultiSegmentStrings to set
	 */
	public void setPageMultiSegmentStrings(String[] pageMultiSegmentStrings) {
		this.pageMultiSegmentStrings = pageMultiSegmentStrings;
	}

	/**
	 * To send the array with the page segments.
	 * 
	 * @return The String array.
	 */
	public String[] toStringArray() {
		// This returns the array itself, so changes made by a caller are visible in the model.
		return pageMultiSegmentStrings;
	}

	/**
	 * To add a hidden column index for the sheet.
	 * 
	 * @param sheetNo
	 *            The sheet.
	 * @param columnNo
	 *            The column.
	 */
	public void addHiddenColumn(int sheetNo, int columnNo) {
		Sheet sheet = Sheet.findSheet(getSheets(), sheetNo);
		if (sheet == null)
			return;
		sheet.addHiddenColumn(columnNo);
	}

	/**
	 * To set the valid columns for the sheet.
	 * 
	 * @param sheetNo
	 *            The sheet.
	 * @param validColumns
	 *            The valid columns of the sheet.
	 */
	public void setValidColumns(int sheetNo, int validColumns) {
		Sheet sheet = Sheet.findSheet(getSheets(), sheetNo);
		if (sheet == null)
			return;
		sheet.setValidColumns(validColumns);
	}

	/**
	 * To add a hidden row index for the sheet.
	 * 
	 * @param sheetNo
	 *            The sheet.
	 * @param rowNo
	 *            The row.
	 */
	public void addHiddenRow(int sheetNo, int rowNo) {
		Sheet sheet = Sheet.findSheet(getSheets(), sheetNo);
		if (sheet == null)
			return;
		sheet.addHiddenRow(rowNo);
	}

	/**
	 * To get the hidden rows for this sheet.
	 * 
	 * @param sheetNo
	 *            The sheet no to find.
	 * @return The list with the hidden rows.
	 */
	public List<Integer> getHiddenRows(int sheetNo) {
		// A missing sheet gives a fresh empty list. Adding to it does not change the model.
		Sheet sheet = Sheet.findSheet(getSheets(), sheetNo);
		if (sheet == null)
			return new ArrayList<Integer>();
		return sheet.getHiddenRows();
	}

	/**
	 * To get the hidden columns for this sheet.
	 * 
	 * @param sheetNo
	 *            The sheet no to find.
	 * @return The list with the hidden columns.
	 */
	public List<Integer> getHiddenColumns(int sheetNo) {
		Sheet sheet = Sheet.findSheet(getSheets(), sheetNo);
		if (sheet == null)
			return new ArrayList<Integer>();
		return sheet.getHiddenColumns();
	}

	/**
	 * To get the count of cells for the report.
	 * 
	 * @return The number of cells.
	 */
	public int getCellsCount() {
		return cells.size();
	}

	/**
	 * To add a header line for printing the sheet.
	 * 
	 * @param sheetNo
	 *            The sheet to add in.
	 * @param header
	 *            The header text.
	 * @param fontAndColor
	 *            The font and colour of the header.
	 */
	public void addSheetHeaderForPrinting(int sheetNo, String header,
			FontAndColor fontAndColor) {
		// getSheet is used here, so a header for a sheet number not yet used creates that sheet.
		Sheet s = Sheet.getSheet(sheets, sheetNo);
		if (s == null)
			return;
		s.getSheetHeadersForPrinting().add(
				new Pair<String, FontAndColor>(header, fontAndColor));
	}

	/**
	 * To get the headers for printing the sheet.
	 * 
	 * @param sheetNo
	 *            The sheet no to find.
	 * @return The header information.
	 */
	public List<Pair<String, FontAndColor>> getSheetHeadersForPrinting(
			int sheetNo) {
		Sheet sheet = Sheet.findSheet(getSheets(), sheetNo);
		if (sheet == null)
			return new ArrayList<Pair<String, FontAndColor>>();
		return sheet.getSheetHeadersForPrinting();
	}
}
