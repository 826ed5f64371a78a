/*
 * Reports the job scheduler's current state. After the request-type check, it reads getState()
 * from the application's scheduler manager and returns that value in an OK response.
 */
package com.zalvorio.Server.Responders.JobScheduler;

import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralOKResponse;
import com.zalvorio.ClientServer.RequestResponse.JobScheduler.GetSchedulerStateRequest;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.JobScheduler.JobSchedulerManager;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

/**
 * Responder for {@link GetSchedulerStateRequest}.
 */
public class GetSchedulerStateResponder implements Responder {

	public Response processRequest(Request request, Application application, DBConnection db, Locale locale, Session session)
			throws Exception {
		
		// Wrong request types get error S-0011 naming the received class.
		if (!(request instanceof GetSchedulerStateRequest)) {
			return new GeneralErrorResponse("S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server");	
		}
		GetSchedulerStateRequest req = (GetSchedulerStateRequest)request;
		
		JobSchedulerManager scheduler = application.getJobSchedulerManager();

		// The state number is passed straight through as the OK value; SetSchedulerStateResponder
		// returns the same value after a change.
		return new GeneralOKResponse(scheduler.getState());
	}
}
