package com.zalvorio.Server.Responders.JobScheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.zalvorio.ClientServer.Data.JobScheduler.JobSchedule;
import com.zalvorio.ClientServer.Data.JobScheduler.JobScheduleFrequency;
import com.zalvorio.ClientServer.Data.JobScheduler.JobScheduleItems;
import com.zalvorio.ClientServer.Data.JobScheduler.JobScheduleStep;
import com.zalvorio.ClientServer.Data.ProcessMonitor.ProcessRecord;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralOKResponse;
import com.zalvorio.ClientServer.RequestResponse.JobScheduler.DeleteScheduleRequest;
import com.zalvorio.ClientServer.RequestResponse.JobScheduler.ExecuteScheduleRequest;
import com.zalvorio.ClientServer.RequestResponse.JobScheduler.GetSchedulesRequest;
import com.zalvorio.ClientServer.RequestResponse.JobScheduler.GetSchedulesResponse;
import com.zalvorio.ClientServer.RequestResponse.JobScheduler.SetSchedulerStateRequest;
import com.zalvorio.ClientServer.RequestResponse.JobScheduler.UpdateScheduleRequest;
import com.zalvorio.ClientServer.RequestResponse.ProcessMonitor.GetProcessMonitorRecordsRequest;
import com.zalvorio.ClientServer.RequestResponse.ProcessMonitor.GetProcessMonitorRecordsResponse;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBConnectionTest;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.Operations.CalculationSchedulable;
import com.zalvorio.Server.Responders.ProcessMonitor.GetProcessMonitorRecordsResponder;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The step types of a fresh database (db/scheduler_step_types.sql; nothing is inserted here): the
 * Job Scheduler's list (GetSchedulesRequest) offers every seeded type with its class and UI class,
 * and a job given a Calculation step from that list is saved (UpdateScheduleRequest), read back
 * with the seeded class and run now (ExecuteScheduleRequest). No module is licensed, so ADMIN has
 * no application area: the Calculation type lists no items and its step's run is refused by
 * CalculationSchedulable (the step ends, unsuccessful, and the job with it).
 */
public class StepTypesResponderTest {

	private static final String URL = System.getProperty("fmw.db.url", "jdbc:postgresql://127.0.0.1:5432/fmw");
	private static final String JOB = "JUNIT STEP TYPES JOB";
	private static final String CALCULATION = "JUNIT STEP TYPES CALC";
	private static final String[] TYPES = { "Schedule", "Allocation", "Reforecast", "Add-in Routine", "Calculation",
			"Import", "Export", "Report", "Salary Plan", "Plan Requests" };

	@BeforeClass
	public static void startServer() throws Exception {
		DBConnectionTest.startServer();
		DBConnectionTest.cleanUp();
	}

	private static JobSchedule find(Vector<JobSchedule> schedules) {
		for (JobSchedule js : schedules)
			if (js.getScheduleId().equals(JOB))
				return js;
		return null;
	}

	@Test
	public void theSeededStepTypesAreOfferedAndACalculationStepIsSavedAndRun() throws Exception {
		Application application = Application.getInstance();
		DBConnection connection = application.createConnection();
		connection.setAutoCommit(true);
		Session session = new Session(1, application.getUserNoPassword(new User("ADMIN", "")));
		JobSchedule js = new JobSchedule(JOB, "ADMIN", "", new JobScheduleFrequency());
		Vector<ProcessRecord> runs = new Vector<ProcessRecord>();
		try {
			Map<String, String[]> seeded = new HashMap<String, String[]>();
			try (Connection c = DriverManager.getConnection(URL, "postgres", "")) {
				ResultSet rs = c.createStatement().executeQuery("select object_type, schedulable_class, ui_class from sched_schedulables");
				while (rs.next())
					seeded.put(rs.getString(1), new String[] { rs.getString(2), rs.getString(3) });
			}
			Response started = new SetSchedulerStateResponder().processRequest(new SetSchedulerStateRequest(0),
					application, connection, Locale.US, session);
			assertEquals("the scheduler is started", 3, ((GeneralOKResponse)started).returnCode);

			Response listed = new GetSchedulesResponder().processRequest(new GetSchedulesRequest(false, true, false, false),
					application, connection, Locale.US, session);
			Map<String, JobScheduleItems> offered = new HashMap<String, JobScheduleItems>();
			for (JobScheduleItems items : ((GetSchedulesResponse)listed).getSchedulables())
				offered.put(items.getType(), items);
			for (String type : TYPES) {
				assertNotNull(type + " is seeded", seeded.get(type));
				assertNotNull(type + " is offered", offered.get(type));
				assertEquals(type, seeded.get(type)[0], offered.get(type).getScheduleableClass());
				assertEquals(type, seeded.get(type)[1], offered.get(type).getUIClass());
			}
			JobScheduleItems type = offered.get("Calculation");
			assertEquals(CalculationSchedulable.class.getName(), type.getScheduleableClass());
			assertEquals("no application area, no calculation to offer", 0, type.getItems().size());

			// the step as the client's step editor fills it from the chosen type
			JobScheduleStep step = new JobScheduleStep(js, js.getNextStepNo());
			step.setObjectType(type.getType());
			step.setObjectId(CALCULATION);
			step.setSchedulableClass(type.getScheduleableClass());
			step.setUIClass(type.getUIClass());
			step.setAllowAdditionalParams(type.needAdditionalParams());
			js.getJobSteps().add(step);
			js.getJobScheduleFrequency().setJobFrequencyType(JobScheduleFrequency.JOB_FREQUENCY_ONETIME);
			js.getJobScheduleFrequency().setStartDate(new Date((System.currentTimeMillis() / 60000 + 24 * 60) * 60000));
			js.setChanged(true);
			Response saved = new UpdateScheduleResponder().processRequest(new UpdateScheduleRequest(js), application,
					connection, Locale.US, session);
			assertTrue(saved.toString(), saved instanceof GeneralOKResponse);
			JobScheduleStep read = find(application.getCoreDataSource().getAllJobSchedules(application, connection)).getJobSteps().get(0);
			assertEquals("the step is read back with the seeded class", CalculationSchedulable.class.getName(), read.getSchedulableClass());
			assertEquals(seeded.get("Calculation")[1], read.getUIClass());
			assertTrue(read.allowAdditionalParams());

			listed = new GetSchedulesResponder().processRequest(new GetSchedulesRequest(false, true, false, false),
					application, connection, Locale.US, session);
			Response ran = new ExecuteScheduleResponder().processRequest(
					new ExecuteScheduleRequest(find(((GetSchedulesResponse)listed).getSchedules()), true),
					application, connection, Locale.US, session);
			assertTrue(ran.toString(), ran instanceof GeneralOKResponse);
			Response monitor = new GetProcessMonitorRecordsResponder().processRequest(
					new GetProcessMonitorRecordsRequest(false), application, connection, Locale.US, session);
			ProcessRecord stepRun = null;
			for (Object o : ((GetProcessMonitorRecordsResponse)monitor).getRecords()) {
				ProcessRecord record = (ProcessRecord)o;
				if (JOB.equals(record.getMonitoredObject().getObjectId()))
					runs.add(record);
				if (record.getMonitoredObject() instanceof JobScheduleStep && CALCULATION.equals(record.getMonitoredObject().getObjectId())) {
					runs.add(record);
					stepRun = record;
				}
			}
			assertNotNull("the step's run is in the Processes Monitor", stepRun);
			assertEquals(ProcessRecord.STATUS_COMPLETED_FAILED, stepRun.getStatus());
			// refused inside CalculationSchedulable.execute (it returned): the step's end is saved
			read = find(application.getCoreDataSource().getAllJobSchedules(application, connection)).getJobSteps().get(0);
			assertNotNull("the step ran to its end", read.getLastFinish());
			assertFalse(read.wasLastRunSuccessful());
			assertFalse(find(application.getCoreDataSource().getAllJobSchedules(application, connection)).wasLastRunSuccessful());
		} finally {
			new DeleteScheduleResponder().processRequest(new DeleteScheduleRequest(js), application, connection,
					Locale.US, session);
			for (ProcessRecord record : runs)
				application.getProcessMonitor().clearProcessMonitor(record.getUniqueId());
			new SetSchedulerStateResponder().processRequest(new SetSchedulerStateRequest(1), application, connection,
					Locale.US, session);
			application.getLockManager().releaseLocks(session);
			connection.close();
		}
	}
}
