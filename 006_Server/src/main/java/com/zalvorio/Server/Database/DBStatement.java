package com.zalvorio.Server.Database;

import com.zalvorio.ClientServer.Utilities.CommonUtilities;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.sql.Types;
import java.util.Vector;

/**
 * An executable object ready to run on a DBConnection. Parameters are added in the order of the
 * statement's '?' markers (after the return value of a procedure); execute binds them, runs the
 * statement through the connection's Database and clears them for the next run.
 * A statement of type 0 with no parameters runs as a plain statement, one with parameters as a
 * prepared statement, and a procedure (type 1) as a callable statement.
 */
public class DBStatement {

	/**
	 * Thrown when a statement can not be created, such as for an unknown key or when the number of
	 * parameters does not match the statement.
	 */
	public static class StatementNotCreatedException extends Exception {
		private static final long serialVersionUID = 50000L;

		public StatementNotCreatedException(String message) {
			super(message);
		}
	}

	private final DBConnection connection;
	private final DBExecutableObject eo;
	private final boolean shared;
	private Statement statement;
	private final Vector<DBParameter> params = new Vector<DBParameter>();
	private final Vector<DBParameter> outParams = new Vector<DBParameter>();

	/**
	 * @param shared true when the JDBC statement is the connection's one for this key, kept open
	 * for later runs until the connection closes; else it is this object's own and is closed after
	 * each run
	 */
	DBStatement(DBConnection connection, DBExecutableObject eo, boolean shared) {
		this.connection = connection;
		this.eo = eo;
		this.shared = shared;
	}

	/** The executable object that this statement runs (its own copy). */
	public DBExecutableObject getExObject() {
		return eo;
	}

	public void addParameter(String value) {
		if (value == null) {
			addNullParameter(Types.VARCHAR);
			return;
		}
		DBParameter param = new DBParameter(Types.VARCHAR);
		param.setSData(value);
		params.addElement(param);
	}

	/** A string bound as the given java.sql.Types type, such as LONGVARCHAR (-1) or CLOB for long text. */
	public void addParameter(String value, int type) {
		if (value == null) {
			addNullParameter(type);
			return;
		}
		DBParameter param = new DBParameter(type);
		param.setSData(value);
		params.addElement(param);
	}

	public void addParameter(int value) {
		DBParameter param = new DBParameter(Types.INTEGER);
		param.setIData(value);
		params.addElement(param);
	}

	public void addParameter(long value) {
		DBParameter param = new DBParameter(Types.BIGINT);
		param.setOData(Long.valueOf(value));
		params.addElement(param);
	}

	public void addParameter(double value) {
		DBParameter param = new DBParameter(Types.DOUBLE);
		param.setFData(value);
		params.addElement(param);
	}

	/** A boolean is bound as "Y" or "N". */
	public void addParameter(boolean value) {
		addParameter(CommonUtilities.BooleanToYN(value));
	}

	/** A date is bound as a timestamp, keeping its time of day. */
	public void addParameter(java.util.Date value) {
		if (value == null) {
			addNullParameter(Types.TIMESTAMP);
			return;
		}
		DBParameter param = new DBParameter(Types.TIMESTAMP);
		param.setTsData(value);
		params.addElement(param);
	}

	/**
	 * A date bound as a timestamp when full is true, else as a date without its time of day.
	 */
	public void addParameter(java.util.Date value, boolean full) {
		if (full) {
			addParameter(value);
			return;
		}
		if (value == null) {
			addNullParameter(Types.DATE);
			return;
		}
		DBParameter param = new DBParameter(Types.DATE);
		param.setDData(value);
		params.addElement(param);
	}

	public void addParameter(byte[] value) {
		addParameter(value, Types.LONGVARBINARY);
	}

	/** Bytes bound as the given java.sql.Types type, such as BLOB (2004). */
	public void addParameter(byte[] value, int type) {
		if (value == null) {
			addNullParameter(type);
			return;
		}
		DBParameter param = new DBParameter(type);
		param.setBData(value);
		params.addElement(param);
	}

	/** Adds SQL NULL of the given java.sql.Types type. */
	public void addNullParameter(int type) {
		DBParameter param = new DBParameter(type);
		param.setNull(true);
		params.addElement(param);
	}

	/**
	 * Registers the procedure parameter at position (counted from 1 in the call) as a string output;
	 * its value is read with getOutputParameterString after execute.
	 */
	public void registerOutParameterString(int position) {
		DBParameter param = new DBParameter(Types.VARCHAR);
		param.setPosition(position);
		outParams.addElement(param);
	}

	/** The value of the string output registered at position, or null. */
	public String getOutputParameterString(int position) {
		for (DBParameter param : outParams) {
			if (param.getPosition() == position) {
				return param.getSData();
			}
		}
		return null;
	}

	public DBResults execute() throws Exception {
		return execute(false);
	}

	/**
	 * Runs the statement with the parameters added since the last run.
	 * @param close true to close the JDBC statement after the run, as for statements whose text was
	 * built for this one run
	 */
	public DBResults execute(boolean close) throws Exception {
		Database database = connection.getDatabase();
		try {
			Statement jdbcStatement = getJDBCStatement();
			if (eo.getType() == DBExecutableObject.TYPE_PROCEDURE) {
				return database.executeCallableStatement((CallableStatement)jdbcStatement, params, outParams, eo);
			}
			if (jdbcStatement instanceof PreparedStatement) {
				return database.executePreparedStatement((PreparedStatement)jdbcStatement, params, eo);
			}
			return database.executeStatement(jdbcStatement, eo);
		} finally {
			params.removeAllElements();
			if (close || !shared) {
				close();
			}
		}
	}

	/** Adds the parameters added since the last run to the batch as one row. */
	public void addBatch() throws Exception {
		try {
			connection.getDatabase().addBatch((PreparedStatement)getJDBCStatement(), params, eo);
		} finally {
			params.removeAllElements();
		}
	}

	/** Runs the rows added with addBatch. */
	public DBResults executeBatch() throws Exception {
		try {
			return connection.getDatabase().executeBatch((PreparedStatement)getJDBCStatement());
		} finally {
			if (!shared) {
				close();
			}
		}
	}

	/** Closes the JDBC statement; a later run opens a new one. */
	public void close() throws Exception {
		if (shared) {
			connection.closeStatement(eo);
		}
		else if (statement != null) {
			Statement s = statement;
			statement = null;
			s.close();
		}
	}

	private Statement getJDBCStatement() throws Exception {
		if (shared) {
			return connection.getSharedStatement(eo);
		}
		if (statement == null) {
			statement = connection.createJDBCStatement(eo);
		}
		return statement;
	}
}
