/*
 * Pauses or resumes a single job schedule through the scheduler manager. The reply reports whether
 * the request's schedule object shows the expected suspended flag afterwards.
 */
package com.zalvorio.Server.Responders.JobScheduler;

import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralOKResponse;
import com.zalvorio.ClientServer.RequestResponse.JobScheduler.SetScheduleStateRequest;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.JobScheduler.JobSchedulerManager;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

public class SetScheduleStateResponder implements Responder {

	public Response processRequest(Request request, Application application, DBConnection db, Locale locale, Session session)
			throws Exception {
	
		if (!(request instanceof SetScheduleStateRequest)) {
			return new GeneralErrorResponse("S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server");	
		}
		SetScheduleStateRequest req = (SetScheduleStateRequest)request;
		
		JobSchedulerManager scheduler = application.getJobSchedulerManager();
		int ret = 0;
		// Only 2 (pause) and 3 (resume) act; any other value leaves the schedule alone and returns
		// 0.
		switch (req.setState) {
		
			// pause
			case 2 :
				scheduler.pauseJob(req.getJobSchedule());
				// The flag is read from the request's own schedule object after pauseJob; if it
				// still reports not suspended, the reply carries 1 instead of 0.
				if (!req.getJobSchedule().isSuspended()) {
					ret = 1;
				}
				break;
			// resume
			case 3 :
				scheduler.resumeJob(req.getJobSchedule());
				// Resume mirrors pause: 1 means the object still reports suspended after
				// resumeJob.
				if (req.getJobSchedule().isSuspended()) {
					ret = 1;
				}
				break;

			default :
				break;
		}
		
		return new GeneralOKResponse(ret);

	}
	
	
}
