/*
 * Carries the state of one schedule run between the job runner and each schedulable step: the
 * Quartz context, the schedule and its current step, connection, user, session, process records,
 * any exception and a progress number. Fields start null and schedProgress starts at 0, and no
 * setter checks its input. Callers must therefore fill in whatever a step reads before calling it;
 * JobScheduleJobSchedulable, for instance, reads the current step, user and application without
 * null checks. A nested run gets its own instance, and its progress is copied back to the outer
 * one.
 */
package com.zalvorio.Server.JobScheduler;

import com.zalvorio.ClientServer.Data.JobScheduler.JobSchedule;
import com.zalvorio.ClientServer.Data.JobScheduler.JobScheduleStep;
import com.zalvorio.ClientServer.Data.ProcessMonitor.ProcessRecord;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;

import org.quartz.JobExecutionContext;

public class JobScheduleProgress {

	/**
	 * JobScheduleJobSchedulable compares this with 99 to decide whether a nested schedule
	 * succeeded. Because it starts at 0, a schedule whose steps never set it is never counted as a
	 * success.
	 */
	private int schedProgress = 0;
	private JobExecutionContext context = null;
	private JobSchedule jobSchedule = null;
	/**
	 * A schedulable's execute reads this to get its object id, so it must be set before that call.
	 */
	private JobScheduleStep currentStep = null;
	private Exception exception = null;
	private Application application = null;
	private User user = null;
	private Session session = null;
	private DBConnection connection = null;
	private ProcessRecord processRecord = null;
	private ProcessRecord stepProcessRecord = null;

	public int getSchedProgress() {
		return schedProgress;
	}

	public void setSchedProgress(int schedProgress) {
		this.schedProgress = schedProgress;
	}

	public JobExecutionContext getContext() {
		return context;
	}

	public void setContext(JobExecutionContext context) {
		this.context = context;
	}

	public JobSchedule getJobSchedule() {
		return jobSchedule;
	}

	public void setJobSchedule(JobSchedule jobSchedule) {
		this.jobSchedule = jobSchedule;
	}

	public Exception getException() {
		return exception;
	}

	public void setException(Exception exception) {
		this.exception = exception;
	}

	public Application getApplication() {
		return application;
	}

	public void setApplication(Application application) {
		this.application = application;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public DBConnection getConnection() {
		return connection;
	}

	public void setConnection(DBConnection connection) {
		this.connection = connection;
	}

	public ProcessRecord getProcessRecord() {
		return processRecord;
	}

	public void setProcessRecord(ProcessRecord processRecord) {
		this.processRecord = processRecord;
	}

	public ProcessRecord getStepProcessRecord() {
		return stepProcessRecord;
	}

	public void setStepProcessRecord(ProcessRecord stepProcessRecord) {
		this.stepProcessRecord = stepProcessRecord;
	}

	public JobScheduleStep getCurrentStep() {
		return currentStep;
	}

	public void setCurrentStep(JobScheduleStep currentStep) {
		this.currentStep = currentStep;
	}

	public Session getSession() {
		return session;
	}

	public void setSession(Session session) {
		this.session = session;
	}

}
