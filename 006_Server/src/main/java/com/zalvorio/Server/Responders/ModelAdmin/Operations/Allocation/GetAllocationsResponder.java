/*
 * Loads the allocations visible to the session's user and, when the client asks for locks, locks
 * them for this session before sending the set back. Locks go through the application's lock
 * manager in two steps: one batch call for the qualifying allocations, then a single call for the
 * set's navigator lock. Without the lock request, the set is returned as loaded. A request of
 * another type gets a GeneralErrorResponse.
 */
package com.zalvorio.Server.Responders.ModelAdmin.Operations.Allocation;

import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.Allocation;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AllocationSet;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Interfaces.Lockable;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Operations.Allocation.GetAllocationsRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Operations.Allocation.GetAllocationsResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;
import java.util.Vector;

public class GetAllocationsResponder implements Responder
{
    public Response processRequest(Request request, Application application, DBConnection con, Locale loc, Session session) throws Exception
    {
        if(request instanceof GetAllocationsRequest)
        {
            GetAllocationsRequest req = (GetAllocationsRequest) request;
            AllocationSet allocationSet = application.getCoreDataSource().getAllocations(application, con, session.getUser());

            if(req.isRequestLocks())
            {
                Vector<Lockable> lockables = new Vector<Lockable>();
                // lock only allocations with a context security level of at least 4
                for(Allocation allocation : allocationSet.getAllocations())
                {
                    ObjectSecurity os = allocation.getSecurityAccess();
                    // Allocations with no security access object are skipped, so they stay
                    // unlocked. For example, an allocation whose getContextSecLevel(1) gives 3 is
                    // left out, while one giving 4 or 5 is collected.
                    if(os != null && os.getContextSecLevel(1) >= 4)
                        lockables.addElement(allocation);
                }
                application.getLockManager().createObjectLocks(lockables, session, false);
                // This call is reached only if the batch lock call returns normally.
                application.getLockManager().createObjectLock(allocationSet.getNavigatorLock(), session, false);
            }

            return new GetAllocationsResponse(allocationSet);
        }
        else
            return new GeneralErrorResponse("S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server");
    }
}
