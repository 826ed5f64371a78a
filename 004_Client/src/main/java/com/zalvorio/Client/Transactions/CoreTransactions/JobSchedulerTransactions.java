/*
 * Controls the server's job scheduler and reads and saves job schedules. Every method builds a
 * batch through the session manager, sends it on the given pipe and hands the reply to the error
 * manager. Scheduler state calls use DB_NO_CONNECTION, and schedule calls use a committing mode.
 * updateSchedules puts deletes and changed updates in one batch and keeps each schedule's changed
 * flag in step with whether the save went through.
 */
package com.zalvorio.Client.Transactions.CoreTransactions;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Transactions.ClientToServerPipe;
import com.zalvorio.ClientServer.Data.JobScheduler.JobSchedule;
import com.zalvorio.ClientServer.Data.JobScheduler.JobScheduleItems;
import com.zalvorio.ClientServer.Data.JobScheduler.JobScheduleStep;
import com.zalvorio.ClientServer.Data.JobScheduler.JobScheduleStepParams;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralOKResponse;
import com.zalvorio.ClientServer.RequestResponse.JobScheduler.DeleteScheduleRequest;
import com.zalvorio.ClientServer.RequestResponse.JobScheduler.ExecuteScheduleRequest;
import com.zalvorio.ClientServer.RequestResponse.JobScheduler.GetSchedulerStateRequest;
import com.zalvorio.ClientServer.RequestResponse.JobScheduler.GetSchedulesRequest;
import com.zalvorio.ClientServer.RequestResponse.JobScheduler.GetSchedulesResponse;
import com.zalvorio.ClientServer.RequestResponse.JobScheduler.GetStepAdditionalParametersRequest;
import com.zalvorio.ClientServer.RequestResponse.JobScheduler.GetStepAdditionalParametersResponse;
import com.zalvorio.ClientServer.RequestResponse.JobScheduler.SetSchedulerStateRequest;
import com.zalvorio.ClientServer.RequestResponse.JobScheduler.UpdateScheduleRequest;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;
import com.zalvorio.ClientServer.RequestResponse.ResponseBatch;

import java.util.Iterator;
import java.util.Vector;

public class JobSchedulerTransactions
{
	private Application application;
	
	public JobSchedulerTransactions(Application application)
	{
		this.application = application;
	}
	
	/**
	 * Returns true only when the first response, read as a GeneralOKResponse, carries return code
	 * 3. Any other code, or reported errors, gives false.
	 */
	public boolean isSchedulerStarted(ClientToServerPipe pipe)
	{
		RequestBatch reqBatch = application.getSessionManager().createRequestBatch(new GetSchedulerStateRequest(), RequestBatch.DB_NO_CONNECTION);
		reqBatch.setRequestDescription("Is Scheduler Started");
		
		ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);
		
		if (application.getErrorManager().processErrors(respBatch))
		{
			return false;
		}
						
		GeneralOKResponse resp = (GeneralOKResponse)respBatch.getFirstResponse();
		if (resp.returnCode == 3)
		{
			return true;
		}
		else
		{
			return false;
		}
	}	

	/**
	 * Sends state value 1 to the server, while startScheduler sends 0. Errors are shown through
	 * the error manager, and nothing is returned.
	 */
	public void stopScheduler(ClientToServerPipe pipe)
	{	
		RequestBatch reqBatch = application.getSessionManager().createRequestBatch(new SetSchedulerStateRequest(1), RequestBatch.DB_NO_CONNECTION);
		reqBatch.setRequestDescription("Step Scheduler");
		
		ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);
		
		application.getErrorManager().processErrors(respBatch);			
	}	
	
	public void startScheduler(ClientToServerPipe pipe)
	{
		RequestBatch reqBatch = application.getSessionManager().createRequestBatch(new SetSchedulerStateRequest(0), RequestBatch.DB_NO_CONNECTION);
		reqBatch.setRequestDescription("Start Scheduler");
		
		ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);
		
		application.getErrorManager().processErrors(respBatch);			
	}	
	
	/**
	 * The first two request flags are fixed at false and true, followed by the caller's
	 * headersOnly and loadAddParams. On errors the method returns a response holding two empty
	 * vectors rather than null, so callers can read its lists directly.
	 */
	public GetSchedulesResponse getSchedulesForUser(ClientToServerPipe pipe, boolean headersOnly, boolean loadAddParams)
	{
		RequestBatch reqBatch = application.getSessionManager().createRequestBatch(new GetSchedulesRequest(false, true, headersOnly, loadAddParams), RequestBatch.DB_AUTO_COMMIT);
		reqBatch.setRequestDescription("Get Schedules for User");
		
		ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);  	
		
		if (application.getErrorManager().processErrors(respBatch))
		{
			return new GetSchedulesResponse(new Vector<JobSchedule>(),new Vector<JobScheduleItems>());
		}
		else
		{
			return (GetSchedulesResponse)respBatch.getFirstResponse();
		}			
	}

	/**
	 * Deletes every schedule in jsDeletes and saves each schedule in jsUpdates whose changed flag
	 * is set, all in one batch that commits after each request. Delete requests are added before
	 * update requests, so they come first in batch order. Returns false when errors were reported
	 * and true otherwise.
	 */
	public boolean updateSchedules(ClientToServerPipe pipe, Vector<JobSchedule> jsDeletes, Vector<JobSchedule> jsUpdates)
	{
		RequestBatch reqBatch = application.getSessionManager().createRequestBatch(RequestBatch.DB_COMMIT_AFTER_EACH_REQUEST);
		reqBatch.setRequestDescription("Update Job Schedules");
		
		Iterator<JobSchedule> i = jsDeletes.iterator();
		while (i.hasNext())
		{
			JobSchedule js = i.next();
			DeleteScheduleRequest req = new DeleteScheduleRequest(js);
			reqBatch.addRequest(req);
		}		

		// Holds only the schedules actually sent, so a failure restores only their flags and never
		// marks an unchanged schedule as changed.
		Vector<JobSchedule> jsSent = new Vector<JobSchedule>();
		i = jsUpdates.iterator();
		while (i.hasNext())
		{
			JobSchedule js = i.next();
			
			if (js.isChanged())
			{	
				UpdateScheduleRequest req = new UpdateScheduleRequest(js);
				// The flag is cleared while the batch is built, before the server answers, and
				// is set again if the server reports an error.
				js.setChanged(false);
				jsSent.add(js);
				reqBatch.addRequest(req);
			}
		}	
		
		ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);
		
		if (application.getErrorManager().processErrors(respBatch))
		{
			// For example, with three updates of which two are changed, those two are sent and
			// cleared. On error both are marked changed again, so a later call sends them again.
			for (JobSchedule js : jsSent)
			{
				js.setChanged(true);
			}
			return false;
		}
		
		return true;		
	}
	
	/**
	 * Returns the step's additional parameters, or null on errors, on an unexpected response, or
	 * when the response holds no parameters.
	 */
	public JobScheduleStepParams getStepAdditionalParameters(ClientToServerPipe pipe, JobScheduleStep step)
	{
		RequestBatch reqBatch = application.getSessionManager().createRequestBatch(new GetStepAdditionalParametersRequest(step), RequestBatch.DB_AUTO_COMMIT);
		reqBatch.setRequestDescription("Get Job Scheduler Addition Params for Step");
		
		ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);
    	
		if (application.getErrorManager().processErrors(respBatch))
		{
			return null;
		}
		
    	if (respBatch.getFirstResponse() != null && respBatch.getFirstResponse() instanceof GetStepAdditionalParametersResponse)
    	{
    		JobScheduleStepParams params = ((GetStepAdditionalParametersResponse)respBatch.getFirstResponse()).getParams();
    		if (params != null)
    		{
    			return params;
    		}
    	} 
    	
    	return null;	
	}
	
	/**
	 * Passes wait to the server inside the request. This method returns nothing and only reports
	 * errors.
	 */
	public void executeScheduleDirectly(ClientToServerPipe pipe, JobSchedule js, boolean wait)
	{
		RequestBatch reqBatch = application.getSessionManager().createRequestBatch(new ExecuteScheduleRequest(js,wait), RequestBatch.DB_AUTO_COMMIT);
		reqBatch.setRequestDescription("Execute Schedules Directly");
		
		ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);
		
		application.getErrorManager().processErrors(respBatch);
	}	
}
