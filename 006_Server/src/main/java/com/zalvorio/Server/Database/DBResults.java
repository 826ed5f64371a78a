package com.zalvorio.Server.Database;

import java.util.Vector;

/**
 * What one execution returned: its result sets in order, and a procedure's return code.
 */
public class DBResults {
	private Vector<DBResultSet> resultSets = new Vector<DBResultSet>();
	private int returnCode = 0;

	public Vector<DBResultSet> getResultSets() {
		return resultSets;
	}

	public DBResultSet getResultSet(int index) {
		return resultSets.elementAt(index);
	}

	public int getNoResultSets() {
		return resultSets.size();
	}

	public int getReturnCode() {
		return returnCode;
	}

	public void setReturnCode(int returnCode) {
		this.returnCode = returnCode;
	}
}
