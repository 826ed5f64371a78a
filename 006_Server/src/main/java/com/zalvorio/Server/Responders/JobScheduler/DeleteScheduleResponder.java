/*
 * Deletes a job schedule for a client session. After checking the request type, it refuses the
 * delete when the lock manager reports another session holding the schedule. Otherwise the
 * application's job scheduler manager removes the schedule on the caller's connection.
 */
package com.zalvorio.Server.Responders.JobScheduler;

import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralOKResponse;
import com.zalvorio.ClientServer.RequestResponse.JobScheduler.DeleteScheduleRequest;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.JobScheduler.JobSchedulerManager;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

/**
 * Responder for {@link DeleteScheduleRequest}.
 */
public class DeleteScheduleResponder implements Responder {

	public Response processRequest(Request request, Application application, DBConnection connection, Locale locale, Session session)
			throws Exception {
		
		// Any other request type gets error S-0011 naming the received class, so the cast below
		// never fails.
		if (!(request instanceof DeleteScheduleRequest)) {
			return new GeneralErrorResponse("S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server");	
		}
		
		DeleteScheduleRequest req = (DeleteScheduleRequest)request;
		
		// The lock check runs before any deletion, so a schedule locked elsewhere is left
		// untouched and the client gets S-0012.
		if (application.getLockManager().isObjectLockedByAnotherSession(req.getJobSchedule(), session)) {
			return new GeneralErrorResponse("S-0012", "ERR-S-0012", req.getJobSchedule().toString(), null, "Server");
		}
		JobSchedulerManager scheduler = application.getJobSchedulerManager();
		scheduler.deleteJobSchedule(connection, req.js);

		return new GeneralOKResponse(0);
	}
}
