/*
 * Runs the salary plan export through the base ExportServer with two changes. It posts a dispatch
 * message before delegating the whole operation, and in each exported detail it replaces the
 * account with the pay category's identifier.
 */
package com.zalvorio.AddIns.ROW;

import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.EmployeePosStepPayPeriodSplit;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperationParameters;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperationStatus;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.SummaryForExport;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanOperations.ExportServer;

import java.util.Locale;

public class ROWExportServer extends ExportServer
{
	public ROWExportServer()
	{
		super();
	}
	
	public SPOperationStatus runOperation(Application application, DBConnection sysCon, Session session, Locale clientLocale, SPOperationParameters opParams) throws Exception
	{
		application.appendDispatchMessage("ROW-specific salary plan export");
		
		return super.runOperation(application, sysCon, session, clientLocale, opParams);
	}

	protected SummaryForExport getDetailForExport(EmployeePosStepPayPeriodSplit empPosSplit)
	{
		// The base class builds the full summary; only its account is overwritten here, and every
		// other field is kept.
		SummaryForExport summaryForExport = super.getDetailForExport(empPosSplit);
		
		//ROW account is just the pay category
		String account = empPosSplit.getPayCategory().getIdentifier();
		summaryForExport.setAccount(account);
		return summaryForExport;
	}
}
