package com.zalvorio.Server.Responders.ProcessMonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalvorio.ClientServer.Data.ProcessMonitor.MonitorablePlaceHolder;
import com.zalvorio.ClientServer.Data.ProcessMonitor.ProcessMonitorParams;
import com.zalvorio.ClientServer.Data.ProcessMonitor.ProcessRecord;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralOKResponse;
import com.zalvorio.ClientServer.RequestResponse.ProcessMonitor.DeleteProcessMonitorRecordsRequest;
import com.zalvorio.ClientServer.RequestResponse.ProcessMonitor.GetProcessMonitorParamsRequest;
import com.zalvorio.ClientServer.RequestResponse.ProcessMonitor.GetProcessMonitorParamsResponse;
import com.zalvorio.ClientServer.RequestResponse.ProcessMonitor.GetProcessMonitorRecordsRequest;
import com.zalvorio.ClientServer.RequestResponse.ProcessMonitor.GetProcessMonitorRecordsResponse;
import com.zalvorio.ClientServer.RequestResponse.ProcessMonitor.UpdateProcessMonitorParamsRequest;
import com.zalvorio.ClientServer.RequestResponse.ProcessMonitor.UpdateProcessMonitorRecordRequest;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBConnectionTest;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.ProcessMonitor.ProcessMonitorUtilities;
import com.zalvorio.Server.Managers.Translator;

import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Processes Monitor module as the client runs it (db/processes.sql): a process writes its record
 * and report rows as the server's jobs do (ProcessMonitorUtilities), the client lists it with its rows,
 * the stored record is read back by id, a cancel request updates its header, the settings are saved and
 * read back, and the client deletes it. The server starts as in DBConnectionTest.
 */
public class ProcessMonitorResponderTest {

	@BeforeClass
	public static void startServer() throws Exception {
		DBConnectionTest.startServer();
		DBConnectionTest.cleanUp();
	}

	private static ProcessRecord listed(Application application, DBConnection connection, Session session, int id) throws Exception {
		Response r = new GetProcessMonitorRecordsResponder().processRequest(new GetProcessMonitorRecordsRequest(false),
				application, connection, Locale.US, session);
		for (Object o : ((GetProcessMonitorRecordsResponse)r).getRecords())
			if (((ProcessRecord)o).getUniqueId() == id)
				return (ProcessRecord)o;
		return null;
	}

	@Test
	public void aProcessIsListedWithItsRowsReadBackCanceledAndDeleted() throws Exception {
		Application application = Application.getInstance();
		DBConnection connection = application.createConnection();
		connection.setAutoCommit(true);
		User admin = application.getUserNoPassword(new User("ADMIN", ""));
		Session session = new Session(1, admin);
		Translator translator = new Translator(application, Locale.US);
		ProcessMonitorParams saved = ((GetProcessMonitorParamsResponse)new GetProcessMonitorParamsResponder().processRequest(
				new GetProcessMonitorParamsRequest(), application, connection, Locale.US, session)).getParams();
		ProcessRecord pr = null;
		try {
			pr = ProcessMonitorUtilities.createProcessRecord(application, session,
					new MonitorablePlaceHolder("JUNIT PROCESS", "JUNIT ID"), translator, "Started");
			ProcessMonitorUtilities.updateProcessRecord(application, pr, "Step one", true);
			int id = pr.getUniqueId();

			ProcessRecord shown = listed(application, connection, session, id);
			assertNotNull("the process is listed", shown);
			assertEquals("JUNIT ID", shown.getMonitoredObject().getObjectId());
			assertEquals("Step one", shown.getReport().getRecords().get(0)[0]);

			// opened again from what is stored: header, widths, headers and the step row
			ProcessRecord stored = application.getCoreDataSource().getProcessRecord(application, connection, id);
			assertNotNull("the process is stored", stored);
			assertEquals("ADMIN", stored.getSession().getUser().getUserName());
			assertEquals("JUNIT PROCESS", stored.getMonitoredObject().getObjectType());
			assertEquals("Step one", stored.getMessage());
			assertEquals(ProcessRecord.STATUS_STARTED, stored.getStatus());
			assertEquals(150, stored.getReport().getColumnWidths()[0]);
			assertEquals("Step", stored.getReport().getColumnHeaders()[0]);
			assertEquals(1, stored.getReport().getRecords().size());
			assertEquals("Step one", stored.getReport().getRecords().get(0)[0]);

			// the client's Cancel: the row is marked and sent; the server updates the header only
			shown.updateMessage(ProcessRecord.STATUS_CANCEL_REQUESTED);
			new UpdateProcessMonitorRecordResponder().processRequest(new UpdateProcessMonitorRecordRequest(shown),
					application, connection, Locale.US, session);
			stored = application.getCoreDataSource().getProcessRecord(application, connection, id);
			assertEquals(ProcessRecord.STATUS_CANCEL_REQUESTED, stored.getStatus());
			assertNotNull(stored.getEndDate());
			assertEquals(1, stored.getReport().getRecords().size());

			// the settings: clear automatically after 45 days
			ProcessMonitorParams params = new ProcessMonitorParams();
			params.setAutoClear(true);
			params.setNoDays(45);
			new UpdateProcessMonitorParamsResponder().processRequest(new UpdateProcessMonitorParamsRequest(params),
					application, connection, Locale.US, session);
			ProcessMonitorParams read = application.getCoreDataSource().getProcessParams(application, connection);
			assertTrue(read.isAutoClear());
			assertEquals(45, read.getNoDays());

			// the client's Delete of its own record (type 0)
			Response deleted = new DeleteProcessMonitorRecordsResponder().processRequest(
					new DeleteProcessMonitorRecordsRequest(0, id, admin), application, connection, Locale.US, session);
			assertTrue(deleted instanceof GeneralOKResponse);
			assertNull("the process is no longer listed", listed(application, connection, session, id));
			assertNull("the process is no longer stored", application.getCoreDataSource().getProcessRecord(application, connection, id));
			for (ProcessRecord r : application.getCoreDataSource().getProcessRecords(application, connection))
				assertTrue("no record is left", r.getUniqueId() != id);
			pr = null;
		} finally {
			if (pr != null)
				application.getProcessMonitor().clearProcessMonitor(pr.getUniqueId());
			application.getProcessMonitor().updateProcessMonitorParams(saved);
			connection.close();
		}
	}

	@Test
	public void deleteAllRemovesTheStoredProcesses() throws Exception {
		Application application = Application.getInstance();
		DBConnection connection = application.createConnection();
		connection.setAutoCommit(true);
		Session session = new Session(1, application.getUserNoPassword(new User("ADMIN", "")));
		try {
			int id = ProcessMonitorUtilities.createProcessRecord(application, session,
					new MonitorablePlaceHolder("JUNIT PROCESS", "JUNIT ALL"), new Translator(application, Locale.US), "Started").getUniqueId();
			// the client's Delete all (type 4)
			new DeleteProcessMonitorRecordsResponder().processRequest(new DeleteProcessMonitorRecordsRequest(4, 0, null),
					application, connection, Locale.US, session);
			assertNull("the process is no longer stored", application.getCoreDataSource().getProcessRecord(application, connection, id));
		} finally {
			connection.close();
		}
	}
}
