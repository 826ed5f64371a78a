package com.zalvorio.ClientServer.Data.General.SimpleReport;

import com.zalvorio.ClientServer.Data.General.FontAndColor;
import com.zalvorio.ClientServer.Utilities.Pair;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * <p>
 * One sheet
 * </p>
 */
public class Sheet
		implements Serializable {

	private static final long serialVersionUID = 0x0000c350;
	private int sheetNo;
	private String sheetName = "";
	//All columns of the sheet
	private Vector<Column> columns = new Vector<Column>();
	/**
	 * Only ever grows through setMaxRow, so it holds the largest row reported so far.
	 */
	private int maxRow;//= number of rows
	private int fixedColumns = 0;
	private int headerHeight = 20;
	private boolean showGrid = false;
	private boolean showZeroValues = false;
	/**
	 * Integer.MAX_VALUE means no limit on valid columns until set.
	 */
	private int validColumns = Integer.MAX_VALUE;
	private List<Integer> hiddenColumns = new ArrayList<Integer>();
	private List<Integer> hiddenRows = new ArrayList<Integer>();
	private List<Pair<String, FontAndColor>> sheetHeadersForPrinting = new ArrayList<Pair<String, FontAndColor>>();

	public Sheet(int sheetNo) {
		this.sheetNo = sheetNo;
	}

	public boolean equals(Object o){
		if(!(o instanceof Sheet)){
			return false;
		}
		Sheet s = (Sheet)o;
		if(s.sheetNo == this.sheetNo){
			return true;
		}
		return false;
	}

	public static Sheet findSheet(Vector sheets, int sNo){
		// A probe Sheet is built just to search with, because Sheet equality is by sheet number
		// only.
		Sheet s = new Sheet(sNo);
		int i = sheets.indexOf(s);
		if(i < 0){
			return null;
		}
		return (Sheet)sheets.elementAt(i);
	}

	/**
	 * Find one or create it if it is not there
	 * @param sheets
	 * @param sNo
	 * @return
	 */
	public static Sheet getSheet(Vector sheets, int sNo){
		// Creates and appends the sheet when missing, so the passed vector is changed in place.
		Sheet s = findSheet(sheets, sNo);
		if(s == null){
			s = new Sheet(sNo);
			sheets.addElement(s);
		}
		return s;
	}

	public Column findColumn(int cNo){
		// Column equality ignores sheet, so the probe matches any column with this number in the
		// list.
		Column c = new Column(this.sheetNo, cNo);
		int i = columns.indexOf(c);
		if(i < 0){
			return null;
		}
		return columns.elementAt(i);
	}

	/**
	 * Get a column and create it if it is not there
	 * @param cNo
	 * @return
	 */
	public Column getColumn(int cNo){
		Column c = findColumn(cNo);
		if(c == null){
			// New columns are appended, so list order is creation order, not column number.
			c = new Column(this.sheetNo, cNo);
			columns.addElement(c);
		}
		return c;
	}

	//@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@
	//@@@@@@@@@ VARIOUS @@@@@@@@@@@@@@@@@@
	//@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@

	/**
	 * Gets the columns
	 *@return Vector
	 */
	public Vector<Column> getColumns() {
		return columns;
	}

	/**
	 * Gets the maxRow
	 *@return int
	 */
	public int getMaxRow() {
		return maxRow;
	}

	/**
	 * Sets the maxRow
	 *@param maxRow
	 */
	public void setMaxRow(int maxRow) {
		// Smaller values are ignored, so setMaxRow(3) after setMaxRow(10) leaves 10; there is no
		// way to lower it.
		if(this.maxRow < maxRow){
			this.maxRow = maxRow;
		}
	}

	/**
	 * Gets the fixedColumns
	 *@return int
	 */
	public int getFixedColumns() {
		return fixedColumns;
	}

	/**
	 * Sets the fixedColumns
	 *@param fixedColumns
	 */
	public void setFixedColumns(int fixedColumns) {
		this.fixedColumns = fixedColumns;
	}

	/**
	 * Gets the showGrid
	 *@return boolean
	 */
	public boolean isShowGrid() {
		return showGrid;
	}

	/**
	 * Sets the showGrid
	 *@param showGrid
	 */
	public void setShowGrid(boolean showGrid) {
		this.showGrid = showGrid;
	}

	/**
	 * Gets the headerHeight
	 *@return int
	 */
	public int getHeaderHeight() {
		return headerHeight;
	}

	/**
	 * Sets the headerHeight
	 *@param headerHeight
	 */
	public void setHeaderHeight(int headerHeight) {
		this.headerHeight = headerHeight;
	}

	/**
	 * Gets the sheetName
	 *@return String
	 */
	public String getSheetName() {
		return sheetName;
	}

	/**
	 * Sets the sheetName
	 *@param sheetName
	 */
	public void setSheetName(String sheetName) {
		this.sheetName = sheetName;
	}

	/**
	 * Gets the showZeroValues
	 *@return boolean
	 */
	public boolean isShowZeroValues() {
		return showZeroValues;
	}

	/**
	 * Sets the showZeroValues
	 *@param showZeroValues
	 */
	public void setShowZeroValues(boolean showZeroValues) {
		this.showZeroValues = showZeroValues;
	}

	/**
	 * Gets the sheetNo
	 *@return int
	 */
	public int getSheetNo() {
		return sheetNo;
	}

	/**
	 * Sets the sheetNo
	 *@param sheetNo
	 */
	public void setSheetNo(int sheetNo) {
		this.sheetNo = sheetNo;
	}

	/**
	 * Gets the validColumns
	 *@return int
	 */
	public int getValidColumns() {
		return validColumns;
	}

	/**
	 * Sets the validColumns
	 *@param validColumns
	 */
	public void setValidColumns(int validColumns) {
		this.validColumns = validColumns;
	}

	public void addHiddenColumn(int columnNo) {
		// Duplicates are skipped here, whereas addHiddenRow allows the same row to be added more
		// than once.
		if(hiddenColumns.contains(columnNo)){
			return;
		}
		hiddenColumns.add(columnNo);
	}

	/**
	 * Gets the hiddenColumns
	 *@return List<Integer>
	 */
	public List<Integer> getHiddenColumns() {
		return hiddenColumns;
	}

	public void addHiddenRow(int rowNo) {
		hiddenRows.add(rowNo);
	}

	/**
	 * Gets the hiddenRows
	 *@return List<Integer>
	 */
	public List<Integer> getHiddenRows() {
		return hiddenRows;
	}

	public void addSheetHeaderForPrinting(String header, FontAndColor fontAndColor) {
		// Headers keep insertion order; each call adds one more line.
		getSheetHeadersForPrinting().add(new Pair<String, FontAndColor>(header, fontAndColor));
	}

	/**
	 * Gets the sheetHeadersForPrinting
	 *@return List<Pair<String, FontAndColor>>
	 */
	public List<Pair<String, FontAndColor>> getSheetHeadersForPrinting() {
		return sheetHeadersForPrinting;
	}

	public boolean isColumnVariableHeight(int col) {
		Column column = findColumn(col);
		// A column that was never created is treated as fixed height.
		if(column==null){
			return false;
		}
		return column.isVariableHeight();
	}

}//END SHEET
