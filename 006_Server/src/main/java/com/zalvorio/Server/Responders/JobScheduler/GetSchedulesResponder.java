/*
 * Loads job schedules for the client, together with the schedulable item types available to the
 * session's user. Depending on the request it fetches full schedules or only headers, optionally
 * for all users and with additional parameters. It can lock the returned schedules for this
 * session before building the response.
 */
package com.zalvorio.Server.Responders.JobScheduler;

import com.zalvorio.ClientServer.Data.JobScheduler.JobSchedule;
import com.zalvorio.ClientServer.Data.JobScheduler.JobScheduleItems;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.JobScheduler.GetSchedulesRequest;
import com.zalvorio.ClientServer.RequestResponse.JobScheduler.GetSchedulesResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.Responder;

import java.util.List;
import java.util.Locale;
import java.util.Vector;

public class GetSchedulesResponder implements Responder {

	public Response processRequest(Request request, Application application, DBConnection connection, Locale locale, Session session)
			throws Exception {

		if (!(request instanceof GetSchedulesRequest)) {
			return new GeneralErrorResponse("S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server");	
		}

		GetSchedulesRequest req = (GetSchedulesRequest)request;

		Vector<JobSchedule> schedules;
		// Only the full load receives the additional-parameters flag; headers-only mode ignores
		// it.
		if (!req.isHeadersOnly()) {
			schedules = application.getJobSchedulerManager().getJobSchedules(connection, session, req.isGetForAllUsers(), req.isLoadAddParms());
		}
		else {
			schedules = application.getJobSchedulerManager().getJobScheduleHeaders(connection, session, req.isGetForAllUsers());
		}

		// Schedulable types are fetched on every call, whichever schedule mode was chosen.
		Vector<JobScheduleItems> schedulables = application.getJobSchedulerManager().getSchedulableTypes(application, connection, session.getUser());

		if (req.isRequestLocks()) {
			// Locks every returned schedule for this session, which is what the lock checks in the
			// update and delete responders look at; the raw List cast passes the Vector to the
			// lock manager.
			application.getLockManager().createObjectLocks((List)schedules, session, false);
		}

		return new GetSchedulesResponse(schedules, schedulables);
	}
}
