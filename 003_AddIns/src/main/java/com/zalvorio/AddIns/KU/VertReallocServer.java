/*
 * Runs an add-in routine on the server by having the core datasource call the stored procedure
 * "ku_vert_alloc1_sp". The routine's run-time parameters are encoded into the message buffer
 * passed to that call. The whole call runs in one database transaction, which is committed on
 * success and rolled back on failure or exception. The static and run-time save and load hooks do
 * nothing, so no parameters are stored.
 */
package com.zalvorio.AddIns.KU;

import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutine;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ProcessMonitor.ProcessRecord;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Data.SystemAdmin.AddIn;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.CoreDatasource;
import com.zalvorio.Server.Managers.AddInManager.Interfaces.AddInRoutineServer;

import java.util.Locale;

public class VertReallocServer implements AddInRoutineServer {

	public void saveStaticParams(Application application, DBConnection connection, User user, AddInRoutine routine) {
		// do nothing
	}

	public void retrieveStaticParams(Application application, DBConnection connection, User user, AddInRoutine routine) {
		// do nothing
	}

	public void saveRunTimeParams(Application application, DBConnection connection, User user, AddInRoutine routine, int runRoutineId) {
		// do nothing
	}

	public boolean processRoutine(Application application, DBConnection connection, Session session, AddInRoutine routine, int runRoutineId, StringBuffer message, Locale locale, ProcessRecord pr) {

		// Without VertReallocRunTimeParams there is nothing to encode, so the run fails before any
		// database work starts.
		if (!(routine.getRunTimeParams() instanceof VertReallocRunTimeParams)) {
			message.append("No run-time params supplied") ;
			return false ;
		}
		
		VertReallocRunTimeParams params = (VertReallocRunTimeParams)routine.getRunTimeParams() ;
		
		try {
			// Auto-commit is switched off so that everything the procedure does is committed or
			// rolled back as one unit, and it is switched back on on both the success and the
			// failure path.
			connection.setAutoCommit(false);

			boolean res = process(application, connection, session.getUser(), routine, runRoutineId, message, locale, pr, params); 

			if (res) {
				connection.commit() ;
			} else {
				connection.rollback() ;
			}
			
			connection.setAutoCommit(true);
			return res ;
			
		} catch (Exception e) {
			// Any text already in the buffer is replaced by a fixed failure message naming the
			// procedure; the exception itself goes to the dispatch messages and the log.
			message.setLength(0) ;
			message.append("AddIn Failed - ku_vert_alloc1_sp") ;
			application.appendDispatchMessage(e) ;
			application.log(e) ;
			connection.rollback() ;
			connection.setAutoCommit(true) ;
			return false ;
		}
	}

	private boolean process(Application application, DBConnection connection, User user, AddInRoutine addInRoutione, int runId, StringBuffer messages, Locale locale, ProcessRecord pr, VertReallocRunTimeParams params) throws Exception {

		CoreDatasource ds = application.getCoreDataSource() ;
		
		AddIn addIn = new AddIn(addInRoutione.getAddInRoutineId()) ;
		addIn.setDataObject("ku_vert_alloc1_sp") ;
		// The type code and data object tell processAddInRoutine which procedure to invoke.
		addIn.setType(9) ;
		
		// the messages buffer carries the parameters to the stored procedure
		messages.setLength(0) ;
		if (params.isAll()) {
			messages.append("Y") ;
		}
		if (params.isDelete()) {
			messages.append("D") ;
		}
		if (!params.isAll()) {
			for (TreeNode node : params.getSelectedNodes()) {
				messages.append(node.getNodeId()) ;
				messages.append(":") ;
			}
		}

		boolean res = ds.processAddInRoutine(application, connection, user, addIn, addInRoutione, runId, messages, locale, pr.getUniqueId()) ;

		return res ;
	}

}
