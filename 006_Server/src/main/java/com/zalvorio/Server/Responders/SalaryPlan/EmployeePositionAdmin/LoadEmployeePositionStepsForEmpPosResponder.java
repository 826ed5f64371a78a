/*
 * Loads the employees and positions for employee-position steps in one year and version,
 * optionally locks every step for the calling session, and sends both lists back. The data source
 * fills two vectors created here rather than returning them, so the responder owns those
 * collections and reads them after the call. Locking must follow loading, because the steps to
 * lock exist only once the vectors are filled.
 */
package com.zalvorio.Server.Responders.SalaryPlan.EmployeePositionAdmin;

import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.Employee;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.Position;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Interfaces.Lockable;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.EmployeePositionAdmin.LoadEmployeePositionStepsForEmpPosRequest;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.EmployeePositionAdmin.LoadEmployeePositionStepsForEmpPosResponse;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;
import java.util.Vector;

/**
 * Реализация Responder для LoadEmployeePositionStepsForEmpPosResponse.
 */
public class LoadEmployeePositionStepsForEmpPosResponder implements Responder {
    @Override
    public Response processRequest(Request request, Application application, DBConnection dbConnection,
                                   Locale locale, Session session) throws Exception {
        if (!(request instanceof LoadEmployeePositionStepsForEmpPosRequest)) {
            return new GeneralErrorResponse("S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server");
        }
        LoadEmployeePositionStepsForEmpPosRequest req = (LoadEmployeePositionStepsForEmpPosRequest)request;
        // Both vectors start empty and act as output parameters for the load call below.
        Vector<Employee> employeesForEmpPos = new Vector<Employee>();
        Vector<Position> positionsForEmpPos = new Vector<Position>();
        application.getSalaryPlanDataSource().loadEmployeePositionStepsForEmpPos(application, dbConnection,
                req.getYear(), req.getVersion(), employeesForEmpPos, positionsForEmpPos, req.getParameter());
        // Only steps are locked, not employees or positions; for example two employees with three
        // and one steps give four Lockables in one createObjectLocks call.
        if (req.getParameter().isNeedLock()) {
            Vector<Lockable> lockables = new Vector<Lockable>();
            for (Employee employee : employeesForEmpPos) {
                lockables.addAll(employee.getEmployeePositionSteps());
            }
            // With no employees loaded this call still runs, with an empty list of lockables.
            application.getLockManager().createObjectLocks(lockables, session, false);
        }
        return new LoadEmployeePositionStepsForEmpPosResponse(employeesForEmpPos, positionsForEmpPos);
    }
}
