/*
 * Runs one scheduled job for Quartz. It finds the Application in the scheduler context, the user
 * named by the job's group, a new database connection with a scheduler session, and the
 * JobSchedule that matches the job's name and group. Each step of that schedule is then run by
 * loading its Scheduleable class by name, with a commit after each step and a rollback when a step
 * throws. A JobScheduleProgress object carries the shared state through every method: the
 * references found so far and a stage number. Every run ends by updating the process records,
 * storing the schedule's run details and sending e-mail notifications.
 */
package com.zalvorio.Server.JobScheduler;

import com.zalvorio.ClientServer.Data.JobScheduler.JobSchedule;
import com.zalvorio.ClientServer.Data.JobScheduler.JobScheduleNotification;
import com.zalvorio.ClientServer.Data.JobScheduler.JobScheduleStep;
import com.zalvorio.ClientServer.Data.ProcessMonitor.ProcessRecord;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Managers.LocaleManager;
import com.zalvorio.Server.Managers.ProcessMonitor;
import com.zalvorio.Server.Utilities.Mail.SendMail;
import com.zalvorio.Server.Utilities.Mail.SimpleMailMessage;

import java.util.Date;
import java.util.Enumeration;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.StatefulJob;

/**
 * As a StatefulJob, it is never run by Quartz twice at the same time for the same job detail.
 */
public class JobScheduleJob implements StatefulJob {
	/**
	 * Stage values rise as setup advances, so execute can test how far it got with >=; 97 to 99
	 * are end states, and any stage other than SCHEDULE_COMPLETED is reported as a failure.
	 */
	public static final int SCHEDULE_NOT_STARTED = 0;
	public static final int SCHEDULE_APP_REF_RETRIEVED = 1;
	public static final int SCHEDULE_USER_REF_RETRIEVED = 2;
	public static final int SCHEDULE_CONNECTION_CREATED = 3;
	public static final int SCHEDULE_DETAILS_LOCATED = 4;
	public static final int SCHEDULE_COMPLETED_WITH_STEPS_FAILURE = 97;
	public static final int SCHEDULE_ABORTED = 98;
	public static final int SCHEDULE_COMPLETED = 99;

	/**
	 * Thrown inside execute to stop setup with a message; the catch block there handles it like
	 * any other exception.
	 */
	public static class ScheduleFailedException extends Exception {
		public ScheduleFailedException(String message) {
			super(message);
		}
	}

	public void execute(JobExecutionContext context) throws JobExecutionException {
		JobScheduleProgress progress = new JobScheduleProgress();
		progress.setContext(context);
		DBConnection connection = null;
		Application application = null;
		
		try {
			// find the application
			application = (Application) context.getScheduler().getContext().get(
					"Application");
			if (application == null) {
				throw new ScheduleFailedException(
						"Scheduler - Application reference not found");
			}
			progress.setApplication(application);
			progress.setSchedProgress(SCHEDULE_APP_REF_RETRIEVED);

			// find the user
			User user = new User(context.getJobDetail().getGroup(), "");
			int i = application.getUserList().indexOf(user);
			if (i < 0) {
				application.log("Scheduler - User reference not found");
				application.log("Scheduler "
						+ context.getScheduler().getSchedulerName());
				throw new ScheduleFailedException(
						"Scheduler - User reference not found");
			}
			user = application.getUserList().elementAt(i);
			progress.setUser(user);
			progress.setSchedProgress(SCHEDULE_USER_REF_RETRIEVED);

			// retrieve a new connection
			connection = application.createConnection();

			if (connection == null) {
				application.log("Scheduler - Connection not created");
				application.log("Scheduler "
						+ context.getScheduler().getSchedulerName());
				throw new ScheduleFailedException(
						"Scheduler - Connection not created");
			}
			progress.setConnection(connection);
			
			//
			// create a separate session to run this schedule in 
			//

			Session session = application.getSessionManager().createSessionForScheduler(application, connection, user);
			progress.setSession(session);
			connection.setSessionInfo(session);
			// This stage is set only after the session exists, and the failure path closes the
			// connection only from this stage on.
			progress.setSchedProgress(SCHEDULE_CONNECTION_CREATED);

			// retrieve the job schedule						
			JobSchedule js = null;
			JobSchedule xjs = null;
			// The lookup by job name and group is done while holding the manager's lock.
			synchronized(application.getJobSchedulerManager()) {
				xjs = new JobSchedule(context.getJobDetail().getName(), 
						context.getJobDetail().getGroup(),
						"",
						null);
				js = application.getJobSchedulerManager().getJobSchedule(xjs);
			}
			if (js == null) {
				// The probe is kept as the schedule so the failure report has a schedule object,
				// and the session is released and cleared here so the catch block passes null
				// rather than the same session again.
				progress.setJobSchedule(xjs);
				application.log("Scheduler - Job schedule details not found");
				application.log("Scheduler " + context.getScheduler().getSchedulerName());
				application.getSessionManager().releaseSession(progress.getSession());
				progress.setSession(null);
				throw new ScheduleFailedException("Scheduler - Job schedule details not found");
			} else {
				progress.setJobSchedule(js);
			}
			progress.setSchedProgress(SCHEDULE_DETAILS_LOCATED);
			// On success the end-of-run report is made inside executeSchedule; after that the
			// session is released and the work is committed before the connection closes.
			executeSchedule(progress);
			application.getSessionManager().releaseSession(progress.getSession());
			connection.commitAndClose();
			
		} catch (Exception ex) {
			if (application != null) {
				application.log("Schedule Failed");
				application.log(ex);
			}
			progress.setException(ex);
			// Runs for any setup or run failure. reportEndOfSchedule and eMailNotifications catch
			// their own errors and skip a missing application or schedule, so a failure before a
			// process record or schedule existed does not throw out of here.
			reportEndOfSchedule(progress);
			if (application != null) {
				application.getSessionManager().releaseSession(progress.getSession());
			}
			if (    (progress.getSchedProgress() >= SCHEDULE_CONNECTION_CREATED) 
				 && (connection != null)) {
				connection.close();
			}
		}
	}

	public void executeSchedule (JobScheduleProgress progress) throws Exception {
		// create and register a new process record for the job
		ProcessMonitor pm = progress.getApplication().getProcessMonitor();
		ProcessRecord processRecord = pm.createProcessRecord(
				progress.getSession(), 
				progress.getJobSchedule());
		progress.setProcessRecord(processRecord);

		// The schedule is marked as started and not yet successful, with no finish date;
		// reportEndOfSchedule sets the finish date and the outcome later.
		progress.getJobSchedule().setLastStartDate(new Date());
		progress.getJobSchedule().setLastRunSuccessful(false);
		progress.getJobSchedule().setLastFinishDate(null);

		Thread.sleep(1000);
		executeSteps(progress);
		reportEndOfSchedule (progress);
	}
	
	public void executeSteps(JobScheduleProgress progress) throws Exception {
		ProcessMonitor pm = progress.getApplication().getProcessMonitor();
		
		// run each step
		Enumeration e = progress.getJobSchedule().getJobSteps().elements();
		while (e.hasMoreElements()) {
			JobScheduleStep jss = (JobScheduleStep) e.nextElement();
			progress.setCurrentStep(jss);
			progress.setStepProcessRecord(pm.createProcessRecord(
					progress.getSession(), 
					jss));
			try {
				executeStep (progress, jss); 	// run this step
				// executeStep sets this stage when a step returns false and is marked
				// stop-on-failure.
				if (progress.getSchedProgress() == SCHEDULE_ABORTED)
					break;
			} catch (Exception ex) {
				progress.setException(ex);								
				// clear out whatever this step was trying to do
				progress.getConnection().rollback();	
				progress.getStepProcessRecord().updateMessage(ProcessRecord.STATUS_COMPLETED_FAILED);
				progress.setSchedProgress(SCHEDULE_COMPLETED_WITH_STEPS_FAILURE);
				if (jss.stopOnFailure()) {
					progress.setSchedProgress(SCHEDULE_ABORTED);
					break;
				}
			} // keep going
		}
		// A failure stage set by an earlier step stays, since successful steps never reset it; a
		// schedule with no steps ends as SCHEDULE_COMPLETED.
		if (    (progress.getSchedProgress() != SCHEDULE_ABORTED)
				 && (progress.getSchedProgress() != SCHEDULE_COMPLETED_WITH_STEPS_FAILURE)) {
			progress.setSchedProgress(SCHEDULE_COMPLETED);
		}	
	}
	
	private void executeStep (JobScheduleProgress progress, JobScheduleStep jss) throws Exception {
		jss.setLastStart(new java.util.Date());
		jss.setLastFinish(null);
		jss.setWasLastRunSuccessful(false);
		// create an instance of the schedulable object
		Scheduleable schedulable = (Scheduleable) Class.forName(
				jss.getSchedulableClass()).newInstance();
		// run the schedulable object
		boolean ret = false;
		ret = schedulable.execute(progress);
		// The step's work is committed before its status is recorded, so a failure while updating
		// the record does not undo the step.
		progress.getConnection().commit();
		ProcessRecord spr = progress.getStepProcessRecord();
		if (!ret) {
			// A false result counts as canceled when a cancel was requested or already recorded on
			// the step's process record, and as failed otherwise; both set the steps-failure
			// stage.
			if (spr.getStatus() == ProcessRecord.STATUS_CANCELED || 
					spr.getStatus() == ProcessRecord.STATUS_CANCEL_REQUESTED) {
				spr.updateMessage(ProcessRecord.STATUS_CANCELED);
			} else 
				spr.updateMessage(ProcessRecord.STATUS_COMPLETED_FAILED);
			progress.setSchedProgress(SCHEDULE_COMPLETED_WITH_STEPS_FAILURE);
			if (jss.stopOnFailure())
				progress.setSchedProgress(SCHEDULE_ABORTED);
		} else {
			spr.updateMessage(ProcessRecord.STATUS_COMPLETED_SUCCESS);
		}
		
		spr.setCanCancel(false);
		progress.getApplication().getProcessMonitor().updateProcessRecord(spr, true);
		progress.getConnection().commit();

		// If execute throws, these lines are not reached and the step keeps a null finish time and
		// an unsuccessful flag.
		jss.setLastFinish(new java.util.Date());
		jss.setWasLastRunSuccessful(ret);
	}
	
	private void reportEndOfSchedule (JobScheduleProgress progress) {
		try {
			// The codes 2 and 3 passed to the schedule's process record separate
			// SCHEDULE_COMPLETED from every other stage.
			int status = 2;
			if (progress.getSchedProgress() != SCHEDULE_COMPLETED) {
				status = 3;
				logFailure(progress.getApplication(), progress.getJobSchedule(), progress.getException());
			}

			progress.getProcessRecord().updateMessage(status);
			progress.getProcessRecord().setCanCancel(false);
			progress.getApplication().getProcessMonitor().updateProcessRecord(progress.getProcessRecord(), true);
			
		} catch (Exception ex) { };		// not much we can do at this point
		// This is a separate try block so that a failure while updating the process record still
		// lets the run details be saved.
		try {
			if (progress.getJobSchedule() != null) {
				progress.getJobSchedule().setLastFinishDate(new Date());
				progress.getJobSchedule().setLastRunSuccessful(progress.getSchedProgress() == SCHEDULE_COMPLETED);
				if (progress.getContext() != null)
					progress.getJobSchedule().setNextScheduledDate(progress.getContext().getNextFireTime());
				if (progress.getConnection() != null) {
					progress.getApplication().getJobSchedulerManager().createJobScheduleDetails(progress.getConnection(), progress.getJobSchedule());
				}

				// clear out the lazy load data
				Enumeration anAddParams = progress.getJobSchedule().getJobSteps().elements();
				while (anAddParams.hasMoreElements()) {
					JobScheduleStep jss = (JobScheduleStep) anAddParams.nextElement();
					jss.setAdditionalParams(null);
					jss.setAdditonalParamsLoaded(false);
				}
				
				progress.getConnection().commit();
			}
		} catch (Exception ex) { };		// not much we can do at this point
		
		// Later checks override earlier ones, so any stage other than 97, 98 or 99 keeps the
		// default "Schedule failed"; the second line is the current time.
		String [] msg = new String [2];
		msg[0] = "Schedule failed";
		if (progress.getSchedProgress() == SCHEDULE_COMPLETED)
			msg[0] = "Schedule successful";
		if (progress.getSchedProgress() == SCHEDULE_COMPLETED_WITH_STEPS_FAILURE)
			msg[0] = "Schedule completed with some steps failing";
		if (progress.getSchedProgress() == SCHEDULE_ABORTED)
			msg[0] = "Schedule aborted";
		msg[1] = (new Date()).toString();
		boolean onSuccess = true;
		if (progress.getSchedProgress() != SCHEDULE_COMPLETED)
			onSuccess = false;
		// The step argument is null here, so the step line is left out of the e-mail body.
		eMailNotifications(progress.getApplication(), 
				progress.getJobSchedule(), 
				progress.getUser(), 
				null,
				onSuccess, 
				msg, 
				progress.getException());
	}

	private void logFailure(Application application, JobSchedule js, Exception ex) {
		application.log("Schedule Failed " + js.getScheduleId());
		if (ex != null) {
			application.log(ex);
		}
	}
	
	private void eMailNotifications (Application application, 
									 JobSchedule js, 
									 User user, 
									 JobScheduleStep jss, 
									 boolean success,
									 String [] message,
									 Exception ex) {
		// Nothing is sent when the application or the schedule is missing, or when the schedule
		// has no notifications.
		if ((application == null) || (js == null))
			return;
		if (js.getNotifications().isEmpty())
			return;
		try {
			LocaleManager lm = application.getLocaleManager();
			SimpleMailMessage smm = new SimpleMailMessage();
			StringBuilder msg = new StringBuilder();
			
			for (int i = 0; i < message.length; i++) {
				msg.append(lm.getLocaleString(message[i], lm.getDefaultServerLocale()));
				msg.append("\n");
			}
			// The body holds the localized message lines, the schedule id with its user name, the
			// step if one is given, and the exception message if there is one.
			msg.append(lm.getLocaleString("Schedule : ", lm.getDefaultServerLocale()));
			msg.append(js.getScheduleId()).append(" (").append(js.getUserName()).append(")");
			msg.append("\n");
			if (jss != null) {
				msg.append(lm.getLocaleString("Step : ", lm.getDefaultServerLocale()));
				msg.append(jss.getObjectType()).append(" ").append(jss.getObjectId());
				msg.append("\n");
			}
			if (ex != null)
				msg.append(ex.getMessage());
			smm.setContent(msg.toString());

			// The sender is the user's trimmed e-mail when it is not blank; otherwise it is the
			// configured default address.
			if (    (user != null) 
					 && (user.getUserEMail() != null)
					 && (user.getUserEMail().trim().length() > 0)) {
				smm.setFromAddress(user.getUserEMail().trim());
			} else {
				smm.setFromAddress(application.getParameters().getMailParameters().getFromAddress());				
			}
			smm.setSubject(lm.getLocaleString("FMW Scheduler Message (Success)", lm.getDefaultServerLocale()));
			if (!success)
				smm.setSubject(lm.getLocaleString("FMW Scheduler Message (Failure)", lm.getDefaultServerLocale()));
			smm.setMailSession(application.getParameters().getMailParameters().getMailSession());

			Enumeration e = js.getNotifications().elements();
			
			while (e.hasMoreElements()) {
				JobScheduleNotification nt = (JobScheduleNotification) e.nextElement();
				
				// skip if we don't have the e-mail address
				if (nt.getEmailAddress().trim().length() == 0)
					continue;
					
				// A notification with its own text gets a separate copy of the shared mail with
				// that text appended; both kinds are sent only when their on-success or on-failure
				// flag matches the outcome.
				if ((nt.getMessage() != null) && (nt.getMessage().trim().length() > 0)) {
					// need to send this one separately since it has custom message
					SimpleMailMessage smmp = new SimpleMailMessage();
					smmp.setContent(new String(smm.getContent()) + "\n\n" + nt.getMessage().trim());
					smmp.setFromAddress(new String(smm.getFromAddress()));
					smmp.setSubject(new String (smm.getSubject()));
					smmp.setMailSession(new String (smm.getMailSession()));						
					smmp.setToAddress(nt.getEmailAddress());
					
					// send immediately
					if (success && nt.isOnSuccess())
						SendMail.sendSimple(application, smmp);
					
					// send immediately
					if (!success && nt.isOnFailure())
						SendMail.sendSimple(application, smmp);					
				} else {
					// just add this one to the shared message
					if (success && nt.isOnSuccess())
						smm.addToAddress(nt.getEmailAddress());
					// Recipients without custom text share one mail, which is sent only if at
					// least one address was added.
					if (!success && nt.isOnFailure())
						smm.addToAddress(nt.getEmailAddress());
				}				
			}
			// send standard message on its own if required
			if (smm.getToAddresses().size() == 0)
				return;
			// send immediately
			SendMail.sendSimple(application, smm);
		} catch (Exception ex1) {
			// Mail errors are logged and not rethrown, so they cannot change the outcome already
			// recorded for the job.
			application.log("Error on e-mail " + ex1.getMessage());
			ex1.printStackTrace();
		}
	}	
}
