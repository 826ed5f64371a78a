/*
 * Runs the import on the server. processRoutine opens a transaction and calls processJE, which
 * empties the ucsc_je_import interface table and inserts one row per line of the uploaded text,
 * tagged with run id, JE id, format, file name and transaction type. It then hands off to the
 * ucsc_addin_je_import_sp procedure through the core data source. The work commits only when that
 * procedure reports success; otherwise, or on any exception, it rolls back. retrieveStaticParams
 * supplies the BSL transaction types the UI lists, and the save methods do nothing.
 */
package com.zalvorio.AddIns.UCSC.JEImport;

import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutine;
import com.zalvorio.ClientServer.Data.ProcessMonitor.ProcessRecord;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Data.SystemAdmin.AddIn;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBExecutableObject;
import com.zalvorio.Server.Database.DBStatement;
import com.zalvorio.Server.Managers.AddInManager.Interfaces.AddInRoutineServer;

import java.io.File;
import java.io.LineNumberReader;
import java.io.StringReader;
import java.util.Locale;

public class JEImportServer implements AddInRoutineServer
{

	public boolean processRoutine(Application application, DBConnection connection, Session session, AddInRoutine addInRoutine, int runId, StringBuffer messages, Locale locale, ProcessRecord processRecord)
	{
		// Check we are dealing with the correct params
        if (!(addInRoutine.getRunTimeParams() instanceof JEImportParams))
        {
            // A missing or foreign params object fails here, before the connection is touched.
            messages.append("No run-time params supplied");
            return false;
        }
        JEImportParams params = (JEImportParams)addInRoutine.getRunTimeParams();
        
        // Start the transaction
		try
		{
			// With auto-commit off, the delete, the inserts and the procedure share one
			// transaction, so a failure later on also undoes the table clear.
			connection.setAutoCommit(false);
			
	        // Do the import of data from file into JE import interface table
	        boolean ret = processJE(application, connection, session.getUser(), addInRoutine, runId, messages, locale, processRecord, params);
	        if (!ret)
	        {
	        	// Roll back
	    		connection.rollback();
	        }
	        else
	        {
	        	// Commit
	    		connection.commit();
	        }
    		// Restores auto-commit on the connection passed in, on both the success and the
    		// failure path.
    		connection.setAutoCommit(true);
	        return ret;
		}
		catch (Exception ex)
		{
			// Roll back
			messages.setLength(0);
			// Any partial messages are dropped, so the caller sees only this failure text.
			messages.append("AddIn Failed - " + "ucsc_je_import_sp");
			application.appendDispatchMessage(ex);
			application.log(ex);
    		// Undoes the delete and any rows inserted before the exception.
    		connection.rollback();
    		connection.setAutoCommit(true);
			return false;
		}
	}
	
	/**
	 * Any exception here propagates to processRoutine, which rolls back.
	 */
	private boolean processJE(Application application, DBConnection connection, User user, AddInRoutine addInRoutine, int runId, StringBuffer messages, Locale locale, ProcessRecord processRecord, JEImportParams params) throws Exception
	{
		// Clear the interface table
		DBExecutableObject eo = new DBExecutableObject(0, "", 0, 1, 0, false, 0, 0, "delete ucsc_je_import", "");
		// Deletes every row, not only rows from earlier runs of this routine.
		DBStatement stmt = connection.createStatement(eo);
		stmt.execute();
		
		// Go through each line in contents
		String contents = params.getFileContents().trim();
		// Trimming first stops leading and trailing blank lines from becoming rows, but inner
		// blank lines remain: "\nA\n\nB\n" becomes "A\n\nB", which inserts rows "A", "" and "B".
		LineNumberReader reader = new LineNumberReader(new StringReader(contents));
		while (true)
		{
			// Get next line, bail out if last line
			String line = reader.readLine();
			if (line == null)
			{
				break;
			}
			
			// Insert this line into je import table
			String sql = "insert into ucsc_je_import (created, run_id, document_id, format, file_name, input_record, item_trans_type) values (?,?,?,?,?,?,?)";
			// The 7 matches the seven placeholders bound below, in column order.
			eo = new DBExecutableObject(0, "", 0, 1, 7, false, 0, 0, sql, "");
			stmt = connection.createStatement(eo);
			stmt.addParameter("N"); // created
			stmt.addParameter(runId);
			stmt.addParameter(params.getJeId());
			stmt.addParameter(params.getFormat());
			// Only the last path component is stored; for example, "/data/in/je.txt" gives
			// "je.txt".
			stmt.addParameter(new File(params.getPath()).getName());
			stmt.addParameter(line);
			// Sent for both formats, even when the UI has disabled the type list.
			stmt.addParameter(params.getTxnId());
			stmt.execute();
		}
		
		// Now run the stored procedure that processes the interface table
		AddIn jeAddIn = new AddIn("");
		jeAddIn.setType(9);
		jeAddIn.setDataObject("ucsc_addin_je_import_sp");
		// A new routine with the same id and version class year, whose execute add-in is the
		// procedure built above.
		AddInRoutine jeAddInRoutine = new AddInRoutine(addInRoutine.getAddInRoutineId());
		jeAddInRoutine.setVersionClassYear(addInRoutine.getVersionClassYear());
		jeAddInRoutine.setAddInExecute(jeAddIn);
		// The procedure's success flag decides whether processRoutine commits or rolls back.
		boolean ret = application.getCoreDataSource().processAddInRoutine(application, connection, user, jeAddIn, jeAddInRoutine, runId, messages, locale, processRecord.getUniqueId());
		return ret;
	}

	/**
	 * Sets the params on the routine before the lookup, so if the lookup throws, the routine still
	 * has static params with an empty type list.
	 */
	public void retrieveStaticParams(Application application, DBConnection connection, User user, AddInRoutine addInRoutine)
	{
		JEImportParams params = new JEImportParams();
		addInRoutine.setStaticParams(params);
		try
		{
			// Get txn types
			Element txns = new Element("Trans. Type - BSL");
			txns = application.getCoreDataSource().getElement(application, connection, user, txns);
			application.getCoreDataSource().getElementItems(application, connection, txns, user, false, true, -99);
			params.setTxnTypes(txns.getAllElementItems());
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return;
	}

	public void saveRunTimeParams(Application application, DBConnection connection, User user, AddInRoutine addInRoutine, int runId)
	{
		// No run-time or static params are persisted by this add-in.
		return;
	}

	public void saveStaticParams(Application application, DBConnection connection, User user, AddInRoutine addInRoutine)
	{
		return;
	}

}
