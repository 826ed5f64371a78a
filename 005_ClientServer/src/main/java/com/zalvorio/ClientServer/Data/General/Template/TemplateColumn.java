package com.zalvorio.ClientServer.Data.General.Template;

import java.io.Serializable;

/**
 * A column of a template grid: its index and width. Columns are equal when their indices are.
 */
public class TemplateColumn implements Serializable {

	private static final long serialVersionUID = 50000L;

	public static final int DEFAULT_COLUMN_WIDTH = 100;

	private int columnIndex;
	private int columnWidth = DEFAULT_COLUMN_WIDTH;

	public TemplateColumn(int columnIndex) {
		this.columnIndex = columnIndex;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TemplateColumn)) {
			return false;
		}
		return getColumnIndex() == ((TemplateColumn) o).getColumnIndex();
	}

	@Override
	public int hashCode() {
		return getColumnIndex();
	}

	public int getColumnIndex() {
		return columnIndex;
	}

	public void setColumnIndex(int columnIndex) {
		this.columnIndex = columnIndex;
	}

	public int getColumnWidth() {
		return columnWidth;
	}

	public void setColumnWidth(int columnWidth) {
		this.columnWidth = columnWidth;
	}
}
