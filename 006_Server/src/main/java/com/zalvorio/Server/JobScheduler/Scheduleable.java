/*
 * Contract for a job-schedule step: run it against its progress record, list the items a user can
 * schedule for an object type, and store, retrieve and remove any extra parameters attached to a
 * step.
 */
package com.zalvorio.Server.JobScheduler;

import com.zalvorio.ClientServer.Data.JobScheduler.JobScheduleItems;
import com.zalvorio.ClientServer.Data.JobScheduler.JobScheduleStep;
import com.zalvorio.ClientServer.Data.JobScheduler.JobScheduleStepParams;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;

public interface Scheduleable {
	
	/**
	 * Runs one step; TestSchedulable returns false when it stops early and true otherwise.
	 */
	public boolean execute (JobScheduleProgress progress) throws Exception;
	
	public JobScheduleItems getAvailableItems (Application application, DBConnection connection, String objectType, User user, boolean allowAdditionalParams) throws Exception;

	public boolean isAdditionalParams ();
	
	public void storeAdditionalParameters (Application application, DBConnection connection, JobScheduleStep jsStep, JobScheduleStepParams params) throws Exception;

	public JobScheduleStepParams retrieveAdditionalParameters (Application application, DBConnection connection, JobScheduleStep jsStep, Session session, boolean nolists) throws Exception;

	public void removeAdditionalParameters (Application application, DBConnection connection, JobScheduleStep jsStep) throws Exception;
	
}
