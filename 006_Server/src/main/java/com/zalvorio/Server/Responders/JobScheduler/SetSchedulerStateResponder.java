/*
 * Starts, stops, pauses or resumes the whole job scheduler according to the requested state. The
 * reply carries the scheduler's state afterwards, so the client sees the outcome rather than an
 * echo of its request.
 */
package com.zalvorio.Server.Responders.JobScheduler;

import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralOKResponse;
import com.zalvorio.ClientServer.RequestResponse.JobScheduler.SetSchedulerStateRequest;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.JobScheduler.JobSchedulerManager;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

public class SetSchedulerStateResponder implements Responder {

	public Response processRequest(Request request, Application application, DBConnection db, Locale locale, Session session)
			throws Exception {
	
		if (!(request instanceof SetSchedulerStateRequest)) {
			return new GeneralErrorResponse("S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server");	
		}
		SetSchedulerStateRequest req = (SetSchedulerStateRequest)request;
		
		JobSchedulerManager scheduler = application.getJobSchedulerManager();
		
		// Values outside 0 to 3 match no case and change nothing, but the current state is still
		// returned.
		switch (req.setState) {
		
			// start
			case 0 : 
				scheduler.start();
				break;
			// stop
			case 1 : 
				scheduler.stop();
				break;
			// pause
			case 2 : 
				scheduler.pause();
				break;
			// resume
			case 3 : 
				scheduler.resume();
				break;
		}
		
		
		// For example, setState 2 calls pause() and replies with whatever getState() then returns.
		return new GeneralOKResponse(scheduler.getState());

	}
	
	
}
