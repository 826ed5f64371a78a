package com.zalvorio.Server.Responders.JobScheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalvorio.ClientServer.Data.JobScheduler.JobSchedule;
import com.zalvorio.ClientServer.Data.JobScheduler.JobScheduleFrequency;
import com.zalvorio.ClientServer.Data.JobScheduler.JobScheduleStep;
import com.zalvorio.ClientServer.Data.Reporting.Report;
import com.zalvorio.ClientServer.Data.Reporting.Views.ReportScheduleOverrides;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralOKResponse;
import com.zalvorio.ClientServer.RequestResponse.JobScheduler.DeleteScheduleRequest;
import com.zalvorio.ClientServer.RequestResponse.JobScheduler.GetStepAdditionalParametersRequest;
import com.zalvorio.ClientServer.RequestResponse.JobScheduler.GetStepAdditionalParametersResponse;
import com.zalvorio.ClientServer.RequestResponse.JobScheduler.SetSchedulerStateRequest;
import com.zalvorio.ClientServer.RequestResponse.JobScheduler.UpdateScheduleRequest;
import com.zalvorio.ClientServer.RequestResponse.Reporting.UpdateReportRequest;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBConnectionTest;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.Reporting.ReportScheduleable;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.Reporting.ReportingMethodsDesigner;
import com.zalvorio.Server.Responders.Reporting.UpdateReportResponder;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Date;
import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A job with a report step whose results' disposition is overridden (db/scheduler_reports.sql):
 * ADMIN saves a report, then a job that runs it with the overrides as the step's editor sets them
 * (UpdateScheduleRequest), reads the step's parameters back as the editor does
 * (GetStepAdditionalParametersRequest) and deletes the job, with its parameters
 * (DeleteScheduleRequest). The scheduler is started and stopped as in JobSchedulerResponderTest.
 */
public class ReportStepResponderTest {

	private static final String URL = System.getProperty("fmw.db.url", "jdbc:postgresql://127.0.0.1:5432/fmw");
	private static final String STEP_TYPE = "JUNIT REPORT STEP";
	private static final String JOB = "JUNIT REPORT JOB";
	private static final String REPORT = "JUNIT SCHED REPORT";

	@BeforeClass
	public static void startServer() throws Exception {
		DBConnectionTest.startServer();
		DBConnectionTest.cleanUp();
	}

	private static void sql(String statement) throws Exception {
		try (Connection c = DriverManager.getConnection(URL, "postgres", "")) {
			c.createStatement().execute(statement);
		}
	}

	private static String row() throws Exception {
		try (Connection c = DriverManager.getConnection(URL, "postgres", "")) {
			ResultSet rs = c.createStatement().executeQuery("select seq_no, report_id, override_disposition, store_results, "
					+ "distribute_results, print_results from sched_addparams_report where schedule_id = '" + JOB + "' and user_name = 'ADMIN'");
			return rs.next() ? rs.getInt(1) + " " + rs.getString(2) + " " + rs.getString(3) + rs.getString(4) + rs.getString(5) + rs.getString(6) : null;
		}
	}

	@Test
	public void aReportStepsOverridesAreSavedReadAndDeletedWithTheJob() throws Exception {
		Application application = Application.getInstance();
		DBConnection connection = application.createConnection();
		connection.setAutoCommit(true);
		Session session = new Session(1, application.getUserWithPassword(new User("ADMIN", "")));
		sql("insert into sched_schedulables values ('" + STEP_TYPE + "', '" + ReportScheduleable.class.getName()
				+ "', 'Y', 'com.zalvorio.Client.Modules.JobScheduler.ReportSchedulableUI') on conflict do nothing");
		Report report = new Report(REPORT);
		JobSchedule js = new JobSchedule(JOB, "ADMIN", "", new JobScheduleFrequency());
		try {
			new UpdateReportResponder().processRequest(new UpdateReportRequest(report), application, connection, Locale.US, session);
			Response started = new SetSchedulerStateResponder().processRequest(new SetSchedulerStateRequest(0),
					application, connection, Locale.US, session);
			assertEquals("the scheduler is started", 3, ((GeneralOKResponse)started).returnCode);

			JobScheduleStep step = new JobScheduleStep(js, js.getNextStepNo());
			step.setObjectType(STEP_TYPE);
			step.setObjectId(REPORT);
			step.setSchedulableClass(ReportScheduleable.class.getName());
			step.setAllowAdditionalParams(true);
			ReportScheduleOverrides overrides = new ReportScheduleOverrides(step, new Report(REPORT));
			overrides.setOverrideDisposition(true);
			overrides.setStoreResults(false);
			overrides.setDistributeResults(true);
			overrides.setPrintResults(false);
			step.setAdditionalParams(overrides);
			step.setAdditonalParamsLoaded(true);
			js.getJobSteps().add(step);
			js.getJobScheduleFrequency().setJobFrequencyType(JobScheduleFrequency.JOB_FREQUENCY_ONETIME);
			js.getJobScheduleFrequency().setStartDate(new Date((System.currentTimeMillis() / 60000 + 24 * 60) * 60000));
			js.setChanged(true);
			Response saved = new UpdateScheduleResponder().processRequest(new UpdateScheduleRequest(js), application,
					connection, Locale.US, session);
			assertTrue(saved.toString(), saved instanceof GeneralOKResponse);
			assertEquals("1 " + REPORT + " YNYN", row());

			// saved again from the client's copy, which still holds the overrides: the step's row is
			// replaced, not doubled
			step.setAdditionalParams(overrides);
			saved = new UpdateScheduleResponder().processRequest(new UpdateScheduleRequest(js), application,
					connection, Locale.US, session);
			assertEquals("1 " + REPORT + " YNYN", row());

			JobScheduleStep asked = new JobScheduleStep(new JobSchedule(JOB, "ADMIN", "", null), 1);
			asked.setObjectId(REPORT);
			asked.setSchedulableClass(ReportScheduleable.class.getName());
			GetStepAdditionalParametersResponse read = (GetStepAdditionalParametersResponse)new GetStepAdditionalParametersResponder()
					.processRequest(new GetStepAdditionalParametersRequest(asked), application, connection, Locale.US, session);
			ReportScheduleOverrides back = (ReportScheduleOverrides)read.getParams();
			assertTrue(back.isOverrideDisposition());
			assertFalse(back.isStoreResults());
			assertTrue(back.isDistributeResults());
			assertFalse(back.isPrintResults());

			new DeleteScheduleResponder().processRequest(new DeleteScheduleRequest(js), application, connection, Locale.US, session);
			assertNull(row());
		} finally {
			new DeleteScheduleResponder().processRequest(new DeleteScheduleRequest(js), application, connection, Locale.US, session);
			new SetSchedulerStateResponder().processRequest(new SetSchedulerStateRequest(1), application, connection,
					Locale.US, session);
			application.getLockManager().releaseLocks(session);
			sql("delete from sched_addparams_report where schedule_id = '" + JOB + "'");
			sql("delete from sched_schedulables where object_type = '" + STEP_TYPE + "'");
			application.getCoreDataSource().deleteObjectSecurity(application, connection, report);
			ReportingMethodsDesigner.deleteReport(application, connection, report, false);
			connection.close();
		}
	}
}
