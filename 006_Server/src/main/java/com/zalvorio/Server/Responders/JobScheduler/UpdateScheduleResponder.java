/*
 * Saves changes to a job schedule. The update is refused with S-0012 when the lock manager reports
 * another session holding the schedule; otherwise the scheduler manager updates it on the given
 * connection. A false result and a thrown exception both produce S-0013 with the schedule id; the
 * exception is attached only in the thrown case.
 */
package com.zalvorio.Server.Responders.JobScheduler;

import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralOKResponse;
import com.zalvorio.ClientServer.RequestResponse.JobScheduler.UpdateScheduleRequest;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.JobScheduler.JobSchedulerManager;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

/**
 * Responder for {@link UpdateScheduleRequest}.
 */
public class UpdateScheduleResponder implements Responder {
	public Response processRequest(Request request, Application application, DBConnection db, Locale locale, Session session)
			throws Exception {

		if (!(request instanceof UpdateScheduleRequest)) {
			return new GeneralErrorResponse("S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server");	
		}
		UpdateScheduleRequest req = (UpdateScheduleRequest)request;
		
		// The same lock rule as deletion, applied before anything is written.
		if (application.getLockManager().isObjectLockedByAnotherSession(req.getJobSchedule(), session)) {
			return new GeneralErrorResponse("S-0012", "ERR-S-0012", req.getJobSchedule().toString(), null, "Server");
		}
		
		JobSchedulerManager scheduler = application.getJobSchedulerManager();

		// ret starts true but is replaced by the update result unless an exception returns first.
		boolean ret = true;
		try {
			ret = scheduler.updateJobSchedule(db, req.getJobSchedule());
		}catch(Exception ex) {
			return new GeneralErrorResponse("S-0013", "ERR-S-0013", req.getJobSchedule().getScheduleId(), ex, "Server");
		}
		
		if (ret) {
			// This OK reply is built without a value argument, unlike the other responders'
			// GeneralOKResponse(0).
			return new GeneralOKResponse();
		}

		return new GeneralErrorResponse("S-0013", "ERR-S-0013", req.getJobSchedule().getScheduleId(), null, "Server");
	}

}
