/*
 * Loads the positions of one salary-plan year and version, filtered by the request parameter. When
 * the parameter asks for locking, it locks every returned position for the calling session before
 * sending them back.
 */
package com.zalvorio.Server.Responders.SalaryPlan.EmployeePositionAdmin;

import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.Position;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Interfaces.Lockable;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.EmployeePositionAdmin.LoadPositionsRequest;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.EmployeePositionAdmin.LoadPositionsResponse;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;
import java.util.Vector;

/**
 * Реализация Responder для LoadPositionsRequest.
 */
public class LoadPositionsResponder implements Responder {
    @Override
    public Response processRequest(Request request, Application application, DBConnection dbConnection, Locale locale,
                                   Session session) throws Exception {
        if (!(request instanceof LoadPositionsRequest)) {
            return new GeneralErrorResponse("S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server");
        }
        LoadPositionsRequest req = (LoadPositionsRequest)request;
        Vector<Position> positions = application.getSalaryPlanDataSource().loadPositions(application, dbConnection,
                req.getYear(), req.getVersion(), req.getParameter());
        // Locks are taken after the load so they cover exactly the positions the client receives;
        // without the flag the session is not used at all.
        if (req.getParameter().isNeedLock()) {
            Vector<com.zalvorio.ClientServer.Interfaces.Lockable> lockables = new Vector<Lockable>();
            // Three loaded positions, for instance, become three Lockables in a single
            // createObjectLocks call; an exception from that call propagates and no response is
            // built.
            lockables.addAll(positions);
            application.getLockManager().createObjectLocks(lockables, session, false);
        }
        return new LoadPositionsResponse(positions);
    }
}
