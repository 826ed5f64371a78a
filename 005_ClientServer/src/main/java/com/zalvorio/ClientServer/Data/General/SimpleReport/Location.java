package com.zalvorio.ClientServer.Data.General.SimpleReport;

import java.io.Serializable;

/**
 * A cell position in a simple spreadsheet: sheet, row and column.
 */
public class Location implements Serializable {

	private static final long serialVersionUID = 50000L;

	private int sheet;
	private int row;
	private int col;

	public Location(int sheet, int row, int col) {
		this.sheet = sheet;
		this.row = row;
		this.col = col;
	}

	public int getSheet() {
		return sheet;
	}

	public int getRow() {
		return row;
	}

	public int getCol() {
		return col;
	}
}
