package com.zalvorio.AddIns.Lambton;

import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.EmployeePosStepPayPeriodSplit;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperationParameters;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperationStatus;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.SummaryForExport;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanOperations.ExportServer;

import java.util.Locale;

/**
 * Builds on the base functionality provided by the ExportServer server component.
 */

public class LambtonExportServer extends ExportServer {

    /**
     * Adds a dispatch message, then delegates the whole export to ExportServer.
     */
    @Override
    public SPOperationStatus runOperation(Application application, DBConnection connection, Session session, Locale locale, SPOperationParameters parameters)
    throws Exception
    {
        // have control here, beyond super's functionality
        application.appendDispatchMessage("Lambton-specific salary plan export");
        return super.runOperation(application,connection,session,locale,parameters);
    }

    @Override
    protected SummaryForExport getDetailForExport(EmployeePosStepPayPeriodSplit split)
    {
        // have control here, beyond super's functionality
	    SummaryForExport detail = super.getDetailForExport(split);
        // set the budget period
	    String period = split.getPayCyclePeriod().getPeriodDescription();
	    // The pay cycle period description overrides the budget period set by the base detail.
	    detail.setBudgetPeriod(period);
        // set the step to the pay category
	    String payCategory = split.getPayCategory().getIdentifier();
	    // The step field carries the pay category identifier.
	    detail.setStep(payCategory);
        return detail;
    }



}
