package com.zalvorio.Server.Database;

import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.Server.Application;

import java.sql.Connection;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Vector;

/**
 * A connection to the application's database: a JDBC connection from the DataSource that the
 * parameters name (jdbcDatasource, looked up through JNDI), worked through the Database class that
 * they name (databaseClass). Statements are created from the executable objects, looked up by
 * key; the JDBC statement of each key is kept open until the connection closes.
 */
public class DBConnection {
	private final Application application;
	private final Database database;
	private Connection connection;
	private Vector<DBExecutableObject> executableDBObjects;
	private final HashMap<String, Statement> sharedStatements = new HashMap<String, Statement>();

	public DBConnection(Application application) throws Exception {
		this.application = application;
		this.database = (Database)Class.forName(application.getDatabaseClass()).newInstance();
		this.database.addApplicationReference(application);
		this.executableDBObjects = application.getExecutableDBObjects();
		this.connection = database.getConnection(application.getJDBCDataSourceClass());
	}

	public Application getApplication() {
		return application;
	}

	public Database getDatabase() {
		return database;
	}

	/** Sets the executable objects that statements are looked up in. */
	public void setExecutableDBObjects(Vector<DBExecutableObject> executableDBObjects) {
		this.executableDBObjects = executableDBObjects;
	}

	/**
	 * A copy of the executable object with the key, for a caller that changes it before running it
	 * with createStatement(DBExecutableObject).
	 */
	public DBExecutableObject getExecutableObject(int category, String key) throws Exception {
		return new DBExecutableObject(findExecutableObject(key));
	}

	/** A statement for the executable object with the key. */
	public DBStatement createStatement(int category, String key) throws Exception {
		return new DBStatement(this, new DBExecutableObject(findExecutableObject(key)), true);
	}

	/** A statement for an executable object that the caller built or changed; it has its own JDBC statement. */
	public DBStatement createStatement(DBExecutableObject eo) throws Exception {
		return new DBStatement(this, eo, false);
	}

	private DBExecutableObject findExecutableObject(String key) throws Exception {
		if (executableDBObjects != null) {
			for (DBExecutableObject eo : executableDBObjects) {
				if (eo.getKey().trim().equalsIgnoreCase(key.trim())) {
					return eo;
				}
			}
		}
		throw new DBStatement.StatementNotCreatedException("No executable object " + key);
	}

	/**
	 * A new JDBC statement of the kind that the executable object needs. Oracle's "delete table"
	 * (no FROM), which the add-ins build, is run as "delete from table".
	 */
	Statement createJDBCStatement(DBExecutableObject eo) throws Exception {
		eo.setStatement(eo.getStatement().replaceFirst("(?i)^\\s*delete\\s+(?!from\\b)", "delete from "));
		if (eo.getType() == DBExecutableObject.TYPE_PROCEDURE) {
			return database.createCallStatement(connection, eo);
		}
		if (eo.getNoParameters() > 0) {
			return database.createPrepStatement(connection, eo);
		}
		return database.createStatement(connection, eo);
	}

	/** The JDBC statement kept for the executable object's key, created at first use. */
	Statement getSharedStatement(DBExecutableObject eo) throws Exception {
		String key = eo.getKey().trim().toUpperCase();
		Statement statement = sharedStatements.get(key);
		if (statement == null) {
			statement = createJDBCStatement(eo);
			sharedStatements.put(key, statement);
		}
		return statement;
	}

	/** Closes the JDBC statement kept for the executable object's key. */
	void closeStatement(DBExecutableObject eo) throws Exception {
		Statement statement = sharedStatements.remove(eo.getKey().trim().toUpperCase());
		if (statement != null) {
			statement.close();
		}
	}

	/** A failure is logged, not thrown, as rollback does: the add-ins call it in their catch blocks. */
	public void setAutoCommit(boolean state) {
		try {
			database.setAutoCommit(connection, state);
		} catch (Exception ex) {
			application.log(ex);
		}
	}

	/** A failure is thrown, so the caller does not go on as if the work were saved. */
	public void commit() throws Exception {
		database.commit(connection);
	}

	/** A failure is logged, not thrown, as the Database's rollback does. */
	public void rollback() {
		try {
			database.rollback(connection);
		} catch (Exception ex) {
			application.log(ex);
		}
	}

	public void setSessionInfo(Session session) {
		database.setSessionInfo(this, session);
	}

	/**
	 * Closes the statements and hands the JDBC connection back. A failure is logged, not thrown;
	 * closing twice does nothing.
	 */
	public void close() {
		if (connection == null) {
			return;
		}
		try {
			for (Statement statement : sharedStatements.values()) {
				statement.close();
			}
			sharedStatements.clear();
			database.closeConnection(connection);
		} catch (Exception ex) {
			application.log(ex);
		}
		connection = null;
	}

	public void commitAndClose() throws Exception {
		commit();
		close();
	}
}
