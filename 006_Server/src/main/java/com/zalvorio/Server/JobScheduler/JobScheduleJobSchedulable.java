/*
 * Runs one job schedule as a step of another. execute reads the step's object id as a schedule id
 * and asks the application's job scheduler manager for a clone of that schedule. It then runs the
 * clone's steps through JobScheduleJob with a fresh JobScheduleProgress that shares the caller's
 * application, connection, user, session and Quartz context. The nested progress value is copied
 * to the caller's progress, and the step counts as successful only when that value is 99. The step
 * takes no additional parameters, so the parameter hooks do nothing.
 */
package com.zalvorio.Server.JobScheduler;

import com.zalvorio.ClientServer.Data.JobScheduler.JobSchedule;
import com.zalvorio.ClientServer.Data.JobScheduler.JobScheduleItems;
import com.zalvorio.ClientServer.Data.JobScheduler.JobScheduleStep;
import com.zalvorio.ClientServer.Data.JobScheduler.JobScheduleStepParams;
import com.zalvorio.ClientServer.Data.ProcessMonitor.ProcessRecord;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;

import org.quartz.JobExecutionContext;

public class JobScheduleJobSchedulable implements Scheduleable {

	@Override
	public boolean execute(JobScheduleProgress iprogress) throws Exception {

		Application application = iprogress.getApplication();
		DBConnection connection = iprogress.getConnection();
		JobScheduleStep jsStep = iprogress.getCurrentStep();
		User user = iprogress.getUser();
		JobExecutionContext context = iprogress.getContext();
		Session session = iprogress.getSession();

		String scheduleId = jsStep.getObjectId();
		String userName = user.getUserName();

		JobSchedule xjs = new JobSchedule(scheduleId, userName, "", null);

		// Work on a clone of the requested schedule
		JobSchedule js = application.getJobSchedulerManager()
				.getClonedJobSchedule(xjs);
		// If no schedule is found, the step fails and the caller's progress is left unchanged.
		if (js == null) {
			return false;
		}

		// The nested run gets its own process record instead of reusing the caller's. Its current
		// step, step record and exception start null.
		ProcessRecord pr = new ProcessRecord(-1, null, null);

		JobScheduleProgress progress = new JobScheduleProgress();
		progress.setApplication(application);
		progress.setConnection(connection);
		progress.setProcessRecord(pr);
		progress.setJobSchedule(js);
		progress.setUser(user);
		progress.setSession(session);
		progress.setContext(context);
		Thread.sleep(1000); // Pause before running the nested schedule's steps
		new JobScheduleJob().executeSteps(progress);

		// Pass the nested schedule's progress back to the caller
		iprogress.setSchedProgress(progress.getSchedProgress());

		// Any other value, for example 50 after a partial run, returns false, but the copied value
		// stays on the caller's progress either way.
		if (progress.getSchedProgress() == 99) {
			return true;
		} else {
			return false;
		}

	}

	@Override
	public boolean isAdditionalParams() {
		return false;
	}

	@Override
	public JobScheduleItems getAvailableItems(Application application,
			DBConnection connection, String objectType, User user,
			boolean params) throws Exception {

		// No items are added here; only the object type and this class's name are set.
		JobScheduleItems items = new JobScheduleItems(objectType, false);
		items.setSchedulableClass(this.getClass().getName());

		return items;
	}

	@Override
	public void storeAdditionalParameters(Application application,
			DBConnection connection, JobScheduleStep jsStep,
			JobScheduleStepParams params) {
		// Nothing is stored, retrieved (null is returned) or removed, which matches
		// isAdditionalParams returning false.
		return;
	}

	@Override
	public JobScheduleStepParams retrieveAdditionalParameters(
			Application application, DBConnection connection,
			JobScheduleStep jsStep, Session session, boolean nolists) {
		return null;
	}

	@Override
	public void removeAdditionalParameters(Application application,
			DBConnection connection, JobScheduleStep jsStep) {
		return;
	}

}
