/*
 * Extends Cell with a position in a spreadsheet: a sheet name, a row index and a column index. The
 * constructor only passes the item and the physical column number to Cell. The spreadsheet
 * position therefore stays null and 0 until setExcelInfo is called.
 */
package com.zalvorio.ClientServer.Data.Operating.Views;

public class ExcelCell extends Cell {	
	private static final long serialVersionUID = 50000L;
	private String sheetName;
	private int rowIndex;
	private short colIndex;
	
	//**********************************************************************************************
	// Constructor(s)
	//**********************************************************************************************
	public ExcelCell(CellItem cellItem, int physicalColNo) {
		super(cellItem, physicalColNo);
	}
	
	//**********************************************************************************************
	// Public and Private Methods
	//**********************************************************************************************
	public void setExcelInfo(String sheetName, int rowIndex, short colIndex) {
		// Sets all three coordinates at once. There are no separate setters, so this is the only
		// way to change them.
		this.sheetName = sheetName;
		this.rowIndex = rowIndex;
		this.colIndex = colIndex;
	}

	//**********************************************************************************************
	// Getters and Setters
	//**********************************************************************************************
	public String getSheetName() {
		return sheetName;
	}

	public int getRowIndex() {
		return rowIndex;
	}

	public short getColIndex() {
		return colIndex;
	}
}
