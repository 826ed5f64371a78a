/*
 * Loads and saves job schedules and their parts through named database statements, and stores the
 * extra report settings that a schedule step may carry. Reading builds each schedule from the
 * details query, then attaches steps, excluded weekdays, excluded dates and e-mail notifications
 * from further queries, matching each row to a schedule by id and user. Saving deletes the
 * schedule and rewrites every part, numbering each part from 1. Each step names a Scheduleable
 * class that is created by reflection to report, store or remove its additional parameters; a
 * class that cannot be created is logged and skipped rather than failing the whole call.
 */
package com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents;

import com.zalvorio.ClientServer.Data.JobScheduler.JobSchedule;
import com.zalvorio.ClientServer.Data.JobScheduler.JobScheduleFrequency;
import com.zalvorio.ClientServer.Data.JobScheduler.JobScheduleItems;
import com.zalvorio.ClientServer.Data.JobScheduler.JobScheduleNotification;
import com.zalvorio.ClientServer.Data.JobScheduler.JobScheduleStep;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn;
import com.zalvorio.ClientServer.Data.Reporting.Report;
import com.zalvorio.ClientServer.Data.Reporting.Views.ReportScheduleOverrides;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBResults;
import com.zalvorio.Server.Database.DBRow;
import com.zalvorio.Server.Database.DBStatement;
import com.zalvorio.Server.JobScheduler.Scheduleable;

import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

public class JobSchedulerMethods
{
	/**
	 * Returns every schedule, or only those of userName when it is non-blank; in that case each of
	 * the five queries uses its _BY_USER variant with userName as its only parameter. The details
	 * query must run first because the later queries only attach rows to schedules it produced. An
	 * empty vector is returned when the details query yields no result set.
	 */
	static public Vector<JobSchedule> getJobSchedules(Application application, DBConnection connection, String userName) throws Exception
	{
		Vector<JobSchedule> v = new Vector<JobSchedule>();
		
		DBStatement stmt;
		
		if (userName != null && userName.trim().length() > 0)
		{
			stmt = connection.createStatement(0, "SCHED_GET_DETAILS_BY_USER");
			stmt.addParameter(userName);			
		}
		else
		{
			stmt = connection.createStatement(0, "SCHED_GET_DETAILS");			
		}
		
		DBResults r = stmt.execute();

		if (r.getNoResultSets() == 0)
		{
			return v;
		}

		while (r.getResultSet(0).hasMoreRows())
		{
			DBRow row = r.getResultSet(0).getNextRow();

			JobScheduleFrequency jsf = new JobScheduleFrequency();
			// Field order of a details row: 0 to 2 build the schedule, 3 to 7 hold run state, 8 is
			// the submit-immediately flag and 9 to 15 hold the frequency; Y/N text columns become
			// booleans through YNToBoolean.
			JobSchedule js = new JobSchedule(row.getField(0).getSData(), row.getField(1).getSData(), row.getField(2).getSData(), jsf);
			
			v.addElement(js);                                                                                                                          
   			js.setLastStartDate(row.getField(3).getTsData());
			js.setLastFinishDate(row.getField(4).getTsData());
			js.setNextScheduledDate(row.getField(5).getTsData());
   			js.setLastRunSuccessful(CommonUtilities.YNToBoolean(row.getField(6).getSData()));
			js.setCurrentStatus(row.getField(7).getIData());

			// jsf was handed to the constructor before being filled, so these setters only reach
			// the schedule if it keeps that same instance.
			jsf.setJobFrequencyType(row.getField(9).getIData());
			jsf.setEveryXSeconds(row.getField(10).getIData());
			jsf.setStartImmediately(CommonUtilities.YNToBoolean(row.getField(11).getSData()));
			jsf.setStartDate(row.getField(12).getTsData());
			jsf.setCycleIndefinitely(CommonUtilities.YNToBoolean(row.getField(13).getSData()));
			jsf.setEndDate(row.getField(14).getTsData());
			jsf.setNoDaysRelativeToLastDayOfMonth(row.getField(15).getIData());
   			jsf.setSubmitImmediately(CommonUtilities.YNToBoolean(row.getField(8).getSData()));			
		}
		
		if (userName != null && userName.trim().length() > 0)
		{
			stmt = connection.createStatement(0, "SCHED_GET_STEPS_BY_USER");
			stmt.addParameter(userName);			
		}
		else
		{
			stmt = connection.createStatement(0, "SCHED_GET_STEPS");			
		}
		
		r = stmt.execute();

		while (r.getResultSet(0).hasMoreRows())
		{
			DBRow row = r.getResultSet(0).getNextRow();

			// Vector.indexOf compares with equals, so this probe, built from only the id and user
			// fields with an empty comment and no frequency, must compare equal to the loaded
			// schedule; rows without a match are skipped.
			JobSchedule js = new JobSchedule(row.getField(0).getSData(), row.getField(1).getSData(), "", null);

			int i = v.indexOf(js);

			if (i < 0)
			{
				// TODO - log that we've got an output job step without a valid job schedule
				continue;
			}

			js = v.elementAt(i);

			// Steps are appended in the order the query returns them, and updateJobSchedule later
			// numbers them in that same order.
			JobScheduleStep jss = new JobScheduleStep(js, row.getField(2).getIData());

			js.getJobSteps().addElement(jss);

			jss.setObjectType(row.getField(3).getSData());
			jss.setObjectId(row.getField(4).getSData());
			jss.setOverrideVersion(row.getField(5).getSData());
			jss.setOverrideClass(row.getField(6).getSData());
			jss.setOverrideYear(row.getField(7).getSData());
			jss.setOutputUser(row.getField(8).getSData());
			jss.setReplacePreviousOutput(CommonUtilities.YNToBoolean(row.getField(9).getSData()));
			jss.setDatabaseProcedure(row.getField(10).getSData());
			jss.setStopOnFailure(CommonUtilities.YNToBoolean(row.getField(11).getSData()));
			jss.setLastStart(row.getField(12).getTsData());
			jss.setLastFinish(row.getField(13).getTsData());
			jss.setWasLastRunSuccessful(CommonUtilities.YNToBoolean(row.getField(14).getSData()));
			jss.setSchedulableClass(row.getField(15).getSData());
			// This stored flag is provisional: the final loop of this method replaces it with the
			// answer from the step's Scheduleable class whenever that class can be created.
			jss.setAllowAdditionalParams(CommonUtilities.YNToBoolean(row.getField(16).getSData()));
			jss.setUIClass(row.getField(17).getSData());
		}
		
		if (userName != null && userName.trim().length() > 0)
		{
			stmt = connection.createStatement(0, "SCHED_GET_EXCL_WD_BY_USER");			
			stmt.addParameter(userName);			
		}		
		else
		{
			stmt = connection.createStatement(0, "SCHED_GET_EXCL_WD");
		}

		r = stmt.execute();

		while (r.getResultSet(0).hasMoreRows())
		{
			DBRow row = r.getResultSet(0).getNextRow();
			
			// Excluded-weekday rows carry id and user in fields 1 and 2, one position later than
			// step rows.
			JobSchedule js = new JobSchedule(row.getField(1).getSData(), row.getField(2).getSData(), "", null);

			int i = v.indexOf(js);

			if (i < 0)
			{
				continue;
			}

			js = v.elementAt(i);

			// Field 3 is kept as the integer it was read as; no range check on the day value is
			// applied here.
			Integer dayExcluded = new Integer(row.getField(3).getIData());
			
			js.getJobScheduleFrequency().getExcludedDaysOfWeek().addElement(dayExcluded);
		}

		if (userName != null && userName.trim().length() > 0)
		{
			stmt = connection.createStatement(0, "SCHED_GET_EXCL_DAY_BY_USER");			
			stmt.addParameter(userName);			
		}				
		else
		{
			stmt = connection.createStatement(0, "SCHED_GET_EXCL_DAY");						
		}
		
		r = stmt.execute();

		while (r.getResultSet(0).hasMoreRows())
		{
			DBRow row = r.getResultSet(0).getNextRow();
			
			JobSchedule js = new JobSchedule(row.getField(1).getSData(), row.getField(2).getSData(), "", null);

			int i = v.indexOf(js);

			if (i < 0)
			{
				continue;
			}

			js = v.elementAt(i);

			Date dateExcluded = (Date) row.getField(3).getDData();
			
			// Null dates are dropped, and a date already in the list is not added again, so
			// duplicate rows yield a single entry.
			if (dateExcluded != null)
			{
				if (js.getJobScheduleFrequency().getExcludedDays().indexOf(dateExcluded) < 0)
				{
					js.getJobScheduleFrequency().getExcludedDays().addElement(dateExcluded);
				}
			}
		}

		if (userName != null && userName.trim().length() > 0)
		{
			stmt = connection.createStatement(0, "SCHED_GET_NOTIFIC_BY_USER");			
			stmt.addParameter(userName);			
		}
		else
		{
			stmt = connection.createStatement(0, "SCHED_GET_NOTIFIC");						
		}
			
		r = stmt.execute();

		while (r.getResultSet(0).hasMoreRows())
		{
			DBRow row = r.getResultSet(0).getNextRow();
			
			JobSchedule js = new JobSchedule(row.getField(0).getSData(), row.getField(1).getSData(), "", null);

			int i = v.indexOf(js);

			if (i < 0)
			{
				continue;
			}

			js = v.elementAt(i);

			String eMailAddress = row.getField(3).getSData();
			
			// Rows with a null or blank address produce no notification.
			if (eMailAddress != null && eMailAddress.trim().length() > 0)
			{
				JobScheduleNotification jsn = new JobScheduleNotification(eMailAddress, CommonUtilities.YNToBoolean(row.getField(4).getSData()), CommonUtilities.YNToBoolean(row.getField(5).getSData()), row.getField(6).getSData());
				
				js.getNotifications().addElement(jsn);
			}
		}

		// Ask each step's scheduleable whether it takes additional parameters
		
		Enumeration schedules = v.elements();
		
		while (schedules.hasMoreElements())
		{
			JobSchedule js = (JobSchedule) schedules.nextElement();
			
			Enumeration steps = js.getJobSteps().elements();
			
			while (steps.hasMoreElements())
			{
				JobScheduleStep jss = (JobScheduleStep) steps.nextElement();
				
				try
				{
					// Reflection needs a public no-argument constructor; if forName, the
					// constructor or the cast fails, the error is logged and the step keeps the
					// flag read from the database.
					Scheduleable sched = (Scheduleable) Class.forName(jss.getSchedulableClass()).newInstance();
					
					jss.setAllowAdditionalParams(sched.isAdditionalParams());
				}
				catch (Exception ex)
				{
					application.log("Tried to create an invalid Scheduleable(1) " + jss.getSchedulableClass()); //$NON-NLS-1$
					ex.printStackTrace();
				}
			}
		}
		
		
		return v;
	}

	/**
	 * Replaces the stored schedule by deleting it, including each step's additional parameters,
	 * and then inserting its details, frequency, notifications, steps and exclusions afresh. The
	 * statements run one after another on the given connection; an exception from any of them
	 * propagates and the remaining inserts are not run.
	 */
	static public void updateJobSchedule(Application application, DBConnection connection, JobSchedule js) throws Exception
	{
		// Deleting first and then inserting turns any edit into a full rewrite of the schedule's
		// rows under the same id and user.
		deleteJobSchedule(application, connection, js);

		DBStatement stmt = connection.createStatement(0, "SCHED_JOB_DETAILS_XTRA_INSERT");
		stmt.addParameter(js.getScheduleId());
		stmt.addParameter(js.getUserName());
		stmt.addParameter(js.getComment());
		stmt.addParameter(js.getLastStartDate());
		stmt.addParameter(js.getLastFinishDate());
		stmt.addParameter(js.getNextScheduledDate());
		stmt.addParameter(js.wasLastRunSuccessful());
		stmt.addParameter(js.getCurrentStatus());
		stmt.addParameter(js.getJobScheduleFrequency().isSubmitImmediately());
		stmt.execute();

		stmt = connection.createStatement(0, "SCHED_JOB_FREQUENCY_INSERT");
		stmt.addParameter(js.getScheduleId());
		stmt.addParameter(js.getUserName());
		stmt.addParameter(js.getJobScheduleFrequency().getJobFrequencyType());
		stmt.addParameter(js.getJobScheduleFrequency().getEveryXSeconds());
		stmt.addParameter(CommonUtilities.BooleanToYN(js.getJobScheduleFrequency().isStartImmediately()));
		stmt.addParameter(js.getJobScheduleFrequency().getStartDate());
		stmt.addParameter(js.getJobScheduleFrequency().isCycleIndefinitely());
		stmt.addParameter(js.getJobScheduleFrequency().getEndDate());
		stmt.addParameter(js.getJobScheduleFrequency().getNoDaysRelativeToLastDayOfMonth());
		stmt.execute();

		// Write the notifications out
		int s = 1;

		for (Enumeration<JobScheduleNotification> eNotific = js.getNotifications().elements(); eNotific.hasMoreElements();)
		{
			JobScheduleNotification jsn = eNotific.nextElement();

			stmt = connection.createStatement(0, "SCHED_JOB_NOTIFICATIONS_INSERT");
			stmt.addParameter(js.getScheduleId());
			stmt.addParameter(js.getUserName());
			// Notifications are numbered 1, 2, 3 and so on in vector order; two notifications, for
			// example, are written as numbers 1 and 2.
			stmt.addParameter(s);
			stmt.addParameter(jsn.getEmailAddress());
			stmt.addParameter(jsn.isOnSuccess());
			stmt.addParameter(jsn.isOnFailure());
			stmt.addParameter(jsn.getMessage());

			stmt.execute();

			s++;
		}

		// Write the steps out
		Enumeration<JobScheduleStep> eSteps = js.getJobSteps().elements();

		s = 1;

		while (eSteps.hasMoreElements())
		{
			JobScheduleStep jss = eSteps.nextElement();

			stmt = connection.createStatement(0, "SCHED_JOB_STEPS_INSERT");

			stmt.addParameter(s);
			// Storing the new number on the step matters because storeAdditionalParameters below
			// receives the step, and the report parameter methods in this class key their rows by
			// getSeqNo.
			jss.setSeqNo(s); // Write this back in the object for use later
			stmt.addParameter(js.getScheduleId());
			stmt.addParameter(js.getUserName());
			stmt.addParameter(jss.getObjectType());
			stmt.addParameter(jss.getObjectId());
			stmt.addParameter(jss.getOverrideVersion());
			stmt.addParameter(jss.getOverrideClass());
			stmt.addParameter(jss.getOverrideYear());
			stmt.addParameter(jss.getOutputUser());
			stmt.addParameter(jss.replacePreviousOutput());
			stmt.addParameter(jss.getDatabaseProcedure());
			stmt.addParameter(jss.stopOnFailure());
			stmt.addParameter(jss.getLastStart());
			stmt.addParameter(jss.getLastFinish());
			stmt.addParameter(jss.wasLastRunSuccessful());

			stmt.execute();

			// save the additional parameters if supplied
			try
			{
				// A failure here is logged and the loop carries on, so the step row stays written
				// even when its extra parameters are not saved.
				Scheduleable sched = (Scheduleable) Class.forName(jss.getSchedulableClass()).newInstance();
				
				sched.storeAdditionalParameters(application, connection, jss, jss.getAdditionalParams());				
			}
			catch (Exception ex)
			{
				application.log("Tried to create an invalid Scheduleable(2) " + jss.getSchedulableClass()); //$NON-NLS-1$
				ex.printStackTrace();
			}

			s++;
		}

		// Write the excluded week days out
		Enumeration eWDays = js.getJobScheduleFrequency().getExcludedDaysOfWeek().elements();
		
		// Each exclusion list restarts its numbering at 1, independent of the step and
		// notification numbers.
		s = 1;

		while (eWDays.hasMoreElements())
		{
			Integer day = (Integer) eWDays.nextElement();
			
			stmt = connection.createStatement(0, "SCHED_JOB_EXCL_WEEKDAY_INSERT");
			stmt.addParameter(s);
			stmt.addParameter(js.getScheduleId());
			stmt.addParameter(js.getUserName());

			stmt.addParameter(day.intValue());
			
			stmt.execute();
			
			s++;
		}

		// Write the excluded days out in full date
		Enumeration eDays = js.getJobScheduleFrequency().getExcludedDays().elements();

		s = 1;
		
		while (eDays.hasMoreElements())
		{
			Date day = (Date) eDays.nextElement();
			
			stmt = connection.createStatement(0, "SCHED_JOB_EXCL_DAY_INSERT");
			stmt.addParameter(s);
			stmt.addParameter(js.getScheduleId());
			stmt.addParameter(js.getUserName());
			stmt.addParameter(day, true);
			
			stmt.execute();
			
			s++;
		}
	}

	/**
	 * Removes a schedule: each step's Scheduleable first clears its additional parameters, then
	 * SCHED_DELETE runs for the schedule's id and user. A step whose class cannot be created is
	 * logged and skipped, so the main delete still happens.
	 */
	static public void deleteJobSchedule(Application application, DBConnection connection, JobSchedule js) throws Exception
	{
		// First blast away any additional parameters
		Enumeration steps = js.getJobSteps().elements();
		
		while (steps.hasMoreElements())
		{			
			JobScheduleStep jss = (JobScheduleStep) steps.nextElement();
			
			try
			{
				Scheduleable sched = (Scheduleable) Class.forName(jss.getSchedulableClass()).newInstance();
				
				sched.removeAdditionalParameters(application, connection, jss);
			}
			catch (Exception ex)
			{
				application.log("Tried to create an invalid Scheduleable(3) " + jss.getSchedulableClass()); //$NON-NLS-1$
				ex.printStackTrace();
			}
		}
		
		DBStatement stmt = connection.createStatement(0, "SCHED_DELETE");
		stmt.addParameter(js.getScheduleId());
		stmt.addParameter(js.getUserName());
		stmt.execute();
	}

	/**
	 * True when SCHED_GETJOB returns at least one row for the schedule's id and user; false when
	 * it returns no result set or no rows. Only the first row is read.
	 */
	static public boolean isJobScheduleExisting(Application application, DBConnection connection, JobSchedule js) throws Exception
	{
		DBStatement stmt = connection.createStatement(0, "SCHED_GETJOB");
		stmt.addParameter(js.getScheduleId());
		stmt.addParameter(js.getUserName());
		DBResults r = stmt.execute();

		if (r.getNoResultSets() == 0)
		{
			return false;
		}

		if (r.getResultSet(0).hasMoreRows())
		{
			r.getResultSet(0).getNextRow();
			return true;
		}

		return false;
	}

	/**
	 * Lists what can be scheduled: one JobScheduleItems per SCHED_GETSCHEDULABLES row, gathered
	 * from that row's Scheduleable class. Rows whose class cannot be created, or whose
	 * getAvailableItems throws, are logged and left out of the result.
	 */
	static public Vector<JobScheduleItems> getSchedulableTypes(Application application, DBConnection connection, User user) throws Exception
	{
		Vector<JobScheduleItems> v = new Vector<JobScheduleItems>();	
	
		DBStatement stmt = connection.createStatement(0, "SCHED_GETSCHEDULABLES");
		
		DBResults r = stmt.execute();
		
		if (r.getNoResultSets() == 0)
		{
			return v;
		}
		
		while (r.getResultSet(0).hasMoreRows())
		{
			DBRow row = r.getResultSet(0).getNextRow();
			
			String objectType = row.getField(0).getSData();
			String scheduleableClass = row.getField(1).getSData();
			boolean isAdditionalParams = CommonUtilities.YNToBoolean(row.getField(2).getSData());
			String sheduleableUIClass = row.getField(3).getSData();
			
			try
			{
				Scheduleable sched = (Scheduleable) Class.forName(scheduleableClass).newInstance();
				
				// The stored Y/N flag can only be narrowed: Y with a class answering false gives
				// false, while N stays false whatever the class answers.
				if (!sched.isAdditionalParams())
				{
					isAdditionalParams = false;
				}
				
				// This call is what we are here for!
				JobScheduleItems jsi = sched.getAvailableItems(application, connection, objectType, user, isAdditionalParams);
				// Class and UI names are taken from the row and set on the items afterwards, so
				// they override whatever getAvailableItems put there.
				jsi.setSchedulableClass(scheduleableClass);
				jsi.setUIClass(sheduleableUIClass);
				v.addElement(jsi);
			}
			catch (Exception ex)
			{
				application.log("Tried to create an invalid Scheduleable(4) " + scheduleableClass); //$NON-NLS-1$
				ex.printStackTrace();
			}
		}
		
		return v;
	}

	/**
	 * Writes one overrides row for the step, keyed by the step's seqNo, schedule id and user,
	 * after removing any existing row for that key. The step must already carry its sequence
	 * number, as set by updateJobSchedule.
	 */
	static public void updateSchedReportAdditionalParams(Application application, DBConnection connection, JobScheduleStep step, ReportScheduleOverrides overrides) throws Exception
	{
		// blast what is there and write it again
		deleteSchedReportAdditionalParams(application, connection, step);

		DBStatement stmt = connection.createStatement(0, "SCHED_ADDPARAMS_REPORT_INSERT");
		stmt.addParameter(step.getSeqNo());
		stmt.addParameter(step.getJobSchedule().getScheduleId());
		stmt.addParameter(step.getJobSchedule().getUserName());
		stmt.addParameter(step.getObjectId());

		// Columns are stored by number, the physical column number and the view column sequence
		// number, and getSchedReportAdditionalParams maps these back to the overrides' own column
		// objects; getClassColumn and getViewColumn must both be non-null here.
		stmt.addParameter(overrides.getClassColumn().getPhysicalColNo());
		
		stmt.addParameter(overrides.getViewColumn().getSeqNo());
		
		stmt.addParameter(overrides.isOverrideDisposition());
		
		stmt.addParameter(overrides.isStoreResults());
		stmt.addParameter(overrides.isDistributeResults());
		stmt.addParameter(overrides.isPrintResults());
		stmt.addParameter(overrides.getPrintService());

		stmt.execute();
	}

	static public void deleteSchedReportAdditionalParams(Application application, DBConnection connection, JobScheduleStep step) throws Exception
	{
		DBStatement stmt = connection.createStatement(0, "SCHED_ADDPARAMS_REPORT_DELETE");
		stmt.addParameter(step.getSeqNo());
		stmt.addParameter(step.getJobSchedule().getScheduleId());
		stmt.addParameter(step.getJobSchedule().getUserName());
		stmt.execute();
	}
	
	/**
	 * Deletes override rows by report id alone, across all schedules and steps.
	 */
	static public void deleteSchedReportAdditionalParams(Application application, DBConnection connection, Report report) throws Exception
	{
		// TODO - this doesn't take into account that different users will have set up different report overrides
		
		DBStatement stmt = connection.createStatement(0, "SCHED_ADDPARAMS_REPORT_DELETE_BY_REPORT");
		stmt.addParameter(report.getReportId());
		stmt.execute();		
	}

	/**
	 * Fills overrides in place from the stored rows for the step; with no result set or no rows it
	 * leaves overrides unchanged. If several rows come back, each is applied in turn and the last
	 * one wins.
	 */
	static public void getSchedReportAdditionalParams(Application application, DBConnection connection, JobScheduleStep step, ReportScheduleOverrides overrides) throws Exception
	{
		DBStatement stmt = connection.createStatement(0, "SCHED_ADDPARAMS_REPORT_GET");
		stmt.addParameter(step.getSeqNo());
		stmt.addParameter(step.getJobSchedule().getScheduleId());
		stmt.addParameter(step.getJobSchedule().getUserName());

		DBResults r = stmt.execute();

		if (r.getNoResultSets() == 0)
		{
			return;
		}

		while (r.getResultSet(0).hasMoreRows())
		{
			DBRow row = r.getResultSet(0).getNextRow();
				
			// Pick the matching column from the overrides' own list of columns rather than creating a new one
			
			int colNo = row.getField(4).getIData();
			
			// When no class column has the stored number, the current selection is left as it was.
			for (ClassColumn classColumn : overrides.getClassColumns())
			{
				if (classColumn.getPhysicalColNo() == colNo)
				{
					overrides.setClassColumn(classColumn);
					break;
				}
			}
			
			int viewColNo = row.getField(5).getIData();
			
			// This loop does not stop at the first match, so if several view columns share the
			// number, the last of them is selected.
			for (ViewColumn viewColumn : overrides.getViewColumns())
			{
				if (viewColumn.getSeqNo() == viewColNo)
				{
					overrides.setViewColumn(viewColumn);
				}
			}
			
			overrides.setOverrideDisposition(row.getField(6).getBoolData());
			
			// Store, distribute, print and print-service values are only applied when the override
			// flag is set; otherwise the values already on overrides remain.
			if (overrides.isOverrideDisposition())
			{
				overrides.setStoreResults(row.getField(7).getBoolData());
				overrides.setDistributeResults(row.getField(8).getBoolData());
				overrides.setPrintResults(row.getField(9).getBoolData());
				
				String printService = row.getField(10).getSData();
				
				// A stored print service that is not among the currently available ones is
				// ignored, which keeps the current choice.
				if (overrides.getAvailablePrintServices().contains(printService))
				{
					overrides.setPrintService(printService);
				}
			}
		}
	}
}
