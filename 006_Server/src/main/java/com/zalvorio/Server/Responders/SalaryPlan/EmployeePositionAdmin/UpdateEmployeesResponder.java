/*
 * Applies a client's employee edits for one salary-plan year and version: changed and deleted
 * employees travel together in one request and go, with the session's user, to a single
 * data-source call.
 */
package com.zalvorio.Server.Responders.SalaryPlan.EmployeePositionAdmin;

import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.EmployeePositionAdmin.UpdateEmployeesRequest;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.EmployeePositionAdmin.UpdateEmployeesResponse;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

/**
 * Реализация Responder для UpdateEmployeesResponse.
 */
public class UpdateEmployeesResponder implements Responder {
    @Override
    public Response processRequest(Request request, Application application, DBConnection dbConnection, Locale locale,
                                   Session session) throws Exception {
        if (!(request instanceof UpdateEmployeesRequest)) {
            return new GeneralErrorResponse("S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server");
        }
        UpdateEmployeesRequest req = (UpdateEmployeesRequest)request;
        // Both collections go in one call, leaving their order and any transaction handling to the
        // data source; the session's user is read here, so a null session throws before anything
        // is written.
        application.getSalaryPlanDataSource().updateEmployees(application, dbConnection, session.getUser(), req.getYear(),
                req.getVersion(), req.getChanges(), req.getDeletes());
        return new UpdateEmployeesResponse();
    }
}
