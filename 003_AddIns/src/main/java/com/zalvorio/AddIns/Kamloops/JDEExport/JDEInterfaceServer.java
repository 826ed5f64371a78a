/*
 * Runs the server half of the JDE export add-in. processRoutine reads the export view rows for the
 * routine's version, class and year. It packs each row into one ":::"-joined string and stores the
 * list on the run-time params object, which it then sets as the routine's return value. The three
 * parameter hooks do nothing, so the only input is the run-time params the client supplied. Any
 * exception replaces the error text, is logged, and makes the run return false.
 */
package com.zalvorio.AddIns.Kamloops.JDEExport;

import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutine;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.ProcessMonitor.ProcessRecord;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBExecutableObject;
import com.zalvorio.Server.Database.DBResults;
import com.zalvorio.Server.Database.DBRow;
import com.zalvorio.Server.Database.DBStatement;
import com.zalvorio.Server.Managers.AddInManager.Interfaces.AddInRoutineServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
* Reads the JDE export records for the routine's version, class and year
* and returns them to the client.
**/
public class JDEInterfaceServer implements AddInRoutineServer {

	@Override
	public void retrieveStaticParams(Application application,
			DBConnection conn, User user, AddInRoutine routine) {
	}

	@Override
	public void saveRunTimeParams(Application application, DBConnection conn,
			User user, AddInRoutine routine, int run) {
	}

	@Override
	public void saveStaticParams(Application application, DBConnection conn,
			User user, AddInRoutine routine) {
	}

	@Override
	public boolean processRoutine(Application application, DBConnection conn, Session session,
			AddInRoutine routine, int runNo, StringBuffer errorMessage, 
			Locale locale, ProcessRecord processReord) {
		
		// instanceof is also false for null, so a missing params object ends the run with this
		// message instead of failing on the cast below.
		if ( ! (routine.getRunTimeParams() instanceof JDEInterfaceParams ) ) {
			errorMessage.append("No run-time params supplied");
			return false;
		}
		
		JDEInterfaceParams params = (JDEInterfaceParams)routine.getRunTimeParams();	
		Version version = routine.getVersionClassYear().getVersion();
		ClassOutline classOutline = routine.getVersionClassYear().getClassOutline();
		Year year = routine.getVersionClassYear().getYear();

		
		List<String> records = new ArrayList<String>();
		try {
			conn.setAutoCommit(true);
						
			// The three placeholders are bound in the order version, class, year by the
			// addParameter calls below; "order by 1,2" sorts rows by account, then amount.
			DBExecutableObject eo = new DBExecutableObject(0, "", 0, 0, 3, false, 1, 1000,
			"select account, amount, description from kamloops_jde_export_vw where version = ? and class = ? and year = ? order by 1,2", "");
			DBStatement stmt = conn.createStatement(eo);
			stmt.addParameter(version.getVersionId());
			stmt.addParameter(classOutline.getClassId());
			stmt.addParameter(year.getYear());
			DBResults results = stmt.execute();
			
			// Only result set 0 is read, and rows are pulled one at a time until it reports no
			// more.
			while (results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows() ) {
				DBRow dbRow = (results.getResultSet(0)).getNextRow();
				// Each record has the form "account:::amount:::description", for example
				// "4000:::125.5:::Rent"; the client splits on the same ":::" to rebuild the three
				// cells.
				records.add(dbRow.getField(0).getSData() + ":::" + dbRow.getField(1).getFData() + ":::" + dbRow.getField(2).getSData());					
			}
			
			// The params object that arrived carrying the client's chosen path goes back as the
			// return value, so the client receives the path and the records together.
			params.setRecords(records);
			routine.setReturnValue(params);
            return true;
		} catch (Exception ex) {
			// Clearing first leaves the caller only this generic text; the exception details go to
			// the dispatch message and the log.
			errorMessage.setLength(0);
			errorMessage.append("AddIn Failed - JDEInterfaceServer");
			application.appendDispatchMessage(ex);
			application.log(ex);
			return false;
		}
	}	

}
