package com.zalvorio.Server.Responders.Operations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.Reforecast;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.ReforecastSet;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.VersionClassYear;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Operations.Reforecast.ExecuteReforecastRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Operations.Reforecast.ExecuteReforecastResponse;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Operations.Reforecast.GetReforecastsRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Operations.Reforecast.GetReforecastsResponse;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Operations.Reforecast.UpdateReforecastsRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Operations.Reforecast.UpdateReforecastsResponse;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBConnectionTest;
import com.zalvorio.Server.Responders.ModelAdmin.Operations.Reforecast.ExecuteReforecastResponder;
import com.zalvorio.Server.Responders.ModelAdmin.Operations.Reforecast.GetReforecastsResponder;
import com.zalvorio.Server.Responders.ModelAdmin.Operations.Reforecast.UpdateReforecastsResponder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Model admin's reforecasts, through their responders as ModelAdminTransactions sends the requests
 * (db/operations.sql): the class of OperationsModel is given two periods P1 and P2 (in
 * year-to-date, after the amount column) and a to-date version OPS ACTUAL; a reforecast of the
 * source into the target, with actuals to P1 and the periods to date locked, is saved
 * (UpdateReforecastsRequest), listed (GetReforecastsRequest) and run (ExecuteReforecastRequest):
 * the target takes P1 from the actuals and P2 from the source, through the staging table and
 * IMPORT_EXECUTE, and its columns to P1 are locked (VERSION_DELETE_VCY_COL_LOCKS, then
 * VERSION_INSERT_VCY_COL_LOCKS).
 */
public class ReforecastResponderTest {

	@BeforeClass
	public static void startServer() throws Exception {
		DBConnectionTest.startServer();
		DBConnectionTest.cleanUp();
	}

	@Test
	public void aReforecastIsSavedListedAndRunOverTheCells() throws Exception {
		Application application = Application.getInstance();
		DBConnection connection = application.createConnection();
		connection.setAutoCommit(true);
		Session session = new Session(1, application.getUserNoPassword(new User("ADMIN", "")));
		try {
			OperationsModel.write(true);
			OperationsModel.execute(
				"insert into class_columns (class_id, column_id, physical_col_no, display_col_no, col_type, no_decimals, ytd, allow_update_reforecasts) values ('OPS CLASS', 'P1', 1, 1, 0, 2, 'Y', 'Y'), ('OPS CLASS', 'P2', 2, 2, 0, 2, 'Y', 'Y')",
				"insert into versions (version_id) values ('OPS ACTUAL')",
				"insert into class_version_rels values ('OPS CLASS', 'OPS ACTUAL')",
				"insert into version_class_years (version_id, class_id, year, allow_balances_update) values ('OPS ACTUAL', 'OPS CLASS', 'OPS YEAR', 'Y')",
				"insert into security_user_objects values ('ADMIN', 'Version', 'OPS ACTUAL', 7, 7, 7, 7, 7, 7, 7, 7, 7, 0)",
				"insert into cells (version, class, year, key_id, level_no, item_no, column_no, amount) values ('OPS VERSION', 'OPS CLASS', 'OPS YEAR', 'D1-100', 0, 0, 2, 100), ('OPS VERSION', 'OPS CLASS', 'OPS YEAR', 'D1-100', 0, 0, 3, 200)",
				"insert into cell_keys (version_id, class_id, year, key_id, description) values ('OPS ACTUAL', 'OPS CLASS', 'OPS YEAR', 'D1-100', '')",
				"insert into cell_key_elements values ('OPS ACTUAL', 'OPS CLASS', 'OPS YEAR', 'D1-100', 'OPS DEPT', 'D1'), ('OPS ACTUAL', 'OPS CLASS', 'OPS YEAR', 'D1-100', 'OPS ACCT', '100')",
				"insert into cells (version, class, year, key_id, level_no, item_no, column_no, amount) values ('OPS ACTUAL', 'OPS CLASS', 'OPS YEAR', 'D1-100', 0, 0, 2, 90)");
			ReforecastSet set = reforecasts(application, connection, session);
			update(application, connection, session, Collections.<Reforecast>emptyList(), Collections.singletonList(reforecast(set, session)));

			Reforecast listed = find(reforecasts(application, connection, session));
			assertEquals("OPS ACTUAL", listed.getToDateVersionClassYear().getVersion().getVersionId());
			assertEquals("OPS TARGET", listed.getTargetVersionClassYear().getVersion().getVersionId());
			assertEquals("P1", listed.getToDatePeriod().getColumnId());
			assertTrue(listed.isLockToDatePeriods());

			Response response = new ExecuteReforecastResponder().processRequest(
					new ExecuteReforecastRequest(new Reforecast("OPS REFORECAST")), application, connection, Locale.US, session);
			assertTrue(response.toString(), response instanceof ExecuteReforecastResponse);
			assertEquals(90, OperationsModel.amount("OPS TARGET", "D1-100", 1), 0);
			assertEquals(200, OperationsModel.amount("OPS TARGET", "D1-100", 2), 0);
			// The columns to P1 (display 0 and 1) are locked on the target, P2 is not.
			assertEquals(2, OperationsModel.count("select count(*) from version_vcy_column_locks where version_id = 'OPS TARGET' and class_id = 'OPS CLASS' and physical_col_no in (0, 1)"));
			assertEquals(0, OperationsModel.count("select count(*) from version_vcy_column_locks where version_id = 'OPS TARGET' and class_id = 'OPS CLASS' and physical_col_no = 2"));
		} finally {
			application.getLockManager().releaseLocks(session);
			update(application, connection, session, Collections.singletonList(new Reforecast("OPS REFORECAST")), Collections.<Reforecast>emptyList());
			OperationsModel.write(false);
			connection.close();
		}
	}

	private static ReforecastSet reforecasts(Application application, DBConnection connection, Session session) throws Exception {
		Response response = new GetReforecastsResponder().processRequest(new GetReforecastsRequest(), application, connection, Locale.US, session);
		assertTrue(response.toString(), response instanceof GetReforecastsResponse);
		return ((GetReforecastsResponse)response).getReforecastSet();
	}

	/** The reforecast as the Model admin panels build it: the creator's levels, source, to-date and target, to-date period P1. */
	private static Reforecast reforecast(ReforecastSet set, Session session) {
		ClassOutline co = set.getAllClasses().get(set.getAllClasses().indexOf(new ClassOutline("OPS CLASS")));
		Year year = set.getAllYears().get(set.getAllYears().indexOf(new Year("OPS YEAR")));
		Reforecast reforecast = new Reforecast("OPS REFORECAST");
		reforecast.getUserSecurity().add(new ObjectSecurity(session.getUser(), reforecast, new int[] { 6, 7, 6, 7, 7, 7, 7, 7, 7, 0 }));
		reforecast.setSourceVersionClassYear(new VersionClassYear(version(set, "OPS VERSION"), co, year));
		reforecast.setToDateVersionClassYear(new VersionClassYear(version(set, "OPS ACTUAL"), co, year));
		reforecast.setTargetVersionClassYear(new VersionClassYear(version(set, "OPS TARGET"), co, year));
		reforecast.setCurrentPeriod(false);
		reforecast.setToDatePeriod(co.getClassColumn(1));
		reforecast.setLockToDatePeriods(true);
		reforecast.setChanged(true);
		return reforecast;
	}

	private static Version version(ReforecastSet set, String id) {
		return set.getAllVersions().get(set.getAllVersions().indexOf(new Version(id)));
	}

	private static void update(Application application, DBConnection connection, Session session, List<Reforecast> deletes,
			List<Reforecast> updates) throws Exception {
		Response response = new UpdateReforecastsResponder().processRequest(new UpdateReforecastsRequest(new ArrayList<Reforecast>(deletes),
				new ArrayList<Reforecast>(updates)), application, connection, Locale.US, session);
		assertTrue(response.toString(), response instanceof UpdateReforecastsResponse);
	}

	private static Reforecast find(ReforecastSet set) {
		int i = set.getReforecasts().indexOf(new Reforecast("OPS REFORECAST"));
		assertTrue("OPS REFORECAST not in " + set.getReforecasts(), i >= 0);
		return set.getReforecasts().get(i);
	}
}
