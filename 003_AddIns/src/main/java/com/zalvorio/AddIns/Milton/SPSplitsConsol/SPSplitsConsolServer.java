/*
 * Runs the consolidate splits operation by calling one stored procedure for the selected year and
 * version. The outcome is reported as a success or failure status instead of being thrown.
 */
package com.zalvorio.AddIns.Milton.SPSplitsConsol;

import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperationParameters;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperationStatus;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBExecutableObject;
import com.zalvorio.Server.Database.DBStatement;
import com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanOperations.SPOperationServer;

import java.util.Locale;

public class SPSplitsConsolServer implements SPOperationServer
{

    public SPOperationStatus runOperation(Application application, DBConnection connection, Session session, Locale ol, SPOperationParameters rp) throws Exception
    {
        // Both values are read before the try block, so a failure here propagates to the caller
        // instead of becoming a false status.
        String year = rp.getYear().getYear().getYear();
        String version = rp.getVersion().getVersion().getVersionId();

        try
        {
            // Auto-commit is turned on, so the procedure's work is not left in an open transaction
            // started here.
            connection.setAutoCommit(true);
            DBExecutableObject eo = new DBExecutableObject(0, "", 1, 1, 2, false, 0, 1, "milton_sp_consol_splits_sp", "");
            DBStatement stmt = connection.createStatement(eo);
            // Parameters are bound by position: year first, then version.
            stmt.addParameter(year);
            stmt.addParameter(version);
            
            stmt.execute();

        }
        catch (Exception ex)
        {
            // The error goes to the dispatch message and the log; the caller only sees a false
            // status.
            application.appendDispatchMessage(ex);
            application.log(ex);
            return new SPOperationStatus(false);
        }

        return new SPOperationStatus(true);
    }

    /**
     * No setup step: the initial parameters are returned unchanged.
     */
    public SPOperationParameters getSetupParams(Application application, DBConnection connection, Session session, Locale ol, SPOperationParameters initData) throws Exception
    {
        return initData;
    }
}
