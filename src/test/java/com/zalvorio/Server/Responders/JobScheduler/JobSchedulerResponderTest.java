package com.zalvorio.Server.Responders.JobScheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.zalvorio.Client.Modules.JobScheduler.JobScheduleStepTree;
import com.zalvorio.Client.Modules.JobScheduler.JobSchedulerDataModel;
import com.zalvorio.Client.Modules.JobScheduler.JobSchedulerModule;
import com.zalvorio.Client.Modules.JobScheduler.JobSchedulesTableModel;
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
import com.zalvorio.Server.JobScheduler.TestSchedulable;
import com.zalvorio.Server.Responders.ProcessMonitor.GetProcessMonitorRecordsResponder;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Job Scheduler module as the client runs it (db/scheduler.sql): ADMIN starts the scheduler,
 * lists the jobs and the step types, saves a new job with one step and a one-time frequency a day
 * ahead (Quartz holds its trigger), finds it in the list and in the schedules that the server reads
 * at start, runs it now, and finds its run in the Processes Monitor's list and in PROCESSES_GETALL.
 * The server starts as in DBConnectionTest.
 */
public class JobSchedulerResponderTest {

	private static final String URL = System.getProperty("fmw.db.url", "jdbc:postgresql://127.0.0.1:5432/fmw");
	private static final String STEP_TYPE = "JUNIT STEP";
	private static final String JOB = "JUNIT JOB";

	@BeforeClass
	public static void startServer() throws Exception {
		DBConnectionTest.startServer();
		DBConnectionTest.cleanUp();
	}

	private static void sql(String statement) throws Exception {
		Connection c = DriverManager.getConnection(URL, "postgres", "");
		try {
			c.createStatement().execute(statement);
		} finally {
			c.close();
		}
	}

	private static JobSchedule find(Vector<JobSchedule> schedules) {
		for (JobSchedule js : schedules)
			if (js.getScheduleId().equals(JOB))
				return js;
		return null;
	}

	@Test
	public void aSavedJobIsListedScheduledAndRunsIntoTheProcessMonitor() throws Exception {
		Application application = Application.getInstance();
		DBConnection connection = application.createConnection();
		connection.setAutoCommit(true);
		User admin = application.getUserNoPassword(new User("ADMIN", ""));
		Session session = new Session(1, admin);
		sql("insert into sched_schedulables values ('" + STEP_TYPE + "', '" + TestSchedulable.class.getName()
				+ "', 'N', 'com.zalvorio.Client.Modules.JobScheduler.TestSchedulableUI') on conflict do nothing");
		JobSchedule js = new JobSchedule("", "ADMIN", "", new JobScheduleFrequency());
		Vector<ProcessRecord> runs = new Vector<ProcessRecord>();
		try {
			Response started = new SetSchedulerStateResponder().processRequest(new SetSchedulerStateRequest(0),
					application, connection, Locale.US, session);
			assertEquals("the scheduler is started", 3, ((GeneralOKResponse)started).returnCode);

			Response listed = new GetSchedulesResponder().processRequest(new GetSchedulesRequest(false, true, false, false),
					application, connection, Locale.US, session);
			assertTrue(listed.toString(), listed instanceof GetSchedulesResponse);
			JobScheduleItems type = null;
			for (JobScheduleItems items : ((GetSchedulesResponse)listed).getSchedulables())
				if (items.getType().equals(STEP_TYPE))
					type = items;
			assertNotNull("the step type is offered", type);

			// the new row, its step chosen from the type's items, and its frequency, as the client sets them
			js.setScheduleId(JOB);
			js.setComment("saved by the test");
			JobScheduleStep step = new JobScheduleStep(js, js.getNextStepNo());
			step.setObjectType(type.getType());
			step.setObjectId(type.getItems().get(0)[0]);
			step.setSchedulableClass(type.getScheduleableClass());
			step.setUIClass(type.getUIClass());
			step.setAllowAdditionalParams(type.needAdditionalParams());
			js.getJobSteps().add(step);
			JobScheduleFrequency frequency = js.getJobScheduleFrequency();
			frequency.setJobFrequencyType(JobScheduleFrequency.JOB_FREQUENCY_ONETIME);
			frequency.setStartImmediately(false);
			Date start = new Date((System.currentTimeMillis() / 60000 + 24 * 60) * 60000);
			frequency.setStartDate(start);
			js.setChanged(true);
			Response saved = new UpdateScheduleResponder().processRequest(new UpdateScheduleRequest(js), application,
					connection, Locale.US, session);
			assertTrue(saved.toString(), saved instanceof GeneralOKResponse);

			listed = new GetSchedulesResponder().processRequest(new GetSchedulesRequest(false, true, false, false),
					application, connection, Locale.US, session);
			JobSchedule found = find(((GetSchedulesResponse)listed).getSchedules());
			assertNotNull("the saved job is listed", found);
			assertEquals("saved by the test", found.getComment());
			assertEquals(start, found.getNextScheduledDate());
			assertEquals("Test Item 1", found.getJobSteps().get(0).getObjectId());

			// Quartz holds its trigger, and the server reads the job back at start as it was saved
			Connection c = DriverManager.getConnection(URL, "postgres", "");
			try {
				ResultSet rs = c.createStatement().executeQuery(
						"select next_fire_time from sched_triggers where trigger_name = '" + JOB + "' and trigger_group = 'ADMIN'");
				assertTrue("Quartz has the trigger", rs.next());
				assertEquals(start.getTime(), rs.getLong(1));
			} finally {
				c.close();
			}
			JobSchedule read = find(application.getCoreDataSource().getAllJobSchedules(application, connection));
			assertNotNull("the saved job is read back", read);
			assertEquals("saved by the test", read.getComment());
			assertEquals(start, read.getJobScheduleFrequency().getStartDate());
			assertTrue(!read.getJobScheduleFrequency().isStartImmediately());
			assertTrue(read.getJobScheduleFrequency().isSubmitImmediately());
			assertEquals(1, read.getJobSteps().size());
			assertEquals(STEP_TYPE, read.getJobSteps().get(0).getObjectType());
			assertEquals("Test Item 1", read.getJobSteps().get(0).getObjectId());
			assertEquals(TestSchedulable.class.getName(), read.getJobSteps().get(0).getSchedulableClass());

			// run now, as the client's Execute does (waiting for the end)
			Response ran = new ExecuteScheduleResponder().processRequest(new ExecuteScheduleRequest(found, true),
					application, connection, Locale.US, session);
			assertTrue(ran.toString(), ran instanceof GeneralOKResponse);
			Response monitor = new GetProcessMonitorRecordsResponder().processRequest(
					new GetProcessMonitorRecordsRequest(false), application, connection, Locale.US, session);
			for (Object o : ((GetProcessMonitorRecordsResponse)monitor).getRecords()) {
				ProcessRecord record = (ProcessRecord)o;
				if (JOB.equals(record.getMonitoredObject().getObjectId())
						|| record.getMonitoredObject() instanceof JobScheduleStep)
					runs.add(record);
			}
			ProcessRecord run = null;
			for (ProcessRecord record : application.getCoreDataSource().getProcessRecords(application, connection))
				if (runs.contains(record) && "Schedule".equals(record.getMonitoredObject().getObjectType()))
					run = record;
			assertNotNull("the run is in the Processes Monitor's records", run);
			assertEquals(JOB, run.getMonitoredObject().getObjectId());
			assertEquals("ADMIN", run.getSession().getUser().getUserName());
			assertEquals(ProcessRecord.STATUS_COMPLETED_SUCCESS, run.getStatus());
			assertNotNull(run.getEndDate());

			listed = new GetSchedulesResponder().processRequest(new GetSchedulesRequest(false, true, true, false),
					application, connection, Locale.US, session);
			found = find(((GetSchedulesResponse)listed).getSchedules());
			assertTrue("the run is successful", found.wasLastRunSuccessful());
			read = find(application.getCoreDataSource().getAllJobSchedules(application, connection));
			assertTrue("the run is saved with the job", read.wasLastRunSuccessful());
			assertNotNull(read.getLastFinishDate());
		} finally {
			new DeleteScheduleResponder().processRequest(new DeleteScheduleRequest(js), application, connection,
					Locale.US, session);
			for (ProcessRecord record : runs)
				application.getProcessMonitor().clearProcessMonitor(record.getUniqueId());
			new SetSchedulerStateResponder().processRequest(new SetSchedulerStateRequest(1), application, connection,
					Locale.US, session);
			application.getLockManager().releaseLocks(session);
			sql("delete from sched_schedulables where object_type = '" + STEP_TYPE + "'");
			connection.close();
		}
	}

	/**
	 * The client's job lists: the step tree gathers an item's sub items from several rows under one
	 * node, and deleting a job changes the jobs that run it as a step, so the save sends them.
	 */
	@Test
	public void theClientMergesRepeatedItemsAndSavesTheJobsThatLoseAStep() throws Exception {
		final TreeNode[] type = new TreeNode[1];
		final JobSchedule caller = new JobSchedule("CALLER", "ADMIN", "", new JobScheduleFrequency());
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				com.zalvorio.Client.Application client = new com.zalvorio.Client.Application();
				JobScheduleItems items = new JobScheduleItems(STEP_TYPE, false);
				items.addItem(new String[] { "Item", "Sub 1" });
				items.addItem(new String[] { "Item", "Sub 2" });
				Vector<JobScheduleItems> types = new Vector<JobScheduleItems>();
				types.add(items);
				type[0] = ((TreeNode)new JobScheduleStepTree(client, types, new Vector(), null).buildSchedulablesTree()
						.getModel().getRoot()).getChildAt(0);

				JobSchedulerDataModel dm = new JobSchedulerDataModel(client);
				JobScheduleStep step = new JobScheduleStep(caller, 1);
				step.setObjectType("Schedule");
				step.setObjectId(JOB);
				caller.getJobSteps().add(step);
				dm.getJobSchedules().add(caller);
				dm.getJobSchedules().add(new JobSchedule(JOB, "ADMIN", "", new JobScheduleFrequency()));
				new JobSchedulesTableModel(client, dm, (JobSchedulerModule)client.getModuleManager().getModule("Scheduler"))
						.deleteRow(1, false);
			}
		});
		assertEquals(1, type[0].getChildCount());
		assertEquals(2, type[0].getChildAt(0).getChildCount());
		assertEquals(0, caller.getJobSteps().size());
		assertTrue("the job that lost its step is saved", caller.isChanged());
	}
}
