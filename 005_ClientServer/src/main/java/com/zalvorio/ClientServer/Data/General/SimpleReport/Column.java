/*
 * Holds the cells of one column on a sheet, keyed by sheet and column number, plus a display width
 * and a variable-height flag. Cells are appended with addCell and found with findCell, which
 * builds a probe Cell and relies on Cell.equals matching sheet, row and column. Sheet looks
 * columns up the same way through equals.
 */
package com.zalvorio.ClientServer.Data.General.SimpleReport;

import java.io.Serializable;
import java.util.Vector;

/**
 * <p>
 * Define a column on a sheet
 * </p>
 */
public class Column
		implements Serializable {

	private static final long serialVersionUID = 0x0000c350;
	/*
	 * Identity fields
	 */
	private int columnNo;
	private int sheetNo;
	/*
	 * Cosmetic fields
	 */
	private int columnWidth = 90;
	/*
 * All cells of the column
 */
	private Vector<Cell>	cells = new Vector<Cell>();
	private boolean variableHeight = false;

	public Column(int sheetNo, int columnNo) {
		this.columnNo = columnNo;
		this.sheetNo = sheetNo;
	}

	/**
	 * Only columnNo is compared, so two columns with the same number but different sheetNo count
	 * as equal.
	 */
	public boolean equals(Object o){
		if(!(o instanceof Column)){
			return false;
		}
		Column c = (Column)o;
		if(c.columnNo == this.columnNo){
			return true;
		}
		return false;
	}

	public Cell findCell(int rowNo){
		// The probe has this column's sheet and column numbers, so indexOf in effect matches on
		// row alone; the first match in insertion order wins, and a missing row gives null.
		Cell c = new Cell(this.sheetNo, rowNo, this.columnNo);
		int i = cells.indexOf(c);
		if(i < 0){
			return null;
		}
		return cells.elementAt(i);
	}

	public void addCell(Cell c){
		// There is no duplicate check, so a second cell for the same row is stored, but findCell
		// keeps returning the earlier one.
		cells.addElement(c);
	}

	public int getColumnNo() {
		return columnNo;
	}

	public int getSheetNo() {
		return sheetNo;
	}

	public Vector<Cell> getCells() {
		return cells;
	}

	public int getColumnWidth() {
		return columnWidth;
	}

	/**
	 * Sets the columnWidth
	 *@param columnWidth
	 */
	public void setColumnWidth(int columnWidth) {
		this.columnWidth = columnWidth;
	}

	/**
	 * Sets the columnNo
	 *@param columnNo
	 */
	public void setColumnNo(int columnNo) {
		this.columnNo = columnNo;
	}

	public boolean isVariableHeight() {
		return variableHeight;
	}

	public void setVariableHeight(boolean variableHeight) {
		this.variableHeight = variableHeight;
	}

}//END COLUMN
