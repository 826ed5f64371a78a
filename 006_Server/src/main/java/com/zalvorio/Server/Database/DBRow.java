package com.zalvorio.Server.Database;

import java.util.ArrayList;

/**
 * One row of a DBResultSet: a field for each column, in column order, each holding its value.
 */
public class DBRow {
	private ArrayList<DBField> fieldMetadata;
	ArrayList<DBField> fields = new ArrayList<DBField>();

	public DBRow(ArrayList<DBField> fieldMetadata) {
		this.fieldMetadata = fieldMetadata;
	}

	/** The field of the column at index (0 for the first column). */
	public DBField getField(int index) {
		return fields.get(index);
	}

	public ArrayList<DBField> getFieldMetadata() {
		return fieldMetadata;
	}

	public int getNoFields() {
		return fields.size();
	}
}
