/*
 * Keeps an in-memory list of job schedules loaded from the core data source and mirrors each one
 * onto a Quartz scheduler that stores its data through a JDBC job store. Calls must come in order:
 * the constructor, then initialize to load the list, then start. start builds the scheduler,
 * refreshes next fire times and deletes Quartz jobs that are not in the list. stop, pause and
 * resume then move a status code between the listed constants. Saving a schedule writes it to the
 * data source, replaces it in the list and rebuilds its Quartz job, trigger and calendar. In
 * Quartz the schedule id is the job name, the user name is the group, and the calendar is named
 * "id-user".
 */
package com.zalvorio.Server.JobScheduler;

import com.zalvorio.ClientServer.Data.JobScheduler.JobSchedule;
import com.zalvorio.ClientServer.Data.JobScheduler.JobScheduleFrequency;
import com.zalvorio.ClientServer.Data.JobScheduler.JobScheduleItems;
import com.zalvorio.ClientServer.Data.JobScheduler.JobScheduleStep;
import com.zalvorio.ClientServer.Data.JobScheduler.JobScheduleStepParams;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Managers.Parameters;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.LogManager;

import org.quartz.CronTrigger;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SimpleTrigger;
import org.quartz.Trigger;
import org.quartz.TriggerUtils;
import org.quartz.impl.SchedulerRepository;
import org.quartz.impl.StdSchedulerFactory;
import org.quartz.impl.calendar.HolidayCalendar;
import org.quartz.impl.calendar.WeeklyCalendar;

public class JobSchedulerManager
{
	/**
	 * 1000 * 60 * 60 * 24 = 86,400,000 milliseconds, which fits in an int before it is widened to
	 * long.
	 */
	public static final long NO_MILLISECS_IN_DAY = 1000 * 60 * 60 * 24;
	
	/**
	 * Codes held in schedulerStatus; start, stop, pause, resume, pauseJob and resumeJob check it
	 * first, so a call made from the wrong state returns without doing anything.
	 */
	public static final int SCHEDULER_STATUS_NOT_INIT = 0;
	public static final int SCHEDULER_STATUS_INIT = 1;
	public static final int SCHEDULER_STATUS_STOPPED = 2;
	public static final int SCHEDULER_STATUS_STARTED = 3;
	public static final int SCHEDULER_STATUS_PAUSED = 4;
	
	private Application application;
	private Parameters.SchedulerParameters schedulerParams;
	private int schedulerStatus;
	/**
	 * Null until start calls createScheduler; the methods that touch Quartz either test it for
	 * null or rely on the status checks.
	 */
	private Scheduler scheduler;
	/**
	 * Searched with indexOf, so every lookup depends on JobSchedule.equals; syncSchedules probes
	 * it with a schedule built from only a job name and a group.
	 */
	private Vector<JobSchedule> jobSchedules = new Vector<JobSchedule>();

	/**
	 * Constructor
	 * 
	 * @param application
	 * 				Application that owns the scheduler
	 * @param schedulerParams
	 * 				Scheduler Parameters
	 */
	public JobSchedulerManager(Application application, Parameters.SchedulerParameters schedulerParams) {
		this.application = application;
		this.schedulerParams = schedulerParams;
		
		schedulerStatus = SCHEDULER_STATUS_NOT_INIT;
		scheduler = null;
	}
	
	/**
	 * Replaces the list with every schedule from the data source and commits the connection; start
	 * refuses to run until this has moved the status off NOT_INIT.
	 */
	public void initialize(DBConnection connection) throws Exception {
		jobSchedules = getJobSchedules(connection);
		connection.commit();
		
		schedulerStatus = SCHEDULER_STATUS_INIT;
	}
	
	/**
	 * Instance name, instance id and data source name are all the application key; jobs are stored
	 * through JobStoreTX in tables prefixed SCHED_ and reached through the configured JNDI data
	 * source.
	 */
	private void createScheduler() throws Exception {
		Level level = stopLogging();
		
		//Create Quartz Scheduler with supplied Properties
		StdSchedulerFactory schedFactory = new StdSchedulerFactory();
		Properties p = new Properties();
		String id = application.getApplicationKey();
		
		//Set some Scheduler Properties
		p.setProperty("org.quartz.scheduler.instanceName", id);
		p.setProperty("org.quartz.scheduler.instanceId", id);
		p.setProperty("org.quartz.scheduler.rmi.export", "false");
		p.setProperty("org.quartz.scheduler.rmi.proxy", "false");
		p.setProperty("org.quartz.scheduler.xaTransacted", "false");
		p.setProperty("org.quartz.threadPool.class", "org.quartz.simpl.SimpleThreadPool");
		p.setProperty("org.quartz.threadPool.threadCount", Integer.toString(schedulerParams.getNoThreads()));
		p.setProperty("org.quartz.threadPool.threadPriority", "5");
		// A trigger more than 60000 ms late counts as misfired.
		p.setProperty("org.quartz.jobStore.misfireThreshold", "60000");
		p.setProperty("org.quartz.jobStore.class",  "org.quartz.impl.jdbcjobstore.JobStoreTX");
		// A configured delegate class overrides the standard one; null or empty falls back to
		// StdJDBCDelegate.
		String delegate = application.getParameters().getJdbcSchedulerDelegate();
		if (delegate != null && delegate.length() > 0)
			p.setProperty("org.quartz.jobStore.driverDelegateClass", delegate);
		else
			p.setProperty("org.quartz.jobStore.driverDelegateClass", "org.quartz.impl.jdbcjobstore.StdJDBCDelegate");
		p.setProperty("org.quartz.jobStore.tablePrefix", "SCHED_");
		p.setProperty("org.quartz.jobStore.dataSource", id);
		p.setProperty("org.quartz.dataSource." + id + ".jndiURL", application.getParameters().getJdbcDatasource());
		// With useProperties on, Quartz keeps job data maps as string properties in the job store.
		p.setProperty("org.quartz.jobStore.useProperties", "true");
		
		schedFactory.initialize(p);
		// Dropping any scheduler registered under this name makes getScheduler build a new
		// instance from these properties instead of returning one already in the repository.
		SchedulerRepository.getInstance().remove(id);
		scheduler = schedFactory.getScheduler();
		// Quartz jobs read the owning application from the scheduler context under the key
		// "Application".
		scheduler.getContext().put("Application", application);
		
		// Restores the root log level that stopLogging saved, so Quartz start-up messages stay out
		// of the server log unless detail logging is on.
		resumeLogging(level);
	}
	
	/**
	 * Clears the date only after the null-scheduler check, so with no scheduler the old value
	 * stays; with a scheduler but no trigger the date ends up null.
	 */
	private void updateNextFireTime(JobSchedule js) {
		try {
			if (scheduler == null)
				return;
			js.setNextScheduledDate(null);
			Trigger trigger = scheduler.getTrigger(js.getScheduleId(), js.getUserName());
			if (trigger == null)
				return;
			js.setNextScheduledDate(trigger.getNextFireTime());
		}
		catch (Exception ex) {
			//Do Nothing. Next Scheduled time may not be known. This is not an issue
		}
	}
	
	/**
	 * start calls this right after creating the scheduler, so next fire times held in the
	 * persistent job store reach the in-memory list.
	 */
	private void updateNextFireTimes() {
		Enumeration e = jobSchedules.elements();
		while(e.hasMoreElements()) {
			JobSchedule js = (JobSchedule) e.nextElement();
			updateNextFireTime(js);
		}
	}
	
	/*
	 * Removes jobs from the Scheduler that are no longer in the loaded Schedules
	 */
	public void syncSchedules() throws Exception {
		if (scheduler == null)
			return;
		
		// Group names are user names and job names are schedule ids, matching how
		// createJobScheduleOnScheduler registers jobs; each unmatched job is deleted together with
		// its calendar.
		String users[] = scheduler.getJobGroupNames();
		for(int u = 0; u < users.length; u++) {
			String jobs[] = scheduler.getJobNames(users[u]);
			for(int j = 0; j < jobs.length; j++) {
				JobSchedule xjs = new JobSchedule(jobs[j], users[u], "", null);
				if (jobSchedules.indexOf(xjs) < 0) {
					deleteJobScheduleOnScheduler(xjs);
				}
			}
		}
	}
	
	public boolean start() throws Exception {
		
		// Only INIT and STOPPED pass. Each start builds a new scheduler instance, which is why a
		// stopped manager can be started again.
		if (schedulerStatus == SCHEDULER_STATUS_NOT_INIT || 
				schedulerStatus == SCHEDULER_STATUS_STARTED ||
				schedulerStatus == SCHEDULER_STATUS_PAUSED) {
			return false;
		}
		
		createScheduler();
		updateNextFireTimes();
		syncSchedules();
		// The root log level is raised around scheduler.start so Quartz's own messages are held
		// back.
		Level level = stopLogging();
		scheduler.start();
		resumeLogging(level);
		schedulerStatus = SCHEDULER_STATUS_STARTED;
		application.getServlet().log("FMW Job Scheduler Manager Started");
		
		return true;
	}
	
	public void stop() throws Exception {
		if (schedulerStatus != SCHEDULER_STATUS_STARTED &&
			schedulerStatus != SCHEDULER_STATUS_PAUSED)
			return;
		
		Level level = stopLogging();
		// The false argument means shutdown does not wait for running jobs to finish.
		scheduler.shutdown(false);
		resumeLogging(level);
		schedulerStatus = SCHEDULER_STATUS_STOPPED;
		application.getServlet().log("FMW Job Scheduler Manager Stopped");
	}

	/**
	 * Pause job scheduler
	 * 
	 * @throws Exception
	 */
	public void pause() throws Exception {
		// Only a running scheduler is paused; pauseAll pauses every trigger group at once.
		if (schedulerStatus != SCHEDULER_STATUS_STARTED)
			return;

		Level level = stopLogging();
		scheduler.pauseAll();
		resumeLogging(level);
		schedulerStatus = SCHEDULER_STATUS_PAUSED;
		application.getServlet().log("FMW Job Scheduler Paused");
	}

	/**
	 * Resume paused Jobs on the scheduler
	 * 
	 * @throws Exception
	 */
	public void resume() throws Exception {
		// Only a paused scheduler is resumed, which returns the status to STARTED.
		if (schedulerStatus != SCHEDULER_STATUS_PAUSED)
			return;

		Level level = stopLogging();
		scheduler.resumeAll();
		resumeLogging(level);
		schedulerStatus = SCHEDULER_STATUS_STARTED;
		application.getServlet().log("FMW Job Scheduler Resumed");
	}
	
	/**
	 * Pause an individual Job Schedule on the scheduler
	 * 
	 * @param js
	 *        JobSchedule to pause
	 * @throws Exception
	 */
	public void pauseJob(JobSchedule js) throws Exception {
		// Acts only when the scheduler is running and Quartz holds the job; otherwise the
		// suspended flag on js is left unchanged.
		if (schedulerStatus != SCHEDULER_STATUS_STARTED)
			return;
		if (!isJobScheduled(js))
			return;
		
		scheduler.pauseJob(js.getScheduleId(), js.getUserName());
		js.setSuspended(true);
	}
	
	/**
	 * Resume a paused JobSchedule on the scheduler
	 * 
	 * @param js
	 *        JobSchedule to resume
	 * @throws Exception
	 */
	public void resumeJob(JobSchedule js) throws Exception {
		// Same checks as pauseJob, so the flag is cleared only for a job that Quartz actually
		// holds.
		if (schedulerStatus != SCHEDULER_STATUS_STARTED)
			return;
		if (!isJobScheduled(js))
			return;
		
		scheduler.resumeJob(js.getScheduleId(), js.getUserName());
		js.setSuspended(false);
	}
	
	public int getState() {
		return schedulerStatus;
	}
	
	public Vector<JobScheduleItems> getSchedulableTypes(Application application, DBConnection connection, User user) throws Exception {
		// Passes straight through to the core data source; the application parameter hides the
		// field.
		return application.getCoreDataSource().getSchedulableTypes(application, connection, user);
	}
	
	public boolean updateJobSchedule(DBConnection connection, JobSchedule js) throws Exception {
		synchronized(this) {
				// Runs under the manager's lock. The old entry is removed by equality, the
				// schedule is saved, its steps' loaded parameters are cleared, and then its Quartz
				// job is rebuilt.
				int i = jobSchedules.indexOf(js);
				if (i >= 0)
					jobSchedules.removeElementAt(i);
				boolean ret1 = createJobScheduleDetails(connection, js);
				Iterator<JobScheduleStep> steps = js.getJobSteps().iterator();
				while(steps.hasNext()) {
					JobScheduleStep step = steps.next();
					// The listed copy keeps no loaded additional parameters; getJobSchedules loads
					// them into clones only when asked.
					step.setAdditionalParams(null);
					step.setAdditonalParamsLoaded(false);
				}
				jobSchedules.addElement(js);
				boolean ret2 = this.createJobScheduleOnScheduler(js);
				// createJobScheduleDetails returns true or throws, so a false result here comes
				// from the Quartz side, for example when the scheduler has not been created yet.
				if (!ret1 || !ret2)
					return false;
			return true;
		}
	}
	
	public void deleteJobSchedule(DBConnection connection, JobSchedule js) throws Exception {
			// The data source is updated first, then Quartz, then the list, so a failure in the
			// data source leaves both Quartz and the list unchanged.
			deleteJobScheduleDetails(connection, js);
			deleteJobScheduleOnScheduler(js);
			int i = jobSchedules.indexOf(js);
			if (i >= 0)
				jobSchedules.removeElementAt(i);
	}

	/**
	 * Delete job schedules owned by a specified user.
	 * @param connection The DBConnection to use
	 * @param user The specified user
	 * @throws Exception
	 */
	public void deleteJobSchedulesForUser(DBConnection connection, User user) throws Exception {
		// Iterates over a copy because deleteJobSchedule removes entries from jobSchedules;
		// removing them from the live Vector during iteration would throw
		// ConcurrentModificationException.
		Vector<JobSchedule> vjs = new Vector<JobSchedule>(jobSchedules);
		Iterator<JobSchedule> i = vjs.iterator();
		int k = 0;
		while(i.hasNext()) {
			JobSchedule js = i.next();
			if (js.getUserName().equals(user.getUserName()))
				deleteJobSchedule(connection, js);
			k++;
		}
	}

	public void deleteJobScheduleStepByTypeAndId(DBConnection connection, String objectType, String objectId) throws Exception {
		Vector<JobSchedule> vjs = jobSchedules;
		// Steps match when both the object type and the id are equal, ignoring case. Only
		// schedules that lost a step are saved again, and their Quartz triggers are left alone
		// because triggers are built from the frequency alone.
		for(JobSchedule jobSchedule : vjs) {
			boolean resave = false;
			// Matches are collected first and removed after the inner loop, because removing them
			// inside the for-each would break the iteration.
			List<JobScheduleStep> removes = new ArrayList<JobScheduleStep>();
			for(JobScheduleStep step : jobSchedule.getJobSteps()) {
				if (step.getObjectType().equalsIgnoreCase(objectType) && step.getObjectId().equalsIgnoreCase(objectId)) {
					removes.add(step);
					resave = true;
				}
			}
			if (resave) {
				jobSchedule.getJobSteps().removeAll(removes);
				createJobScheduleDetails(connection, jobSchedule);
			}
		}
	}
	/*
	 * Get cloned Schedules, optionally with additional parameters loaded
	 */
	public Vector<JobSchedule> getJobSchedules(DBConnection connection, Session session, boolean allSchedules,
		boolean loadAddParams) throws Exception {
		
		// The user filter compares exact user names. Each result comes from js.clone(), and
		// additional parameters are loaded into that clone rather than into the listed schedule.
		Vector<JobSchedule> v = new Vector<JobSchedule>();
		Enumeration e = jobSchedules.elements();
		while(e.hasMoreElements()) {
			JobSchedule js = (JobSchedule) e.nextElement();
			
			//If the User has not requested this schedule, don't add to list
			if (!allSchedules && !js.getUserName().equals(session.getUser().getUserName()))
				 continue;
			
			//Add a clone to the export Vector and
			//load additional parameters into it, if required
			JobSchedule cjs = js.clone();
			v.addElement(cjs);
			if (loadAddParams)
				loadAdditionalParams(application, connection, session, cjs);
		}
		
		return v;
	}
	
	/**
	 * Each step's class is created through its no-argument constructor and asked for its
	 * parameters. A step whose class fails to load or run is logged and skipped with its
	 * parameters unloaded, so one bad step does not stop the rest.
	 */
	private void loadAdditionalParams(Application application, DBConnection connection, Session session, JobSchedule js) throws Exception {
		Enumeration steps = js.getJobSteps().elements();
		while(steps.hasMoreElements()) {
			JobScheduleStep jss = (JobScheduleStep) steps.nextElement();
			try {
				Scheduleable sched = (Scheduleable) Class.forName(jss.getSchedulableClass()).newInstance();
				JobScheduleStepParams params = sched.retrieveAdditionalParameters(application, connection, jss, session, false);
				jss.setAdditionalParams(params);
				jss.setAdditonalParamsLoaded(true);
				// A schedulable that reports no additional parameters has its step marked to
				// disallow them, although the parameters just retrieved stay set on the step.
				if (!sched.isAdditionalParams())
					jss.setAllowAdditionalParams(false);
			}
			catch (Exception ex) {
				application.log("Tried to create an invalid Scheduleable(1) " + jss.getSchedulableClass());
				ex.printStackTrace();
			}
		}
	}
	
	/*
	 * Get Single Schedule - but Cloned
	 */
	public JobSchedule getClonedJobSchedule(JobSchedule js) throws Exception {
		int i = jobSchedules.indexOf(js);
		// Returns null when no equal schedule is listed.
		if (i < 0)
			return null;
		
		return jobSchedules.elementAt(i).clone();	
	}
	
	/*
	 * Get raw JobSchedule for Directly Scheduled Job
	 */
	public JobSchedule getJobSchedule(JobSchedule js) throws Exception {
		int i = jobSchedules.indexOf(js);
		// Unlike getClonedJobSchedule, this returns the caller's own object when nothing equal is
		// listed. A found schedule is the shared listed instance, not a copy.
		if (i < 0)
			return js;
		
		return jobSchedules.elementAt(i);	
	}
	
	/*
	 * Get Schedules as headers and cloned
	 */
	public Vector<JobSchedule> getJobScheduleHeaders(DBConnection connection, Session session, boolean allSchedules) throws Exception {
		// Uses the same user filter as getJobSchedules, but each entry comes from cloneHeader and
		// no parameters are loaded.
		Vector<JobSchedule> headers = new Vector<JobSchedule>();
		
		for(JobSchedule js : jobSchedules) {
			//If the User has not requested this, don't add to list
			if (!allSchedules && !js.getUserName().equals(session.getUser().getUserName()))
				 continue;
			
			headers.add(js.cloneHeader());
		}
		
		return headers;
	}
	
	/*
	 * Scheduler Stuff below this point
	 */
	private boolean createJobScheduleOnScheduler(JobSchedule js) throws Exception	{
		//Delete schedule from Scheduler if it exists
		deleteJobScheduleOnScheduler(js);
		// Any existing Quartz job is removed first. A schedule that is not set to submit
		// immediately therefore ends with no job and a null next date, and still counts as
		// success.
		if (js.getJobScheduleFrequency().isSubmitImmediately() == false) {
			js.setNextScheduledDate(null);
			return true;
		}
		// With no scheduler the method returns false, and updateJobSchedule passes that result on
		// to its caller.
		if (scheduler == null) {
			js.setNextScheduledDate(null);
			return false;
		}
				
		//Create Quartz Scheduler JobDetail Object
		JobDetail jd = new JobDetail(js.getScheduleId(), js.getUserName(), JobScheduleJob.class);
		jd.setDurability(true); //Jobs should remain on database if no more triggers
		jd.setVolatility(false); //Jobs should survive server restarts (unless ram storage)
		
		//Job Schedule details dependent on schedule type
		Date startDate, endDate;
		// A missing start date is set to now on the schedule's own frequency, so the listed object
		// changes as well.
		if (js.getJobScheduleFrequency().getStartDate() == null)
			js.getJobScheduleFrequency().setStartDate(new Date());
		startDate = new Date(js.getJobScheduleFrequency().getStartDate().getTime());
		if (js.getJobScheduleFrequency().isStartImmediately()) {
			startDate = new Date(new Date().getTime() + (5 * 1000)); //5 secs in future to allow processing
		}
		else {
			// A past start date is rolled forward by adjustStartDate according to the frequency
			// type.
			startDate = adjustStartDate(startDate, js.getJobScheduleFrequency().getJobFrequencyType());
		}
		if (js.getJobScheduleFrequency().getEndDate() != null) {
			// An end date at or before the start is moved to 5 s after it and written back to the
			// frequency; for example, a start of 10:00:00 with an end of 09:00 gives an end of
			// 10:00:05.
			if (js.getJobScheduleFrequency().getEndDate().compareTo(startDate) <= 0)
				js.getJobScheduleFrequency().setEndDate(new Date(startDate.getTime() + (5 * 1000))); //5 secs after start
		}
		endDate = js.getJobScheduleFrequency().getEndDate();
		if (endDate != null)
			endDate = new Date(endDate.getTime());
		// Cycling indefinitely overrides any end date with one in 2099; Calendar month 1 is
		// February, and the current time of day is kept.
		if (js.getJobScheduleFrequency().isCycleIndefinitely()) {
			Calendar cal = Calendar.getInstance();
			cal.set(2099, 1, 1);
			endDate = cal.getTime();
		}
		LastDayOfMonthCalendar lastDayOfMonthCalendar = null;
		
		Object o;
		switch (js.getJobScheduleFrequency().getJobFrequencyType()) {
			// A repeat count of 0 with an interval of 0 fires exactly once, at startDate.
			case JobScheduleFrequency.JOB_FREQUENCY_ONETIME: //Once
				o = new SimpleTrigger(js.getScheduleId(), js.getUserName(),
						startDate, null,
						0, 0);
				break;
			// The long multiply avoids int overflow: 90 seconds becomes 90000 ms between fires,
			// repeating until endDate.
			case JobScheduleFrequency.JOB_FREQUENCY_SECONDS: //Repeating
				//Repeating Job, set from startTime to endTime on diff of seconds
				//Convert seconds to milliseconds for Quartz
				o = new SimpleTrigger(js.getScheduleId(), js.getUserName(),
						startDate, endDate,
						SimpleTrigger.REPEAT_INDEFINITELY, js.getJobScheduleFrequency().getEveryXSeconds()*1000L);
				break;
			case JobScheduleFrequency.JOB_FREQUENCY_DAILY: //Daily
				o = makeDailyTrigger(js.getScheduleId(), js.getUserName(), startDate, endDate);
				break;
			case JobScheduleFrequency.JOB_FREQUENCY_WEEKLY: //Weekly
				o = makeWeeklyTrigger(js.getScheduleId(), js.getUserName(), startDate, endDate);
				break;
			// A start on the 15th at 09:30:42 gives a cron firing on the 15th of every month at
			// 09:30, with the trigger's start set to 09:30:00.
			case JobScheduleFrequency.JOB_FREQUENCY_MONTHLY: //Monthly
				//Need seconds to be ZERO
				Calendar cal = new GregorianCalendar();
				cal.setTime(startDate);
				int dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
				int hourOfDay = cal.get(Calendar.HOUR_OF_DAY);
				int minOfHour = cal.get(Calendar.MINUTE);
				cal.set(Calendar.SECOND, 0);
				CronTrigger ct = (CronTrigger) TriggerUtils.makeMonthlyTrigger(dayOfMonth, hourOfDay, minOfHour);
				ct.setName(js.getScheduleId());
				ct.setGroup(js.getUserName());
				ct.setStartTime(cal.getTime());
				ct.setEndTime(endDate);
				o = ct;
				break;
			// Fires daily and leaves the choice of day to LastDayOfMonthCalendar, which is built
			// from the offset and the exclusions and chained in below.
			case JobScheduleFrequency.JOB_FREQUENCY_LAST_DAY_OF_MONTH: //Relative to last day of month
				o = makeDailyTrigger(js.getScheduleId(), js.getUserName(), startDate, endDate);
				lastDayOfMonthCalendar = new LastDayOfMonthCalendar(
						js.getJobScheduleFrequency().getNoDaysRelativeToLastDayOfMonth(),
						js.getJobScheduleFrequency().getExcludedDaysOfWeek(),
						js.getJobScheduleFrequency().getExcludedDays());
				break;
			// Unknown frequency types fall back to a single fire, like the one-time case.
			default:
				o = new SimpleTrigger(js.getScheduleId(), js.getUserName(),
						startDate, null,
						0, 0);
				break;
		}
		
		//Misfire instruction 0 is Quartz's smart policy
		((Trigger)o).setMisfireInstruction(0);
		
		//Now deal with excluded days thru Calendar functions
		WeeklyCalendar wc = new WeeklyCalendar();

		// Quartz fires at a time only if every calendar in the chain includes it, so the last-day
		// calendar sits under the weekly and holiday exclusions.
		if (lastDayOfMonthCalendar != null)
			wc = new WeeklyCalendar(lastDayOfMonthCalendar);
		//Deal with excluded Days of Week
		for(int d = 1; d <= 7; d++) 
			wc.setDayExcluded(d, false);
		// WeeklyCalendar excludes Saturday and Sunday by default, so all seven days are cleared
		// first and then only the configured Calendar.DAY_OF_WEEK values from 1 to 7 are excluded.
		Enumeration e = js.getJobScheduleFrequency().getExcludedDaysOfWeek().elements();
		while(e.hasMoreElements())
			wc.setDayExcluded((Integer) e.nextElement(), true);
		// The holiday calendar wraps the weekly one, so specific excluded dates are added on top
		// of excluded weekdays.
		HolidayCalendar hc = new HolidayCalendar(wc);
		//Deal with excluded dates (HolidayCalendar)
		Enumeration edts = js.getJobScheduleFrequency().getExcludedDays().elements();
		while(edts.hasMoreElements()) {
			Date dt = (Date) edts.nextElement();
			hc.addExcludedDate(dt);
		}
		// The two true flags replace any calendar of the same name and update the triggers that
		// already use it.
		scheduler.addCalendar(js.getScheduleId() + "-" + js.getUserName(), hc, 
				true, true);
		((Trigger)o).setCalendarName(js.getScheduleId() + "-" + js.getUserName());
		
		// If the calendars and the end date leave no fire time, the job is not scheduled, the next
		// date is null, and the method still returns true.
		Date nextSchedDate = ((Trigger)o).computeFirstFireTime(hc);
		if (nextSchedDate != null) {
			//Add Schedule to Scheduler at the specified Time Periods
			scheduler.scheduleJob(jd, (Trigger)o);
			js.setNextScheduledDate(nextSchedDate);
		}
		else
			js.setNextScheduledDate(null);
		
		return true;
	}

	//Adjust a Start Date
	private Date adjustStartDate(Date startDate, int frequency) {
		//If Start Date is in future, then just return it
		if (startDate.compareTo(new Date(new Date().getTime() + (5 * 1000))) >= 0)
			return startDate;
		
		// A start date that is already at least 5 s ahead is returned unchanged. Otherwise it is
		// stepped forward in whole days, weeks or months, keeping its time of day, until it is at
		// least 5 s ahead. For example, a daily 08:00 start from three days ago becomes the next
		// 08:00. Monthly steps from the 31st clamp to a shorter month's last day and continue from
		// that day. Any other type gets now plus 10 s.
		Calendar cal = new GregorianCalendar(application.getLocaleManager().getDefaultServerLocale());
		cal.setTime(startDate);
		switch (frequency) {
			case JobScheduleFrequency.JOB_FREQUENCY_DAILY: //Daily
				do {
					cal.add(Calendar.DATE, 1);
					startDate = cal.getTime();
				} while (startDate.compareTo(new Date(new Date().getTime() + (5 * 1000))) < 0) ;
				break;
			case JobScheduleFrequency.JOB_FREQUENCY_WEEKLY: //Weekly
				do {
					cal.add(Calendar.DATE, 7);
					startDate = cal.getTime();
				} while (startDate.compareTo(new Date(new Date().getTime() + (5 * 1000))) < 0) ;
				break;
			case JobScheduleFrequency.JOB_FREQUENCY_MONTHLY: //Monthly
				do {
					cal.add(Calendar.MONTH, 1);
					startDate = cal.getTime();
				} while (startDate.compareTo(new Date(new Date().getTime() + (5 * 1000))) < 0) ;
				break;
			default:
				//Default is 10 secs past present time
				return new Date(new Date().getTime() + (10 * 1000));
		}
		return startDate;
	}
	
	private Trigger makeDailyTrigger(String scheduleId, String userName, Date startDate, Date endDate) {
		// Fires every day at the start's hour and minute. The seconds are cleared but the
		// milliseconds are not. endDate is compared directly, so it must not be null. The end is
		// at least 2 minutes after the trigger start: a start of 08:00:30 with an end of 08:01
		// gives 08:00:00 to 08:02:00.
		Calendar cal = new GregorianCalendar();
		cal.setTime(startDate);
		int hourOfDay = cal.get(Calendar.HOUR_OF_DAY);
		int minOfHour = cal.get(Calendar.MINUTE);
		cal.set(Calendar.SECOND, 0);
		CronTrigger ct = (CronTrigger) TriggerUtils.makeDailyTrigger(hourOfDay, minOfHour);
		ct.setName(scheduleId);
		ct.setGroup(userName);
		ct.setStartTime(cal.getTime());
		//Change to Daily Startup at XX:XX. End Time - If End Time is less than
		//2 minutes after start, then make end time 2 minutes after REAL start
		cal.add(Calendar.MINUTE, 2);
		Date triggerDate = cal.getTime();
		if (endDate.compareTo(triggerDate) < 0)
			ct.setEndTime(triggerDate);
		else
			ct.setEndTime(endDate);
		
		return ct;
	}
	
	//make a Weekly Trigger at specific time
	private Trigger makeWeeklyTrigger(String scheduleId, String userName, Date startDate, Date endDate) {
		// Works like makeDailyTrigger, except that the cron also fixes the day of the week taken
		// from startDate, so a start on a Tuesday fires every Tuesday at that hour and minute.
		Calendar cal = new GregorianCalendar();
		cal.setTime(startDate);
		int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
		int hourOfDay = cal.get(Calendar.HOUR_OF_DAY);
		int minOfHour = cal.get(Calendar.MINUTE);
		cal.set(Calendar.SECOND, 0);
		CronTrigger ct = (CronTrigger) TriggerUtils.makeWeeklyTrigger(dayOfWeek, hourOfDay, minOfHour);
		ct.setName(scheduleId);
		ct.setGroup(userName);
		ct.setStartTime(cal.getTime());
		//Change to Weekly Startup at XX:XX. End Time - If End Time is less than
		//2 minutes after start, then make end time 2 minutes after REAL start
		cal.add(Calendar.MINUTE, 2);
		Date triggerDate = cal.getTime();
		if (endDate.compareTo(triggerDate) < 0)
			ct.setEndTime(triggerDate);
		else
			ct.setEndTime(endDate);
		
		return ct;
	}
	
	public boolean createJobScheduleDetails(DBConnection connection, JobSchedule js) throws Exception {
		// Returns true or throws; it never returns false.
		application.getCoreDataSource().updateJobSchedule(application, connection, js);
		return true;
	}
	
	private boolean deleteJobScheduleOnScheduler(JobSchedule js) throws Exception {
		// Returns true whether or not a job existed. The calendar is deleted after the job, and
		// any error from that delete is ignored.
		if (!isJobScheduled(js)) {
			return true;
		}
		
		scheduler.deleteJob(js.getScheduleId(), js.getUserName());
		
		//If Calendar name exists for job, delete it
		String calName = js.getScheduleId() + "-" + js.getUserName();
		try {
			scheduler.deleteCalendar(calName);
		}
		catch (Exception ex) {}
		
		return true;
	}

	public boolean executeScheduleDirectly(JobSchedule jsx, DBConnection connection, Session session) throws Exception {
		// Runs the schedule synchronously on the calling thread with the caller's connection and
		// session, outside Quartz. It is registered as a running monitorable first, and an
		// execution failure returns false instead of propagating.
		JobSchedule js = getJobSchedule(jsx);

		JobScheduleProgress progress = new JobScheduleProgress();
		progress.setConnection(connection);
		progress.setJobSchedule(js);
		progress.setApplication(application);
		progress.setUser(session.getUser());
		progress.setSession(session);

		application.getSessionManager().addRunningMonitorable(session, js);
		try {
			new JobScheduleJob().executeSchedule(progress);
		}
		catch (Exception ex) {
			return false;
		}
		return true;
	}

	private boolean deleteJobScheduleDetails(DBConnection connection, JobSchedule jobSchedule) throws Exception {
		application.getCoreDataSource().deleteJobSchedule(application, connection, jobSchedule);
		return true;
	}
	
	private Vector getJobSchedules(DBConnection connection) throws Exception {
		return application.getCoreDataSource().getAllJobSchedules(application, connection);
	}
	
	private Vector getJobSchedules(DBConnection connection, String userName) throws Exception {
		// The user name is upper-cased before the lookup, so its case does not affect matching.
		return application.getCoreDataSource().getJobSchedules(application, connection, userName.toUpperCase());
	}
	
	private boolean isJobScheduleExisting(DBConnection connection, JobSchedule js) throws Exception {
		boolean ret = application.getCoreDataSource().isJobScheduleExisting(application, connection, js);
		return ret;
	}
	
	private boolean isJobScheduled(JobSchedule js) throws Exception {
		// Any SchedulerException is treated as not scheduled.
		try {
			if (scheduler == null)
				return false;
			if (null == scheduler.getJobDetail(js.getScheduleId(), js.getUserName())) {
				return false;
			}
			return true;
		}
		catch (SchedulerException ex) {
			return false;
		}
	}
	
	//Stop Scheduler Entries being written out to Server Log - if required
	private Level stopLogging() throws Exception {
		// Returns the previous root level after raising the root logger to SEVERE. It returns null
		// when detail logging is on or the change is refused, and resumeLogging turns that null
		// into INFO.
		if (schedulerParams.isDetailLogging())
			return null;
		try {
			LogManager lm = LogManager.getLogManager();
			Level lvl = lm.getLogger("").getLevel();
			// A root logger with no explicit level is saved as INFO.
			if (lvl == null)
				lvl = java.util.logging.Level.INFO;
			lm.getLogger("").setLevel(Level.SEVERE);
			return lvl;
		}
		catch (java.lang.SecurityException ex) {
			return null;
		}
	}
	
	private void resumeLogging(Level lvl) throws Exception {
		// A null level restores INFO, whatever the level was before stopLogging.
		if (lvl == null)
			lvl = java.util.logging.Level.INFO;
		LogManager lm = LogManager.getLogManager();
		lm.getLogger("").setLevel(lvl);
	}
}
