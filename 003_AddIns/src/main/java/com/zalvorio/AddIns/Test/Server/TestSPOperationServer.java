/*
 * Server half of the test salary plan operation named in TestSPOperation. Running it adds a fixed
 * dispatch message and reports success, and setup returns the given parameters unchanged.
 */
package com.zalvorio.AddIns.Test.Server;

import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperationParameters;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperationStatus;
import com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanOperations.SPOperationServer;

public class TestSPOperationServer implements SPOperationServer {

    @Override
    public SPOperationStatus runOperation(com.zalvorio.Server.Application app, com.zalvorio.Server.Database.DBConnection dbc, com.zalvorio.ClientServer.Data.Session.Session session, java.util.Locale locale, SPOperationParameters params) throws Exception {

        // The params are ignored; this message is the only effect.
        app.appendDispatchMessage("TEST SP OPERATION");

        // A true status is returned on every call.
        return new SPOperationStatus(true);
    }

    @Override
    public SPOperationParameters getSetupParams(com.zalvorio.Server.Application app, com.zalvorio.Server.Database.DBConnection dbc, com.zalvorio.ClientServer.Data.Session.Session session, java.util.Locale locale, SPOperationParameters params) throws Exception {

        // The same object is handed back, so the caller's setup is kept as it is.
        return params;
    }

}
