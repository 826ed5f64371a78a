/*
 * Loads the add-in routines visible to the session's user and, when the client asks for locks,
 * locks them for this session before returning the set. Locking goes through the application's
 * lock manager in two steps: one batch call for the qualifying routines, then one call for the
 * set's navigator lock. Without the lock request, the set is returned as loaded. A request of any
 * other type gets a GeneralErrorResponse.
 */
package com.zalvorio.Server.Responders.ModelAdmin.Operations.AddInRoutine;

import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutine;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutineSet;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Interfaces.Lockable;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Operations.AddInRoutine.GetAddInRoutinesRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Operations.AddInRoutine.GetAddInRoutinesResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;
import java.util.Vector;

public class GetAddInRoutinesResponder implements Responder
{
    public Response processRequest(Request request, Application application, DBConnection con, Locale loc, Session session) throws Exception
    {
        if(request instanceof GetAddInRoutinesRequest)
        {
            GetAddInRoutinesRequest req = (GetAddInRoutinesRequest) request;
            AddInRoutineSet addInRoutineSet = application.getCoreDataSource().getAddInRoutines(application, con, session.getUser());

            if(req.isRequestLocks())
            {
                Vector<Lockable> lockables = new Vector<Lockable>();
                // lock only routines with a context security level of at least 4
                for(AddInRoutine addInRoutine : addInRoutineSet.getAddInRoutines())
                {
                    ObjectSecurity os = addInRoutine.getSecurityAccess();
                    // Routines with no security access object are skipped rather than
                    // dereferenced, so they stay unlocked. For example, a routine whose
                    // getContextSecLevel(1) gives 3 is left out, while one giving 4 or 5 is
                    // collected.
                    if(os != null && os.getContextSecLevel(1) >= 4)
                        lockables.addElement(addInRoutine);
                }
                application.getLockManager().createObjectLocks(lockables, session, false);
                // The navigator lock is requested only after the per-routine locks. If
                // createObjectLocks throws, this call is never reached.
                application.getLockManager().createObjectLock(addInRoutineSet.getNavigatorLock(), session, false);
            }

            return new GetAddInRoutinesResponse(addInRoutineSet);
        }
        else
            return new GeneralErrorResponse("S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server");
    }
}
