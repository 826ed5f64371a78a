package com.zalvorio.Server.Database;

import java.util.ArrayList;

/**
 * The rows that one JDBC result set returned, read in full, with the metadata of its columns.
 * hasMoreRows and getNextRow walk the rows in order.
 */
public class DBResultSet {
	private ArrayList<DBField> fieldMetadata = new ArrayList<DBField>();
	private ArrayList<DBRow> rows = new ArrayList<DBRow>();
	private int nextRow = 0;

	public ArrayList<DBField> getFieldMetadata() {
		return fieldMetadata;
	}

	public ArrayList<DBRow> getRows() {
		return rows;
	}

	public boolean hasMoreRows() {
		return nextRow < rows.size();
	}

	public DBRow getNextRow() {
		return rows.get(nextRow++);
	}
}
