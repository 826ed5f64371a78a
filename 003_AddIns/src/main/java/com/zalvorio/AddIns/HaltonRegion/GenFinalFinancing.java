/*
 * Runs a final-financing routine in two steps: the stored procedure roh_cap_genfinalfinaccounts_sp
 * is invoked through the core datasource, and only if it reports success is FinancingRecalc run
 * with the same arguments. Any failure yields false.
 */
package com.zalvorio.AddIns.HaltonRegion;

import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutine;
import com.zalvorio.ClientServer.Data.ProcessMonitor.ProcessRecord;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Data.SystemAdmin.AddIn;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.CoreDatasource;
import com.zalvorio.Server.Managers.AddInManager.Interfaces.AddInRoutineServer;

import java.util.Locale;

public class GenFinalFinancing implements AddInRoutineServer
{

	/**
	 * Returns false without the recalculation when the procedure step fails. An exception from
	 * either step is logged and dispatched, not rethrown.
	 */
	@Override
	public boolean processRoutine(Application application, DBConnection connection, Session session, AddInRoutine addInRoutine, int runId, StringBuffer messages, Locale locale, ProcessRecord processRecord)
	{
		try
		{
			boolean ret = generateFinalFinancingAccounts(application, connection, session.getUser(), addInRoutine, runId, messages, locale, processRecord);
			if(!ret)
				return false;

			return (new FinancingRecalc()).processRoutine(application, connection, session, addInRoutine, runId, messages, locale, processRecord);
		}
		catch(Exception ex)
		{
			application.log("Error in ROH GenFinalFinancing addin");
			application.log(ex);
			application.appendDispatchMessage("Error in ROH GenFinalFinancing addin");
			application.appendDispatchMessage(CommonUtilities.ExceptionToString(ex));
			return false;
		}
	}

	/**
	 * Builds a transient AddIn keyed by the routine's id that points at the stored procedure, and
	 * has processAddInRoutine run it under the caller's run id and the process record's unique id,
	 * so processRecord must be non-null.
	 */
	private boolean generateFinalFinancingAccounts(Application application, DBConnection connection, User user, AddInRoutine addInRoutine, int runId, StringBuffer messages, Locale locale, ProcessRecord processRecord) throws Exception
	{
		CoreDatasource ds = application.getCoreDataSource();

		AddIn addIn = new AddIn(addInRoutine.getAddInRoutineId());
		addIn.setDataObject("roh_cap_genfinalfinaccounts_sp");
		addIn.setType(9);

		boolean ret = ds.processAddInRoutine(application, connection, user, addIn, addInRoutine, runId, messages, locale, processRecord.getUniqueId());

		return ret;
	}

	/**
	 * These three parameter hooks are empty; the routine stores and reads no parameters of its
	 * own.
	 */
	@Override
	public void retrieveStaticParams(Application application, DBConnection connection, User user, AddInRoutine addInRoutine)
	{
	}
	
	@Override
	public void saveStaticParams(Application application, DBConnection connection, User user, AddInRoutine addInRoutine)
	{
	}

	@Override
	public void saveRunTimeParams(Application application, DBConnection connection, User user, AddInRoutine addInRoutine, int runId)
	{
	}

}
