package com.zalvorio.ClientServer.Data.General.Template;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A row of a template grid: its index, height and its cells, one per column in column order.
 * Rows are equal when their indices are.
 */
public class TemplateRow implements Serializable {

	private static final long serialVersionUID = 50000L;

	public static final int DEFAULT_ROW_HEIGHT = 20;

	private int rowIndex;
	private int rowHeight = DEFAULT_ROW_HEIGHT;
	private List<TemplateCell> rowCells = new ArrayList<TemplateCell>();

	public TemplateRow(int rowIndex) {
		this.rowIndex = rowIndex;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TemplateRow)) {
			return false;
		}
		return getRowIndex() == ((TemplateRow) o).getRowIndex();
	}

	@Override
	public int hashCode() {
		return getRowIndex();
	}

	public int getRowIndex() {
		return rowIndex;
	}

	public void setRowIndex(int rowIndex) {
		this.rowIndex = rowIndex;
	}

	public int getRowHeight() {
		return rowHeight;
	}

	public void setRowHeight(int rowHeight) {
		this.rowHeight = rowHeight;
	}

	public List<TemplateCell> getRowCells() {
		return rowCells;
	}

	/**
	 * @return the cell at the column position, or null when the row has no such column
	 */
	public TemplateCell getCell(int colIndex) {
		if (colIndex < 0 || colIndex >= getRowCells().size()) {
			return (null);
		}
		return (getRowCells().get(colIndex));
	}
}
