package com.zalvorio.Server.Database;

import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.Server.Application;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.Vector;

/**
 * The JDBC work of one kind of database. DBConnection creates the class that the parameters name
 * and runs its executable objects through it.
 */
public interface Database {

	public boolean convertToLiterals();

	public void addApplicationReference(Application application);

	public Application getApplication();

	public Connection getConnection(String jdbcDatasource) throws Exception;

	public void closeConnection(Connection connection) throws Exception;

	public void commit(Connection connection) throws Exception;

	public void rollback(Connection connection) throws Exception;

	public void setAutoCommit(Connection connection, boolean state) throws Exception;

	public void setFetchSize(Statement statement, int cacheSize) throws Exception;

	public Statement createStatement(Connection connection, DBExecutableObject eo) throws Exception;

	public PreparedStatement createPrepStatement(Connection connection, DBExecutableObject eo) throws Exception;

	public CallableStatement createCallStatement(Connection connection, DBExecutableObject eo) throws Exception;

	public void clearParameters(PreparedStatement statement) throws Exception;

	public DBResults executeStatement(Statement statement, DBExecutableObject eo) throws Exception;

	public DBResults executePreparedStatement(PreparedStatement statement, DBExecutableObject eo) throws Exception;

	public DBResults executePreparedStatement(PreparedStatement statement, Vector<DBParameter> params,
			DBExecutableObject eo) throws Exception;

	public void addBatch(PreparedStatement statement, Vector<DBParameter> params, DBExecutableObject eo) throws Exception;

	public DBResults executeBatch(PreparedStatement statement) throws Exception;

	public DBResults executeCallableStatement(CallableStatement statement, Vector<DBParameter> inParams,
			Vector<DBParameter> outParams, DBExecutableObject eo) throws Exception;

	public void setSessionInfo(DBConnection connection, Session session);
}
