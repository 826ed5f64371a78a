/*
 * Saves edited employee-position steps for one salary-plan year and version. It hands the client's
 * employee list and the session's user to the salary-plan data source, then returns an empty
 * acknowledgement.
 */
package com.zalvorio.Server.Responders.SalaryPlan.EmployeePositionAdmin;

import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.EmployeePositionAdmin.UpdateEmployeePositionStepsForEmpPosRequest;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.EmployeePositionAdmin.UpdateEmployeePositionStepsForEmpPosResponse;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

/**
 * Реализация Responder для UpdateEmployeePositionStepsForEmpPosResponse.
 */
public class UpdateEmployeePositionStepsForEmpPosResponder implements Responder {
    @Override
    public Response processRequest(Request request, Application application, DBConnection dbConnection,
                                   Locale locale, Session session) throws Exception {
        if (!(request instanceof UpdateEmployeePositionStepsForEmpPosRequest)) {
            return new GeneralErrorResponse("S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server");
        }
        UpdateEmployeePositionStepsForEmpPosRequest req = (UpdateEmployeePositionStepsForEmpPosRequest)request;
        // Unlike the load responders, this path always reads session.getUser(), so a null session
        // throws before the data source runs. The response carries nothing back, so the client
        // learns of success only by the absence of an error.
        application.getSalaryPlanDataSource().updateEmployeePositionStepsForEmpPos(application, dbConnection,
                session.getUser(), req.getYear(), req.getVersion(), req.getEmployeesForEmpPos());
        return new UpdateEmployeePositionStepsForEmpPosResponse();
    }
}
