/*
 * Runs a job schedule at once, outside the scheduler's own timing. When the client asks to wait,
 * the schedule runs on the request's connection and session before the reply. Otherwise a
 * background thread opens its own connection and a scheduler session, runs the schedule, commits
 * or rolls back, and releases that session. Either way the client gets the same OK reply.
 */
package com.zalvorio.Server.Responders.JobScheduler;

import com.zalvorio.ClientServer.Data.JobScheduler.JobSchedule;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralOKResponse;
import com.zalvorio.ClientServer.RequestResponse.JobScheduler.ExecuteScheduleRequest;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.JobScheduler.JobSchedulerManager;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

/**
 * Responder for {@link ExecuteScheduleRequest}.
 */
public class ExecuteScheduleResponder implements Responder {
	public Response processRequest(Request request, Application application, DBConnection connection, Locale locale, Session session)
			throws Exception {
		
		if (!(request instanceof ExecuteScheduleRequest)) {
			return new GeneralErrorResponse("S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server");	
		}
		ExecuteScheduleRequest req = (ExecuteScheduleRequest)request;

		JobSchedulerManager scheduler = application.getJobSchedulerManager();
		// In this mode the run shares the request's connection, and no commit is made here.
		if (req.waitForCompletion) {
			scheduler.executeScheduleDirectly(req.getJobSchedule(), connection, session);
		}
		else {

			Runnable run = new RunScheduleOnThread(application, req.getJobSchedule(), session);

			// The OK reply below goes out without waiting for this thread, so it says nothing
			// about whether the run succeeded; failures only reach the log.
			new Thread(run).start();
		}

		return new GeneralOKResponse(0);
	}
	
	
	/**
	 * Carries the application, schedule and requesting session into the background thread; the
	 * session is used only to supply the user for a new scheduler session.
	 */
	private class RunScheduleOnThread implements Runnable {
		
		private Application application;
		
		private JobSchedule js;
		
		private Session session;
		
		public RunScheduleOnThread(Application application, JobSchedule js, Session session) {
			this.application = application;
			this.js = js;
			this.session = session;
		}
		
		public void run() {

			Session nsession = null;
			DBConnection connection = null;
			try {
				connection = application.createConnection();

				// The run gets a new scheduler session for the requesting user instead of reusing
				// the request's session.
				nsession = application.getSessionManager().createSessionForScheduler(application, connection, session.getUser());
				connection.setSessionInfo(nsession);

				application.getJobSchedulerManager().executeScheduleDirectly(js, connection, nsession);

				connection.commit();
				connection.close();
			} catch (Exception ex) {
				application.log("Job Schedule executed directly (not through scheduler) on thread failed " + js.toString());
				application.log(ex);

				// The connection is still null if createConnection itself threw, so rollback and
				// close happen only when one was opened.
				if (connection != null) {
					connection.rollback();
					connection.close();
				}
			}
			
			// This sits outside the try so the scheduler session is released after success and
			// after failure, whenever it was created.
			if (nsession != null) {
				application.getSessionManager().releaseSession(nsession);
			}
		}
		
	}
}
