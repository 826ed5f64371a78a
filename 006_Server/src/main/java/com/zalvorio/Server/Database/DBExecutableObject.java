package com.zalvorio.Server.Database;

import com.zalvorio.ClientServer.Data.SystemAdmin.ExecutableObject;

/**
 * The server's form of an executable object: a statement or procedure that DBConnection looks up
 * by key (rows of system_executable_objects) or that a caller builds for one run.
 */
public class DBExecutableObject extends ExecutableObject {
	private static final long serialVersionUID = 50000L;

	public DBExecutableObject(int category, String key, int type, int stmtAction, int noParameters,
			boolean returnParameter, int noResultSets, int cacheSize, String stdStatement, String localStatement) {
		super(category, key, type, stmtAction, noParameters, returnParameter, noResultSets, cacheSize,
				stdStatement, localStatement);
	}

	public DBExecutableObject(ExecutableObject in) {
		super(in);
	}
}
