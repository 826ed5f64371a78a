package com.zalvorio.AddIns.UCSC.FISInterface;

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
 * Server side of the FIS interface routine: reads records for the routine's version and year and
 * returns them to the client in the run-time params.
 */
public class FISInterfaceServer implements AddInRoutineServer {
	public void retrieveStaticParams(Application application, DBConnection dbConn, User user, AddInRoutine addInRoutine){
	}
	public void saveStaticParams(Application application,DBConnection dbConn, User user, AddInRoutine addInRoutine){
	}
	public void saveRunTimeParams(Application application, DBConnection dbConn,User user, AddInRoutine addInRoutine, int runId){
	}
	/**
	 * Override for the basic method
	   @param application Application
	   @param dbConn DBConnection 
	   @param session Session
	   @param addInRoutine AddInRoutine
	   @param runId
	   @param msgs StringBuffer
	   @param locale Locale
	   @param record active ProcessRecord
	*/
	public boolean processRoutine(Application application,DBConnection dbConn, Session session, AddInRoutine addInRoutine, 
		int runId, StringBuffer msgs, Locale locale, ProcessRecord record){
		//*******************************************************************
		//This routine must be coordinated with FISInterfaceUI so that
		//If the user is waiting online and waits for the addin they get the required parameter
		//It one is run from scheduler and not waited upon then return params are irrelevant
		//*******************************************************************
		//Recover the interface records from ucsc_fis_interface_vw
		if(!(addInRoutine.getRunTimeParams() instanceof FISInterfaceParams)){
			// Without FISInterfaceParams there is nowhere to put the records, so the routine stops
			// here.
			msgs.append("No run-time params supplied");
			return false;
		}
		FISInterfaceParams params = (FISInterfaceParams)addInRoutine.getRunTimeParams();
		//Version and year come from the routine's version/class/year
		Version version = addInRoutine.getVersionClassYear().getVersion();
		Year year =      addInRoutine.getVersionClassYear().getYear();
		List<String> records = new ArrayList<String>();
		try{
			dbConn.setAutoCommit(true);
			// Rows come sorted by sort then record, the order in which they are later written to
			// the file.
			DBExecutableObject eo = new DBExecutableObject(0,"",0,0,2,false,1,1000,"select record from ucsc_fis_interface_vw where version = ? and year = ? order by sort, record","");
			DBStatement stmt = dbConn.createStatement(eo);
			stmt.addParameter(version.getVersionId());
			stmt.addParameter(year.getYear());
			DBResults res = stmt.execute();
			// Reads only the first result set, one string per row from the record column.
			while(res!=null && res.getNoResultSets()>=0 && res.getResultSet(0).hasMoreRows()){
				DBRow row =res.getResultSet(0).getNextRow();
				records.add(row.getField(0).getSData());
			}
			//Pass the records back to the client, which writes them to the local file
			//in processPostAddInRoutine
			params.setRecords(records);
			// The same params object goes back, so the client's chosen path travels with the
			// records.
			addInRoutine.setReturnValue(params);
			return true;
		} catch (Exception e) {
				// On failure, earlier messages are discarded so the caller sees only the failure
				// line.
				msgs.setLength(0);
				msgs.append("AddIn Failed - " + "FISInterfaceServer");
				application.appendDispatchMessage(e);
        	//Log any unexpected errors
    		application.log(e);
			return false;
		}			
	}
}
