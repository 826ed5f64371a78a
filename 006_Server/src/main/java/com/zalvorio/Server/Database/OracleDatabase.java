/*
 * Oracle-specific layer over GenericDatabase. The constructor sets Oracle JDBC system properties,
 * and getConnection picks LOB handling from the driver version. Stored-procedure calls that return
 * result sets get an extra leading out parameter holding a ref cursor. createCallStatement and
 * executeCallableStatement work as a pair: the first builds the call with that extra slot, and the
 * second binds the cursor at position 1 and moves every other parameter up by one. setSessionInfo
 * tags the database session with the user and session number.
 */
package com.zalvorio.Server.Database;

import com.zalvorio.ClientServer.Data.Session.Session;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.util.Vector;

public class OracleDatabase extends GenericDatabase {

	public OracleDatabase() {
		super();
		System.setProperty("oracle.jdbc.defaultNChar","true");
		System.setProperty("oracle.jdbc.implicitStatementCacheSize","100");
	}
	
	public String toString() {
		return "Oracle Database";
	}
	public synchronized Connection getConnection(String jdbcDatasource) throws Exception {
		Connection connection = super.getConnection(jdbcDatasource);
		DatabaseMetaData md = connection.getMetaData();
		// Default kept when the driver gives no metadata. lobDirect is a setting of this shared
		// object, so the driver of the most recent connection decides it.
		setLobDirect(true);
		if (md == null) return connection;
		int major = md.getDriverMajorVersion();
		int minor = md.getDriverMinorVersion();
		// Drivers from 11.2 on turn lobDirect off: 11.1 keeps true, while 11.2 and 12.0 set false.
		if (major == 11 && minor >= 2 || major > 11) setLobDirect(false); else setLobDirect(true);
		return connection;
	}
    public boolean convertToLiterals() {
    	return true;
    }
	public CallableStatement createCallStatement(Connection connection, DBExecutableObject eo) throws Exception {
		if (eo.getNoResultSets()>0 && !eo.isReturnParameter()) {
			// The flag is set only while the superclass builds the call, so the call reserves the
			// return slot for the cursor. It is then cleared, leaving the object as it came.
			eo.setReturnParameter(true);
			CallableStatement cs = super.createCallStatement(connection, eo);
			eo.setReturnParameter(false);
			return cs;
		}
		return super.createCallStatement(connection, eo);
	}
	public DBResults executeCallableStatement(CallableStatement statement, Vector<DBParameter> inparams, Vector<DBParameter> outparams, DBExecutableObject eo) throws Exception {
		int pi = 1;
		if (eo.getNoResultSets()>0) {
		   // -10 is the Oracle ref cursor type
		   statement.registerOutParameter(1, -10);
		   pi++;
		}
		this.setParameters(statement, inparams, pi);
		// Out parameter positions shift past the cursor slot: with a cursor pi is 2, so the offset
		// is 1 and an out parameter at 3 moves to 4.
		if (pi!=1) {
			int offset=pi-1;
			for (DBParameter outparam:outparams) {
				outparam.setPosition(outparam.getPosition()+offset);
			}
		}
		this.registerOutParameters(statement, outparams);
	    eo.setStmtAction(2);
		this.executePreparedStatement(statement, eo);
		DBResultSet rs = new DBResultSet();
		if (eo.getNoResultSets()>0) {
			ResultSet srs = (ResultSet)statement.getObject(1);
			rs = this.getDBResultSet(srs, Math.min(100,eo.getCacheSize()));
		}
		DBResults dbResults = new DBResults();
		// The results always hold exactly one result set, which is empty when no cursor was
		// expected.
		dbResults.getResultSets().addElement(rs);
		dbResults.setReturnCode(0);
		this.getOutParameterValues(statement, outparams);
		this.clearParameters(statement);
		return dbResults;
	}
	private int failures = 0;
	public void setSessionInfo(DBConnection connection, Session session) {
		// After three failed attempts the call is skipped for the life of this object, and only
		// the first failure is logged.
		if (failures>=3) return;
		try {
			DBExecutableObject eo = new DBExecutableObject(0, "", 1, 1, 1, false, 0, 0, "sys.dbms_session.set_identifier", "");
			DBStatement stmt = connection.createStatement(eo);
			stmt.addParameter(session.getUser().toString()+"("+session.getSessionNo()+")");
			stmt.execute();
			connection.commit();
		}catch (Exception ex) {
			if (getApplication()!=null && failures == 0) {
				getApplication().log("setSessionInfo failed");
				getApplication().log(ex);
			}
			failures++;
		}
	}
}
