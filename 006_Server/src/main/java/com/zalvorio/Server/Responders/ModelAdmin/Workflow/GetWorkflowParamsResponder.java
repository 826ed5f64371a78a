/*
 * Loads the workflow parameter set for the session user. When the client asks for it, the method
 * also tries to take the workflow component lock for this session. It records on the set whether
 * the lock was taken and the user name of whoever holds it. The set is returned whether or not
 * locking was requested.
 */
package com.zalvorio.Server.Responders.ModelAdmin.Workflow;

import com.zalvorio.ClientServer.Data.Locking.WorkflowComponentLock;
import com.zalvorio.ClientServer.Data.ModelAdmin.Workflow.WorkflowSet;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Workflow.GetWorkflowParamsRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Workflow.GetWorkflowParamsResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

public class GetWorkflowParamsResponder implements Responder {

	@Override
	public Response processRequest(Request request, Application application, DBConnection dbConnection, Locale locale, Session session) throws Exception {
		if (!(request instanceof GetWorkflowParamsRequest)) {
			return new GeneralErrorResponse("S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server");
		}
		GetWorkflowParamsRequest req = (GetWorkflowParamsRequest)request;
		WorkflowSet workflowSet = application.getCoreDataSource().getWorkflowParams(application, dbConnection, session.getUser());
		// Without a lock request, the locked and lockedBy fields stay as getWorkflowParams left
		// them.
		if (req.isRequestLock()) {
			// A new lock object is handed to the lock manager, and whoHasLock is read from it
			// afterwards. Reading it before createObjectLock would not reflect the outcome of this
			// attempt.
			WorkflowComponentLock lockable = new WorkflowComponentLock();
			boolean isLocked = application.getLockManager().createObjectLock(lockable, session, false);
			workflowSet.setLocked(isLocked);
			// Defaults to an empty string, not null, so lockedBy is always set when locking is
			// requested, even if no holder is reported.
			String lockedBy = "";
			if (lockable.whoHasLock() != null) lockedBy = lockable.whoHasLock().getUser().getUserName();
			workflowSet.setLockedBy(lockedBy);
		}
		return new GetWorkflowParamsResponse(workflowSet);
	}

}
