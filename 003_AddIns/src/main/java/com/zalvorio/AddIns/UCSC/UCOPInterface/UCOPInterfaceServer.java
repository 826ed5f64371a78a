/*
 * Runs an add-in that executes the ucsc_mf_create_sp procedure through the core datasource, then
 * reads three output views and the ucsc_mf_cycle row into the run-time params object and hands
 * that object back as the routine's return value. Static params are loaded from ucsc_mf_cycle and
 * ucsc_mf_dates, with a default cycle row seeded first if the table is empty. They are saved by
 * deleting both tables and reinserting inside one transaction. Process monitoring starts before
 * the procedure and is stopped after it, or in the exception handler if it was started.
 */
package com.zalvorio.AddIns.UCSC.UCOPInterface;

import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutine;
import com.zalvorio.ClientServer.Data.ProcessMonitor.ProcessRecord;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Data.SystemAdmin.AddIn;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBExecutableObject;
import com.zalvorio.Server.Database.DBResults;
import com.zalvorio.Server.Database.DBRow;
import com.zalvorio.Server.Database.DBStatement;
import com.zalvorio.Server.Datasource.CoreDatasource;
import com.zalvorio.Server.Managers.AddInManager.Interfaces.AddInRoutineServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

//------------------------------------------------------------------------------
//------------------------------------------------------------------------------
public class UCOPInterfaceServer implements AddInRoutineServer
{
	//--------------------------------------------------------------------------
	public UCOPInterfaceServer()
	{
	}

	//--------------------------------------------------------------------------
	// Process the actual AddIn routine
	//--------------------------------------------------------------------------
	public boolean processRoutine(Application application, DBConnection connection, Session session, AddInRoutine addInRoutine, int runId, StringBuffer messages, Locale locale, ProcessRecord processRecord)
	{
		// instanceof is false for null as well, so a missing params object and one of the wrong
		// type both fail with this message.
		if (!(addInRoutine.getRunTimeParams() instanceof UCOPInterfaceParams))
		{
			messages.append("No run-time params supplied");
			return false;
		}
			
		UCOPInterfaceParams	params = (UCOPInterfaceParams) addInRoutine.getRunTimeParams();
		// -1 marks that monitoring has not started yet; the catch block uses it to decide whether
		// there is a monitor to stop.
		int mid = -1;
		
		try
		{
			// Set progress
			mid = application.getProcessMonitor().startMonitoringProcessRecord(processRecord, 4);

			// Run procedure
			boolean ret = runProcedure(application, connection, session.getUser(), addInRoutine, runId, messages, locale, processRecord);
			
			// Stop monitoring
			application.getProcessMonitor().stopMonitoringProcessRecord(mid);
			
			// Procedure has failed so returning with a failure message
			if (!ret)
			{
				// Anything the procedure appended to messages is discarded, so the caller sees
				// only this fixed failure text; monitoring has already been stopped at this point.
				messages.setLength(0);
				messages.append("AddIn Failed - UCOPInterfaceServer - ucsc_mf_create_sp");
				return false;
			}

			// Now get results
			List<String> records = new ArrayList<String>();
			
			// Fetch the mf output records
			DBExecutableObject eo = new DBExecutableObject(0, "", 0, 0, 0, false, 1, 1000, "select record from ucsc_mf_output_new_vw order by record", "");
			DBStatement stmt = connection.createStatement(eo);
			DBResults results = stmt.execute();
			// Drains the first result set one row at a time and keeps column 0 of each row as a
			// string, in the order set by the query's order by record.
			while (results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows())
			{
				DBRow row = results.getResultSet(0).getNextRow();
				records.add(row.getField(0).getSData());
			}
			// The records are stored on the run-time params object, so they travel back to the
			// caller as part of the return value set at the end.
			params.setMfRecords(records);
			
			// Repeat for SL and SLPRV MF records
			records = new ArrayList<String>();
			eo = new DBExecutableObject(0, "", 0, 0, 0, false, 1, 1000, "select record from ucsc_sl_mf_output_new_vw order by record", "");
			stmt = connection.createStatement(eo);
			results = stmt.execute();
			while (results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows())
			{
				DBRow row = results.getResultSet(0).getNextRow();
				records.add(row.getField(0).getSData());
			}
			params.setSlmfRecords(records);

			// The same read pattern is repeated for the ucsc_sl_provmf_output_new_vw view, and
			// each list goes into its own params field.
			records = new ArrayList<String>();
			eo = new DBExecutableObject(0, "", 0, 0, 0, false, 1, 1000, "select record from ucsc_sl_provmf_output_new_vw order by record", "");
			stmt = connection.createStatement(eo);
			results = stmt.execute();
			while (results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows())
			{
				DBRow row = results.getResultSet(0).getNextRow();
				records.add(row.getField(0).getSData());
			}
			// After this last list is stored, retrieveCycle overwrites the cycle number and dates
			// on params with the ucsc_mf_cycle row as it stands once the procedure has run.
			params.setSlprvmfRecords(records);

			// Load the cycleno and dates
			retrieveCycle(connection, params);
		}
		catch (Exception ex)
		{
			// Shut down monitoring if still monitoring
			if (mid != -1)
				application.getProcessMonitor().stopMonitoringProcessRecord(mid);
			
			// An exception from the procedure call, any of the three view reads or the cycle read
			// lands here, and setReturnValue is skipped. The exception is dispatched and logged,
			// and the caller gets false with a fixed message.
			messages.setLength(0);
			messages.append("AddIn Failed - UCOPInterfaceServer");
			application.appendDispatchMessage(ex);
			application.log(ex);
			return false;
		}
			
		// Return the params in the add in routine
		addInRoutine.setReturnValue(params);
		
		// This is reached only when the procedure returned true and every read completed, and by
		// then the filled params object has been set as the return value.
		return true;
	}

	//--------------------------------------------------------------------------
	// Run the ucsc_mf_create_sp procedure
	//--------------------------------------------------------------------------
	private boolean runProcedure(Application application, DBConnection connection, User user, AddInRoutine addInRoutine, int runId, StringBuffer messages, Locale locale, ProcessRecord processRecord) throws Exception
	{
		CoreDatasource ds = application.getCoreDataSource();
		
		// A transient AddIn is built around this routine's id so the core datasource runs the
		// named procedure. The type value 9 is passed through as is.
		AddIn addIn = new AddIn(addInRoutine.getAddInRoutineId());
		addIn.setDataObject("ucsc_mf_create_sp");
		addIn.setType(9);
		
		// The procedure's outcome is simply the datasource's boolean. The shared messages buffer
		// and the process record's unique id are passed along with it.
		return ds.processAddInRoutine(application, connection, user, addIn, addInRoutine, runId, messages, locale, processRecord.getUniqueId());
	}

	//--------------------------------------------------------------------------
	// Retrieve the static params for the AddIn
	//--------------------------------------------------------------------------
	public void retrieveStaticParams(Application application, DBConnection connection, User user, AddInRoutine addInRoutine)
	{
		// The fresh params object is attached before any database work, so the routine holds a
		// params object even if the reads below fail.
		UCOPInterfaceParams staticParams = new UCOPInterfaceParams();
		addInRoutine.setStaticParams(staticParams);
		
		try
		{
			// Ensure there is something in there
			insertMissingRecords(connection);
			
			// insertMissingRecords runs first so ucsc_mf_cycle has a row for retrieveCycle to
			// read.
			retrieveCycle(connection, staticParams);
			retrieveDates(connection, staticParams);
		}
		catch (Exception ex)
		{
			// Errors are dispatched and logged but not rethrown, so the caller cannot tell a
			// failed load from a successful one.
			application.appendDispatchMessage(ex);
			application.log(ex);
		}
	}

	//--------------------------------------------------------------------------
	// Insert a default cycle record if the table is empty
	//--------------------------------------------------------------------------
	private void insertMissingRecords(DBConnection connection) throws Exception
	{
		// The not-exists subquery means the default row (cycle number 10 and five copies of the
		// same date string) is inserted only into an empty table, so repeated calls never add a
		// second row.
		String query = "insert into ucsc_mf_cycle select 10, '001231','001231','001231','001231','001231' from dual where not exists (select * from ucsc_mf_cycle)";
		
		DBExecutableObject eo = new DBExecutableObject(0, "", 0, 1, 0, false, 0, 0, query, "");
		connection.createStatement(eo).execute();
	}
	
	//--------------------------------------------------------------------------
	// Retrieve the cycle params
	//--------------------------------------------------------------------------
	private void retrieveCycle(DBConnection connection, UCOPInterfaceParams staticParams) throws Exception
	{
		// Only the first row is read. Fields 0 to 5 are taken by position from select *, so they
		// depend on the table's column order: cycle number, current and previous control dates,
		// current and previous detail dates, then cut-off date.
		DBExecutableObject eo = new DBExecutableObject(0, "", 0, 0, 0, false, 1, 1, "select * from ucsc_mf_cycle", "");
		DBStatement stmt = connection.createStatement(eo);
		DBResults results = stmt.execute();
		// If the table has no row, params keep whatever values they already held.
		if (results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows())
		{
			DBRow row = results.getResultSet(0).getNextRow();
			staticParams.setCycleNo(row.getField(0).getIData());
			staticParams.setCurrCtlTransDate(row.getField(1).getSData());
			staticParams.setPrevCtlTransDate(row.getField(2).getSData());
			staticParams.setCurrDetTransDate(row.getField(3).getSData());
			staticParams.setPrevDetTransDate(row.getField(4).getSData());
			staticParams.setCutOffDate(row.getField(5).getSData());
		}
	}
	
	//--------------------------------------------------------------------------
	// Retrieve the yearly transaction and posting details
	//--------------------------------------------------------------------------
	private void retrieveDates(DBConnection connection, UCOPInterfaceParams staticParams) throws Exception
	{
		// Given the field mapping below (1 year, 2 from, 3 to, 4 post), order by 1,2,4,3 sorts by
		// year, then from date, then post date, then to date.
		DBExecutableObject eo = new DBExecutableObject(0, "", 0, 0, 0, false, 1, 1, "select * from ucsc_mf_dates order by 1,2,4,3", "");
		DBStatement stmt = connection.createStatement(eo);
		DBResults results = stmt.execute();
		// The list is cleared first so repeated loads replace the rows instead of adding to them.
		staticParams.getTxnPostingDates().clear();
		while (results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows())
		{
			DBRow row = results.getResultSet(0).getNextRow();
			// The record is added before its fields are set; this works because the list holds the
			// same object that the following setters fill in.
			UCOPInterfaceParams.TxnPostingDates d = new UCOPInterfaceParams.TxnPostingDates();
			staticParams.getTxnPostingDates().add(d);
			d.setYear(row.getField(0).getSData());
			d.setFromDate(row.getField(1).getSData());
			d.setToDate(row.getField(2).getSData());
			d.setPostDate(row.getField(3).getSData());
		}
	}
	
	//--------------------------------------------------------------------------
	// Save the static params and update the table
	//--------------------------------------------------------------------------
	public void saveStaticParams(Application application, DBConnection connection, User user, AddInRoutine addInRoutine)
	{
		if (!(addInRoutine.getStaticParams() instanceof UCOPInterfaceParams))
			return;
		
		UCOPInterfaceParams staticParams = (UCOPInterfaceParams) addInRoutine.getStaticParams();
		
		try
		{
			// With auto-commit off, the deletes and inserts below form one unit: either all of
			// them are committed or the rollback in the catch block restores the old rows.
			connection.setAutoCommit(false);
			
			// Delete all existing records and replace with new ones
			deleteRecords(connection);
			
			saveCycle(connection, staticParams);
			saveDates(connection, staticParams);
			
			insertMissingRecords(connection);
			
			connection.commit();
			// Auto-commit is turned back on only after the commit succeeds. On failure, the catch
			// block does it after the rollback.
			connection.setAutoCommit(true);
		}
		catch (Exception ex)
		{
			// Errors are rolled back, dispatched and logged, but not rethrown, so saveStaticParams
			// returns normally either way.
			connection.rollback();
			connection.setAutoCommit(true);
			application.appendDispatchMessage(ex);
			application.log(ex);
		}
	}

	//--------------------------------------------------------------------------
	// Remove the old records
	//--------------------------------------------------------------------------
	private void deleteRecords(DBConnection connection) throws Exception
	{
		// Every row in both tables is removed. Because the caller has turned auto-commit off,
		// these deletes are undone if a later insert fails.
		DBExecutableObject eo = new DBExecutableObject(0, "", 0, 1, 0, false, 0, 0, "delete ucsc_mf_cycle", "");
		connection.createStatement(eo).execute();
		eo = new DBExecutableObject(0, "", 0, 1, 0, false, 0, 0, "delete ucsc_mf_dates", "");
		connection.createStatement(eo).execute();
	}
	
	//--------------------------------------------------------------------------
	// Store the cycle record(s)
	//--------------------------------------------------------------------------
	private void saveCycle(DBConnection connection, UCOPInterfaceParams staticParams) throws Exception
	{
		// The six values are bound by position in the same column order that retrieveCycle reads
		// them, so the two methods must change together.
		DBExecutableObject eo = new DBExecutableObject(0, "", 0, 1, 6, false, 0, 0, "insert into ucsc_mf_cycle values(?,?,?,?,?,?)", "");
		DBStatement stmt = connection.createStatement(eo);
		stmt.addParameter(staticParams.getCycleNo());
		stmt.addParameter(staticParams.getCurrCtlTransDate());
		stmt.addParameter(staticParams.getPrevCtlTransDate());
		stmt.addParameter(staticParams.getCurrDetTransDate());
		stmt.addParameter(staticParams.getPrevDetTransDate());
		stmt.addParameter(staticParams.getCutOffDate());
		stmt.execute();
	}

	//--------------------------------------------------------------------------
	// Store the yearly transaction and posting dates
	//--------------------------------------------------------------------------
	private void saveDates(DBConnection connection, UCOPInterfaceParams staticParams) throws Exception
	{
		// One executable object is reused and a new statement is created for each record. An empty
		// list inserts nothing, which leaves ucsc_mf_dates empty after the delete.
		DBExecutableObject eo = new DBExecutableObject(0, "", 0, 1, 4, false, 0, 0, "insert into ucsc_mf_dates values(?,?,?,?)", "");
		
		for (UCOPInterfaceParams.TxnPostingDates d : staticParams.getTxnPostingDates())
		{
			DBStatement stmt = connection.createStatement(eo);
			// The bind order year, from, to, post matches fields 0 to 3 as read back by
			// retrieveDates.
			stmt.addParameter(d.getYear());
			stmt.addParameter(d.getFromDate());
			stmt.addParameter(d.getToDate());
			stmt.addParameter(d.getPostDate());
			stmt.execute();
		}
	}

	//--------------------------------------------------------------------------
	// Save the run-time params
	//--------------------------------------------------------------------------
	public void saveRunTimeParams(Application application, DBConnection connection, User user, AddInRoutine addInRoutine, int runId)
	{
	}

	//--------------------------------------------------------------------------
	//--------------------------------------------------------------------------
}
