/*
 * Static helpers for salary plan add-in work. processAddInRoutine loads a named add-in routine,
 * points it at the operation's version and year, registers a process-monitor record and starts it,
 * then hands everything to the core scheduler and returns its result. getCurrentYear picks the
 * salary plan year flagged as current.
 */
package com.zalvorio.AddIns.GrandPrarie;

import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutine;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.VersionClassYear;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.ProcessMonitor.ProcessRecord;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperationParametersStd;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanYear;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.ProcessMonitor.ProcessMonitorUtilities;
import com.zalvorio.Server.Managers.Translator;

import java.util.Locale;

public class SPAddInUtilities {

	public static boolean processAddInRoutine(Application application, DBConnection dbConnection, Session session, Locale locale, SPOperationParametersStd operationParameters, String addInRoutineName) throws Exception {
		Year currentYear = operationParameters.getYear().getYear();
		Version currentVersion = operationParameters.getVersion().getVersion();
		
		
		AddInRoutine addInRoutine = new AddInRoutine(addInRoutineName);		
		addInRoutine = application.getCoreDataSource().getAddInRoutine(application, dbConnection, session.getUser(), addInRoutine);
		
		// The routine's version-class-year is redirected to the operation's own version and year,
		// and this same object is what the scheduler receives.
		VersionClassYear vcy = addInRoutine.getVersionClassYear();
		vcy.setVersion(currentVersion);
		vcy.setYear(currentYear);
			
		// Monitoring uses a separate AddInRoutine that carries only the routine id, and that
		// object is the one registered with the session as running.
		AddInRoutine monitoredAddinRoutine = new AddInRoutine(addInRoutine.getAddInRoutineId());
		
		Translator translator = new Translator(application, locale);
		ProcessRecord processRecord = ProcessMonitorUtilities.createProcessRecord(application, session, monitoredAddinRoutine, translator, "Add-in routine started...");					
			
		application.getSessionManager().addRunningMonitorable(session, monitoredAddinRoutine);
		// The record is set to 5 percent and sent to the process monitor before the scheduler is
		// started.
		processRecord.setPercentComplete(5);				
		application.getProcessMonitor().updateProcessRecord(processRecord, true);
				
		return application.getCoreDataSource().executeAddInRoutineScheduler(application, dbConnection, session, locale, processRecord, addInRoutine, vcy);		
	}
		
	public static SalaryPlanYear getCurrentYear(Application app, DBConnection dbConnection) throws Exception {
		// Returns the first year, in getAllYears order, whose isCurrent is true; when there is
		// none, a SalaryPlanYear built on the placeholder year is returned rather than null.
		for (SalaryPlanYear spYear : app.getSalaryPlanDataSource().getAllYears(app, dbConnection)) {
			if (spYear.isCurrent())
				return spYear;
		}
		
		return new SalaryPlanYear(Year.placeHolderYear);
	}
}
