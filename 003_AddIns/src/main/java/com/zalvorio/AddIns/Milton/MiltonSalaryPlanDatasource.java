/*
 * Routes salary plan operations by id. An operation whose id is exactly "Export data" goes to a
 * new MiltonExportServer. Every other id goes to the generic salary plan datasource unchanged.
 */
package com.zalvorio.AddIns.Milton;

import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperationParameters;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperationStatus;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.SalaryPlanGenericDatasource;

import java.util.Locale;

public class MiltonSalaryPlanDatasource extends SalaryPlanGenericDatasource
{
    @Override
    public SPOperationStatus runOperation(Application application, 
                                          DBConnection dbConnection, 
                                          Session sysSession, 
                                          Locale locale, 
                                          SPOperationParameters params) 
        throws Exception {
        // The match is exact and case-sensitive, so any other spelling falls through to the
        // generic handler.
        if (!params.getOperation().getOperationId().equals("Export data"))
            return super.runOperation(application, dbConnection, sysSession, locale, params);
        else {
            // Each export request builds its own MiltonExportServer instance.
            return new MiltonExportServer().runOperation(application, dbConnection, sysSession, locale, params);
            }
        }
    }
