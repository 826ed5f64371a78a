package com.zalvorio.Server.Responders.Operations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalvorio.AddIns.Test.ClientServer.TestAddInRoutineRunTimeParams;
import com.zalvorio.AddIns.Test.ClientServer.TestAddInRoutineStaticParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Common.Range;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ClassElementRange;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutine;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutineSet;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.VersionClassYear;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Data.SystemAdmin.AddIn;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Operations.AddInRoutine.ExecuteAddInRoutineRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Operations.AddInRoutine.ExecuteAddInRoutineResponse;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Operations.AddInRoutine.GetAddInRoutinesRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Operations.AddInRoutine.GetAddInRoutinesResponse;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Operations.AddInRoutine.UpdateAddInRoutinesRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Operations.AddInRoutine.UpdateAddInRoutinesResponse;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBConnectionTest;
import com.zalvorio.Server.Responders.ModelAdmin.Operations.AddInRoutine.ExecuteAddInRoutineResponder;
import com.zalvorio.Server.Responders.ModelAdmin.Operations.AddInRoutine.GetAddInRoutinesResponder;
import com.zalvorio.Server.Responders.ModelAdmin.Operations.AddInRoutine.UpdateAddInRoutinesResponder;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Model admin's add-in routines, through their responders as ModelAdminTransactions sends the
 * requests (db/operations_addins.sql): the test add-ins of 003_AddIns are saved as System admin
 * saves them (a UI add-in, type 10, and the executing add-in, type 9, whose server class
 * TestAddInRoutineServer also keeps the static parameters); a routine over OperationsModel's
 * source, with the UI and executing add-ins, static parameters and element ranges (department all,
 * account 100 to 100), is saved (UpdateAddInRoutinesRequest: the add-in is handed the static
 * parameters), listed and read back (GetAddInRoutinesRequest: the add-in gives its own static
 * parameters), run (ExecuteAddInRoutineRequest: the key in the ranges, D1-100 and not D1-200, is
 * staged under "Addin" while the add-in runs, then cleared, and the process record ends
 * successful) and deleted. The test add-in does no work over the cells; it only reports progress
 * for nine seconds.
 */
public class AddInRoutineResponderTest {

	private static final String ROUTINE = "OPS ADDIN ROUTINE";

	@BeforeClass
	public static void startServer() throws Exception {
		DBConnectionTest.startServer();
		DBConnectionTest.cleanUp();
	}

	@Test
	public void anAddInRoutineIsSavedListedRunAndDeleted() throws Exception {
		Application application = Application.getInstance();
		DBConnection connection = application.createConnection();
		connection.setAutoCommit(true);
		Session session = new Session(1, application.getUserNoPassword(new User("ADMIN", "")));
		try {
			OperationsModel.write(true);
			OperationsModel.execute("delete from system_addins where addin_id like 'OPS %'",
				"insert into system_addins (addin_id, addin_type, client_object, server_object) values "
					+ "('OPS ROUTINE UI', 10, 'com.zalvorio.AddIns.Test.Client.TestAddInRoutineUI', ''), "
					+ "('OPS ROUTINE SERVER', 9, '', 'com.zalvorio.AddIns.Test.Server.TestAddInRoutineServer')");
			AddInRoutineSet set = addInRoutines(application, connection, session);
			application.setDispatchMessage(null);
			update(application, connection, session, Collections.<AddInRoutine>emptyList(), Collections.singletonList(addInRoutine(set, session)));
			assertTrue(application.getDispatchMessage(), application.getDispatchMessage().contains("selected=true, string=OPS"));

			AddInRoutine listed = find(addInRoutines(application, connection, session));
			assertEquals("OPS VERSION", listed.getVersionClassYear().getVersion().getVersionId());
			assertEquals("OPS CLASS", listed.getVersionClassYear().getClassOutline().getClassId());
			assertEquals("OPS ROUTINE UI", listed.getAddInUI().getAddInId());
			assertEquals("OPS ROUTINE SERVER", listed.getAddInExecute().getAddInId());
			assertTrue(listed.isUiAddIn());
			assertEquals("[OPS ACCT 100-100, OPS DEPT all]", ranges(listed.getRanges()));
			assertEquals("JORDAN", ((TestAddInRoutineStaticParams)listed.getStaticParams()).getString());
			// An edited routine is saved again: deleted with its ranges, then inserted.
			listed.setComment("OPS again");
			update(application, connection, session, Collections.<AddInRoutine>emptyList(), Collections.singletonList(listed));
			assertEquals(1, OperationsModel.count("select count(*) from addin_routines where addin_routine_id = '" + ROUTINE + "' and addin_routine_comment = 'OPS again'"));
			assertEquals(2, OperationsModel.count("select count(*) from addin_routine_element_ranges where addin_routine_id = '" + ROUTINE + "'"));

			// The run, watched from another connection while the add-in works.
			final AtomicInteger staged = new AtomicInteger(-1);
			Thread watcher = new Thread(() -> {
				try {
					for (int i = 0; i < 80 && staged.get() <= 0; i++) {
						Thread.sleep(100);
						staged.set(OperationsModel.count("select count(*) from import_export_staging where import_export_id = 'Addin' and key_id like 'D1-%'"));
						if (staged.get() > 0 && OperationsModel.count("select count(*) from import_export_staging where import_export_id = 'Addin' and key_id = 'D1-200'") > 0)
							staged.set(99);
					}
				} catch (Exception ex) {
					staged.set(-2);
				}
			});
			watcher.start();
			listed.setRunTimeParams(new TestAddInRoutineRunTimeParams());
			Response response = new ExecuteAddInRoutineResponder().processRequest(
					new ExecuteAddInRoutineRequest(listed), application, connection, Locale.US, session);
			watcher.join();
			assertTrue(response.toString(), response instanceof ExecuteAddInRoutineResponse);
			assertEquals("keys of the ranges staged during the run", 1, staged.get());
			assertEquals(0, OperationsModel.count("select count(*) from import_export_staging where import_export_id = 'Addin'"));
			assertEquals(1, OperationsModel.count("select count(*) from process_records where object_id = '" + ROUTINE + "' and status = 2 and percent_complete = 100"));

			update(application, connection, session, Collections.singletonList(new AddInRoutine(ROUTINE)), Collections.<AddInRoutine>emptyList());
			assertFalse(addInRoutines(application, connection, session).getAddInRoutines().contains(new AddInRoutine(ROUTINE)));
			assertEquals(0, OperationsModel.count("select count(*) from addin_routine_element_ranges where addin_routine_id = '" + ROUTINE + "'"));
		} finally {
			application.getLockManager().releaseLocks(session);
			update(application, connection, session, Collections.singletonList(new AddInRoutine(ROUTINE)), Collections.<AddInRoutine>emptyList());
			OperationsModel.execute("delete from system_addins where addin_id like 'OPS %'");
			OperationsModel.write(false);
			connection.close();
		}
	}

	private static AddInRoutineSet addInRoutines(Application application, DBConnection connection, Session session) throws Exception {
		Response response = new GetAddInRoutinesResponder().processRequest(new GetAddInRoutinesRequest(), application, connection, Locale.US, session);
		assertTrue(response.toString(), response instanceof GetAddInRoutinesResponse);
		return ((GetAddInRoutinesResponse)response).getAddInRoutineSet();
	}

	/** The routine as the Model admin panels build it: the creator's levels, the add-ins, static parameters and ranges. */
	private static AddInRoutine addInRoutine(AddInRoutineSet set, Session session) {
		AddInRoutine routine = new AddInRoutine(ROUTINE);
		routine.getUserSecurity().add(new ObjectSecurity(session.getUser(), routine, new int[] { 6, 7, 6, 7, 7, 7, 7, 7, 7, 0 }));
		ClassOutline co = set.getAllClasses().get(set.getAllClasses().indexOf(new ClassOutline("OPS CLASS")));
		routine.setVersionClassYear(new VersionClassYear(set.getAllVersions().get(set.getAllVersions().indexOf(new Version("OPS VERSION"))), co,
				set.getAllYears().get(set.getAllYears().indexOf(new Year("OPS YEAR")))));
		routine.setUiAddIn(true);
		routine.setAddInUI(addIn(set, "OPS ROUTINE UI"));
		routine.setAddInExecute(addIn(set, "OPS ROUTINE SERVER"));
		TestAddInRoutineStaticParams params = new TestAddInRoutineStaticParams();
		params.setSelected(true);
		params.setString("OPS");
		routine.setStaticParams(params);
		Range range = new Range();
		range.setFromRange("100");
		range.setToRange("100");
		routine.getRanges().add(new ClassElementRange(new Element("OPS ACCT"), false, range));
		routine.getRanges().add(new ClassElementRange(new Element("OPS DEPT"), true, new Range()));
		routine.setChanged(true);
		return routine;
	}

	private static AddIn addIn(AddInRoutineSet set, String id) {
		int i = set.getRoutineAddIns().indexOf(new AddIn(id));
		assertTrue(id + " not in " + set.getRoutineAddIns(), i >= 0);
		return set.getRoutineAddIns().get(i);
	}

	private static String ranges(List<ClassElementRange> ranges) {
		List<String> s = new Vector<String>();
		for (ClassElementRange r : ranges)
			s.add(r.getElement().getElementId() + " " + (r.isAll() ? "all" : r.getRange().getFromRange() + "-" + r.getRange().getToRange()));
		return s.toString();
	}

	private static void update(Application application, DBConnection connection, Session session, List<AddInRoutine> deletes,
			List<AddInRoutine> updates) throws Exception {
		Response response = new UpdateAddInRoutinesResponder().processRequest(new UpdateAddInRoutinesRequest(new Vector<AddInRoutine>(deletes),
				new Vector<AddInRoutine>(updates)), application, connection, Locale.US, session);
		assertTrue(response.toString(), response instanceof UpdateAddInRoutinesResponse);
	}

	private static AddInRoutine find(AddInRoutineSet set) {
		int i = set.getAddInRoutines().indexOf(new AddInRoutine(ROUTINE));
		assertTrue(ROUTINE + " not in " + set.getAddInRoutines(), i >= 0);
		return set.getAddInRoutines().get(i);
	}
}
