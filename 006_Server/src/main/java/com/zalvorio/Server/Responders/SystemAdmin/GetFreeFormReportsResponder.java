/*
 * Returns the free-form reports the data source provides for this session and client locale. Only
 * when the request asks for it does it also try to take the reports component lock. The lock step
 * is optional here, whereas the add-in and executable-object getters always attempt it.
 */
package com.zalvorio.Server.Responders.SystemAdmin;

import com.zalvorio.ClientServer.Data.FreeFormReports.FreeFormReport;
import com.zalvorio.ClientServer.Data.Locking.ReportsComponentLock;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.ClientServer.RequestResponse.SystemAdmin.GetFreeFormReportsRequest;
import com.zalvorio.ClientServer.RequestResponse.SystemAdmin.GetFreeFormReportsResponse;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;

import java.util.List;
import java.util.Locale;

public class GetFreeFormReportsResponder implements com.zalvorio.Server.Responders.Responder
{
    @Override
    public Response processRequest(Request request, Application app, DBConnection dbConn, Locale clientLocale, Session sess) throws Exception
    {
        if (!(request instanceof GetFreeFormReportsRequest))
            return new GeneralErrorResponse("S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server");

        GetFreeFormReportsRequest req = (GetFreeFormReportsRequest) request;
        // Both the session and the client locale are passed to the data source along with the
        // connection.
        List<FreeFormReport> reports = app.getCoreDataSource().getFreeFormReports(app, dbConn, sess, clientLocale);

        GetFreeFormReportsResponse resp = new GetFreeFormReportsResponse();
        resp.setReports(reports);
        // Without a lock request the response goes back with only the reports set, so its locked
        // and lockedBy values are whatever the response object holds by default.
        if (!req.isRequestLock())
            return resp;

        // The lock is attempted only after the reports were loaded and set, so a refused lock
        // still returns the list, with lockedBy giving the holder's name or staying empty.
        ReportsComponentLock lock = new ReportsComponentLock();
        boolean locked = app.getLockManager().createObjectLock(lock, sess, false);
        resp.setLocked(locked);
        String lockedBy = "";
        if (lock.whoHasLock() != null)
            lockedBy = lock.whoHasLock().getUser().getUserName();
        resp.setLockedBy(lockedBy);

        return resp;
    }
}
