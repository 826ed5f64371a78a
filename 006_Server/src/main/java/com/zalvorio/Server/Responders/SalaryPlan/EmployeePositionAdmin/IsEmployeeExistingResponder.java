/*
 * Tells the client whether an employee exists in a given salary-plan year and version, by
 * delegating the check to the salary-plan data source and wrapping its boolean in an
 * IsEmployeeExistingResponse.
 */
package com.zalvorio.Server.Responders.SalaryPlan.EmployeePositionAdmin;

import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.EmployeePositionAdmin.IsEmployeeExistingRequest;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.EmployeePositionAdmin.IsEmployeeExistingResponse;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

/**
 * Реализация Responder для IsEmployeeExistingResponse.
 */
public class IsEmployeeExistingResponder implements Responder {
    @Override
    public Response processRequest(Request request, Application application, DBConnection dbConnection,
                                   Locale locale, Session session) throws Exception {
        // The type guard returns an error response naming the request class instead of letting the
        // cast below throw ClassCastException.
        if (!(request instanceof IsEmployeeExistingRequest)) {
            return new GeneralErrorResponse("S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server");
        }
        IsEmployeeExistingRequest req = (IsEmployeeExistingRequest)request;
        // Only year, version and employee come from the request; the locale and session arguments
        // play no part in the result.
        final boolean existing = application.getSalaryPlanDataSource().isEmployeeExisting(application, dbConnection,
                req.getYear(), req.getVersion(), req.getEmployee());
        return new IsEmployeeExistingResponse(existing);
    }
}
