/*
 * Runs the Rate Increases operation on the server by passing standard salary plan parameters to
 * the shared add-in routine under its own routine name, and turns the routine's boolean result
 * into an operation status. getSetupParams has no work to do and returns the incoming parameters
 * as they are.
 */
package com.zalvorio.AddIns.GrandPrarie.AddPay;

import com.zalvorio.AddIns.GrandPrarie.SPAddInUtilities;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperationParameters;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperationParametersStd;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperationStatus;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanOperations.SPOperationServer;

import java.util.Locale;

public class SPRateIncreasesServer implements SPOperationServer {

    public SPOperationStatus runOperation(Application application, DBConnection con, Session session, Locale locale, SPOperationParameters operationParameters) throws Exception {
         // A parameter object that is not SPOperationParametersStd, null included, gives a false
         // status at once, before any database work through the routine.
         if (!(operationParameters instanceof SPOperationParametersStd)) {
            return new SPOperationStatus(false);
        }
        // Apart from this routine name, the call matches the Add Pay server's, so that name is
        // what separates the two operations.
        boolean ret = SPAddInUtilities.processAddInRoutine(application, con, session, locale, (SPOperationParametersStd)operationParameters, "Salary Plan - Rate Increases");
        return new SPOperationStatus(ret);
    }

    public SPOperationParameters getSetupParams(Application application, DBConnection con, Session session, Locale locale, SPOperationParameters operationParameters) throws Exception {
        return operationParameters;
    }

}
