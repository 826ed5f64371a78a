/*
 * Runs the overtime allocation operation on the server by checking the parameters, splitting the
 * requested hours evenly across the chosen employees and passing the result to the stored
 * procedure gp_ot_alloc_sp in one call. The year, version id, a pipe-joined list of employee ids,
 * the OT comp type id, the hours per employee and the session user name are added to the statement
 * in that order. The returned status is false when the input is rejected and true once the call
 * returns. Setup parameters pass through unchanged.
 */
package com.zalvorio.AddIns.GrandPrarie.OTAllocation;

import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.Employee;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperationParameters;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperationStatus;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBExecutableObject;
import com.zalvorio.Server.Database.DBStatement;
import com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanOperations.SPOperationServer;

import java.util.Locale;

public class OTAllocationServer implements SPOperationServer
{

    public OTAllocationServer()
    {
    }

    public SPOperationStatus runOperation(Application application, DBConnection connection, Session session, Locale locale, SPOperationParameters operationParameters)
        throws Exception
    {
        // Parameters of any other type are refused with a failed status before the database is
        // touched.
        if(!(operationParameters instanceof OTAllocationParameters))
        {
            return new SPOperationStatus(false);
        } else
        {
            OTAllocationParameters otp = (OTAllocationParameters)operationParameters;
            // Rejecting an empty employee list here also keeps the division below from dividing by
            // zero.
            if(otp.getEmployees() == null || otp.getEmployees().isEmpty() || otp.getOTType() == null)
            {
                return new SPOperationStatus(false);
            }
            // The total is shared equally and rounded to zero places; for example, 25 hours over 4
            // employees gives 6.25 before rounding.
            int othours = (int)CommonUtilities.round(otp.getHours() / (double)otp.getEmployees().size(), 0);
            StringBuilder sb = new StringBuilder();
            // Every id is followed by a separator, including the last one, so employees A and B
            // give "A|B|".
            for(Employee employee : otp.getEmployees()) sb.append(employee.getEmployeeId()).append("|");

            // Wraps the call to gp_ot_alloc_sp, and the six parameters are added next in a fixed
            // order, so reordering them changes which value each position receives.
            DBExecutableObject eo = new DBExecutableObject(0, "", 1, 1, 6, false, 0, 1, "gp_ot_alloc_sp", "");
            DBStatement stmt = connection.createStatement(eo);
            stmt.addParameter(otp.getYear().getYear().getYear());
            stmt.addParameter(otp.getVersion().getVersion().getVersionId());
            stmt.addParameter(sb.toString());
            stmt.addParameter(otp.getOTType().getCompTypeId());
            // Every employee gets the same rounded figure, so the sum applied can differ from the
            // requested total: if 6.25 becomes 6, then 24 of 25 hours are allocated.
            stmt.addParameter(othours);
            stmt.addParameter(session.getUser().getUserName());
            // Any failure here propagates as an exception, so the success status is reached only
            // after the procedure returns.
            stmt.execute();

            return new SPOperationStatus(true);
        }
    }

    /**
     * No setup step is needed, so the incoming parameters are returned as given.
     */
    public SPOperationParameters getSetupParams(Application application, DBConnection connection, Session session, Locale locale, SPOperationParameters operationParameters) throws Exception
    {
        return operationParameters;
    }
}
