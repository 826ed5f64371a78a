/*
 * Loads the employees of one salary-plan year and version, filtered by the request parameter. When
 * that parameter asks for it, the responder locks each returned employee for the calling session
 * before replying. Employees are themselves Lockable, so the returned vector is copied into the
 * lock list directly.
 */
package com.zalvorio.Server.Responders.SalaryPlan.EmployeePositionAdmin;

import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.Employee;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Interfaces.Lockable;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.EmployeePositionAdmin.LoadEmployeesRequest;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.EmployeePositionAdmin.LoadEmployeesResponse;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;
import java.util.Vector;

/**
 * Реализация Responder для LoadEmployeesResponse.
 */
public class LoadEmployeesResponder implements Responder {
    @Override
    public Response processRequest(Request request, Application application, DBConnection dbConnection, Locale locale,
                                   Session session) throws Exception {
        if (!(request instanceof LoadEmployeesRequest)) {
            return new GeneralErrorResponse("S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server");
        }
        LoadEmployeesRequest req = (LoadEmployeesRequest)request;
        Vector<Employee> employees = application.getSalaryPlanDataSource().loadEmployees(application, dbConnection,
                req.getYear(), req.getVersion(), req.getParameter());
        // The session is used only on this branch; without a lock request the list is returned
        // untouched.
        if (req.getParameter().isNeedLock()) {
            Vector<com.zalvorio.ClientServer.Interfaces.Lockable> lockables = new Vector<Lockable>();
            // For example, five loaded employees with locking on become five Lockables in one
            // createObjectLocks call; any exception from that call propagates, so no response is
            // built.
            lockables.addAll(employees);
            application.getLockManager().createObjectLocks(lockables, session, false);
        }
        return new LoadEmployeesResponse(employees);
    }
}
