/*
 * Converts between 1-based row and column numbers and A1-style references through POI's
 * CellReference; the constructor stores zero-based indices, so new Address(2, 3) yields "C2".
 */
package com.zalvorio.ClientServer.Utilities.Formula;

import org.apache.poi.hssf.util.CellReference;

public class Address {

	private int r = 0;

	private int c = 0;

	public Address(int row, int column) {
		this.r = row - 1;
		this.c = column - 1;
	}

	public static int calculateColumn(String cellReference) {
		return new CellReference(cellReference).getCol() + 1;
	}

	public static int calculateRow(String cellReference) {
		return new CellReference(cellReference).getRow() + 1;
	}

	public String getA1Reference() {
		return new CellReference(r, c, false, false).formatAsString();
	}

	/**
	 * Index 2 of the reference parts holds the column letters, e.g. 28 gives "AB".
	 */
	public static String calculateColumn(int column) {
		return new CellReference(1, column - 1).getCellRefParts()[2];
	}
}
