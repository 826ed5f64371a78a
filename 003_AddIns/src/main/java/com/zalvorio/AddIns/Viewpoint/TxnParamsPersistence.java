package com.zalvorio.AddIns.Viewpoint;

import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutine;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBExecutableObject;
import com.zalvorio.Server.Database.DBResults;
import com.zalvorio.Server.Database.DBRow;
import com.zalvorio.Server.Database.DBStatement;
import com.zalvorio.Server.Managers.AddInManager.Interfaces.AddInRoutinePersistence;

/**
 * Viewpoint Data Import Persistence Class
 */
public class TxnParamsPersistence implements AddInRoutinePersistence {
	/**
	 * Server-side AddIn persistence implementation. Retrieve Data
	 * <pre>
	 * Application                   - Server application object
	 * DBConnection                  - Db connection
	 * User                          - Current User
	 * AddInRoutine                  - AddInRoutine object
	 * </pre>
	 */
	public void retrieveStaticParams(Application application, DBConnection connection, User user, AddInRoutine addInRoutine) {
		// The params object is attached before the read, so a failed query still leaves the
		// routine with the defaults from TxnParamsStaticParams rather than with no params.
		TxnParamsStaticParams staticParams = new TxnParamsStaticParams();
		addInRoutine.setStaticParams(staticParams);
		
		// Failures are reported and logged, not rethrown, so the caller never sees an exception
		// from this method.
		try {
			retrieveParams(connection, staticParams);
		} catch (Exception e) {
			String m = "AddIn Failed - TxnParamsPersistence - retrieveStaticParams";
			application.appendDispatchMessage(m);
			application.appendDispatchMessage(e);
			application.log(m);
			application.log(e);
		}
	}
	
	/** 
	 * Server-side AddIn persistence implementation. Save Data
	 * <pre>
	 * Application                   - Server application object
	 * DBConnection                  - Db connection
	 * User                          - Current User
	 * AddInRoutine                  - AddInRoutine object
	 * </pre>
	 */
	public void saveStaticParams(Application application, DBConnection connection, User user, AddInRoutine addInRoutine) {
		// A routine carrying params of another type is rejected with a dispatch message and
		// nothing is written.
		if (!(addInRoutine.getStaticParams() instanceof TxnParamsStaticParams)) {
			application.appendDispatchMessage("Wrong static parameters object");
			return;
		}
		
		TxnParamsStaticParams staticParams = (TxnParamsStaticParams)addInRoutine.getStaticParams();
		
		try {
			// The delete and the insert in saveParams run in one transaction, so a failed insert
			// cannot leave the table empty.
			connection.setAutoCommit(false);
			saveParams(connection, staticParams);
			connection.commit();
			connection.setAutoCommit(true);
		} catch (Exception e) {
			// Rollback undoes the delete, and auto-commit is restored on both paths so the
			// connection is handed back as it came.
			connection.rollback();
			connection.setAutoCommit(true);
			String m = "AddIn Failed - TxnParamsPersistence - saveStaticParams";
			application.appendDispatchMessage(m);
			application.appendDispatchMessage(e);
			application.log(m);
			application.log(e);
		}
	}
	
	/**
	 * Server-side AddIn persistence implementation
	 * <pre>
	 * Application                   - Server application object
	 * DBConnection                  - Db connection
	 * User                          - Current User
	 * AddInRoutine                  - AddInRoutine object
	 * int                           - Assigned Run Id
	 * </pre>
	 */
	public void saveRunTimeParams(Application application, DBConnection connection, User user, AddInRoutine addInRoutine, int runId) {		
		/* No run time parameters */
	}
	
	/**
	 * This function reads the stored parameters from the vp_txn_nat_types table
	 * @param connection DBConnection - connection to database
	 * @param parameters TxnParamsStaticParams - a Static parameters object to save the information into
	 * @throws Exception
	 */
	private void retrieveParams(DBConnection connection, TxnParamsStaticParams parameters) throws Exception {
		DBExecutableObject eo;
		DBStatement stmt; 
		DBResults rs;
		
		/*
		 * VP_TXN_NAT_TYPES
		 */
		eo = new DBExecutableObject(0, "", 0, 0, 0, false, 1, 1, "select * from vp_txn_nat_types", "");
		stmt = connection.createStatement(eo);		
		rs = stmt.execute();
		
		// Each row read overwrites the previous one, so if the table holds several rows the last
		// one returned wins; an empty table keeps the defaults.
		while (rs != null && rs.getNoResultSets()>=0 && rs.getResultSet(0).hasMoreRows()) {
			DBRow row = rs.getResultSet(0).getNextRow();
			// Field order must match the column order of the table and the insert in saveParams:
			// summary type, then the six flags.
			parameters.setSummaryType(row.getField(0).getIData());
			parameters.setRevenue(row.getField(1).getBoolData());
			parameters.setExpense(row.getField(2).getBoolData());
			parameters.setEquity(row.getField(3).getBoolData());
			parameters.setAsset(row.getField(4).getBoolData());
			parameters.setLiability(row.getField(5).getBoolData());
			parameters.setStatistical(row.getField(6).getBoolData());
		}
	}
	
	/**
	 * This function saves parameters into the same table that was read above
	 * @param connection
	 * @param parameters
	 * @throws Exception
	 */
	private void saveParams (DBConnection connection, TxnParamsStaticParams parameters) throws Exception {
		
		DBExecutableObject eo;
		DBStatement stmt; 
		
		/*
		 * VP_TXN_NAT_TYPES
		 */
		eo = new DBExecutableObject(0, "", 0, 1, 0, false, 0, 0, "delete vp_txn_nat_types", "");
		stmt = connection.createStatement(eo);
		stmt.execute();
		// The seven placeholders are bound in the same order retrieveParams reads the fields back.
		eo = new DBExecutableObject(0, "", 0, 1, 7, false, 0, 0, "insert into vp_txn_nat_types values(?,?,?,?,?,?,?)", "");
		stmt = connection.createStatement(eo);
		stmt.addParameter(parameters.getSummaryType());
		stmt.addParameter(parameters.isRevenue());
		stmt.addParameter(parameters.isExpense());
		stmt.addParameter(parameters.isEquity());
		stmt.addParameter(parameters.isAsset());
		stmt.addParameter(parameters.isLiability());
		stmt.addParameter(parameters.isStatistical());
		stmt.execute();
	}
}
