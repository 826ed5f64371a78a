/*
 * Serves an export routine by reading cost centre, cost element and amount rows for the routine's
 * version and year from a database view in one query, ordered by cost centre and then element.
 * Each row's three fields are joined with tabs. The list travels back to the client inside the
 * same run-time params object. On any exception it returns false with a fixed message and logs the
 * error.
 */
package com.zalvorio.AddIns.CTB;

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

public class SAPInterfaceServer implements AddInRoutineServer {
	
	/**
	 * Fails before any query unless the routine's run-time params are SAPInterfaceParams. Returns
	 * true once the records are attached.
	 */
	public boolean processRoutine(Application application,DBConnection connection, Session session, AddInRoutine addInRoutine, int runId,StringBuffer messages, Locale locale,ProcessRecord processRecord) {
		
		//Validation
		if (!(addInRoutine.getRunTimeParams() instanceof SAPInterfaceParams)) {
			messages.append("No run-time params supplied");
			return false;
		}
		SAPInterfaceParams params=(SAPInterfaceParams)addInRoutine.getRunTimeParams();
		Version version=addInRoutine.getVersionClassYear().getVersion();
		Year year=addInRoutine.getVersionClassYear().getYear();
		List<String> records=new ArrayList<String>();
		
		try {
			
			//Get all data -- need the following info:
			//	CostCentre, CostElement, Amount
			
			//Do a single sql query
			connection.setAutoCommit(true);
			DBExecutableObject eo=new DBExecutableObject(0,"",0,0,2,false,1,1000,"select cost_centre, cost_element, amt from ctb_exp_cell_dat_vw where version = ? and year = ? order by 1,2","");
			DBStatement stmt=connection.createStatement(eo);
			// Parameters bind in order: version id for the first placeholder, year for the second.
			stmt.addParameter(version.getVersionId());
			stmt.addParameter(year.getYear());
			DBResults results=stmt.execute();
			// Only the first result set is read, until it has no more rows; a null result leaves
			// the list empty.
			while (results!=null && results.getNoResultSets()>=0 && results.getResultSet(0).hasMoreRows()) {
				DBRow row=results.getResultSet(0).getNextRow();
				// The amount stays as text here; the client splits on tabs and parses the third
				// field as a number.
				records.add(row.getField(0).getSData() + "\t" + row.getField(1).getSData() + "\t" + row.getField(2).getSData());
			}
		
			//Return data to client
			params.setRecords(records);
			addInRoutine.setReturnValue(params);
			
			//Return
			return true;
		
		}
		catch (Exception ex) {
			// Earlier messages are cleared so the caller sees only the failure text.
			messages.setLength(0);
			messages.append("AddIn Failed - SAPInterfaceServer");
			application.appendDispatchMessage(ex);
			application.log(ex);
			return false;
		}	
	}
	public void retrieveStaticParams(Application application,DBConnection connection, User user, AddInRoutine addInRoutine) {
		
	}
	public void saveStaticParams(Application application,DBConnection connection, User user, AddInRoutine addInRoutine) {
		
	}
	public void saveRunTimeParams(Application application,DBConnection connection, User user, AddInRoutine addInRoutine, int runId) {
		
	}
}
