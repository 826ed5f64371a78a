package com.zalvorio.Server.Responders.Requests;

import static com.zalvorio.Server.Responders.ClientPipe.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalvorio.ClientServer.Data.CapitalPlan.SystemAdmin.CapitalRollover;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Requests.RequestModelDataSet;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.RequestResponse.Requests.Administration.ExecuteRolloverRequest;
import com.zalvorio.ClientServer.RequestResponse.Requests.Administration.ExecuteRolloverResponse;
import com.zalvorio.ClientServer.RequestResponse.Requests.Administration.LoadModelRequest;
import com.zalvorio.ClientServer.RequestResponse.Requests.Administration.LoadModelResponse;
import com.zalvorio.ClientServer.RequestResponse.Requests.Administration.UpdateModelRequest;
import com.zalvorio.ClientServer.RequestResponse.Requests.Administration.UpdateModelResponse;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBConnectionTest;
import com.zalvorio.Server.Responders.Requests.Administration.ExecuteRolloverResponder;
import com.zalvorio.Server.Responders.Requests.Administration.LoadModelResponder;
import com.zalvorio.Server.Responders.Requests.Administration.UpdateModelResponder;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Plan Requests' rollover as the Administration tab's rollover panel runs it
 * (db/requests_admin.sql; ReqRolloverPanel keeps only the columns tab): the administrator sets the
 * rollover's source and target years and saves the model (UpdateModelRequest), then executes the
 * rollover (ExecuteRolloverRequest: executeRollover reads the saved settings back, and
 * RequestRolloverUtilities rolls the request class's amounts of the source year into the target
 * year through the staging import of operations.sql). The model and the source amount are written
 * as plain rows, under this test's own names; the rollover's tables hold no ids of the test's, so
 * they are emptied after it.
 */
public class RequestRolloverResponderTest {

	private static final String URL = System.getProperty("fmw.db.url", "jdbc:postgresql://127.0.0.1:5432/fmw");

	private static final String[] MODEL = {
		"insert into years (year, is_enabled) values ('JUNITRO YEAR', 'Y'), ('JUNITRO NEXT', 'Y')",
		"insert into elements (element_id, max_length) values ('JUNITRO REQUEST', 10), ('JUNITRO FUND', 10)",
		"insert into element_items (element_id, element_item, element_item_description) values ('JUNITRO FUND', 'F1', 'Taxes'), ('JUNITRO REQUEST', 'R1', 'Library')",
		"insert into versions (version_id, version_comment) values ('JUNITRO VERSION', 'requests')",
		"insert into classes (class_id, class_comment, allow_update_header) values ('JUNITRO REQUESTS', 'requests', 'Y')",
		"insert into class_keys (class_id, element_id, physical_seq_no, display_seq_no) values ('JUNITRO REQUESTS', 'JUNITRO REQUEST', 0, 0), ('JUNITRO REQUESTS', 'JUNITRO FUND', 1, 1)",
		"insert into class_columns (class_id, column_id, physical_col_no, display_col_no, col_type, allow_update_header) values ('JUNITRO REQUESTS', 'AMOUNT', 0, 0, 0, 'Y')",
		"insert into class_version_rels values ('JUNITRO REQUESTS', 'JUNITRO VERSION')",
		"insert into version_class_years (version_id, class_id, year, allow_balances_update) values ('JUNITRO VERSION', 'JUNITRO REQUESTS', 'JUNITRO YEAR', 'Y'), ('JUNITRO VERSION', 'JUNITRO REQUESTS', 'JUNITRO NEXT', 'Y')",
		"insert into security_user_objects select 'ADMIN', t, o, 7, 7, 7, 7, 7, 7, 7, 7, 7, 0 from (values ('Class', 'JUNITRO REQUESTS'), ('Version', 'JUNITRO VERSION'), ('Element', 'JUNITRO REQUEST'), ('Element', 'JUNITRO FUND')) v(t, o)",
		"insert into rq_mapping (target_class_id, project_element_id, category_element_id, all_versions) values ('JUNITRO REQUESTS', 'JUNITRO REQUEST', 'JUNITRO FUND', 'Y')",
		"insert into rq_requests (element_id, element_item) values ('JUNITRO REQUEST', 'R1')",
		"insert into cell_keys (version_id, class_id, year, key_id, description) values ('JUNITRO VERSION', 'JUNITRO REQUESTS', 'JUNITRO YEAR', 'R1-F1', '')",
		"insert into cell_key_elements values ('JUNITRO VERSION', 'JUNITRO REQUESTS', 'JUNITRO YEAR', 'R1-F1', 'JUNITRO REQUEST', 'R1'), ('JUNITRO VERSION', 'JUNITRO REQUESTS', 'JUNITRO YEAR', 'R1-F1', 'JUNITRO FUND', 'F1')",
		"insert into cells (version, class, year, key_id, level_no, item_no, column_no, amount) values ('JUNITRO VERSION', 'JUNITRO REQUESTS', 'JUNITRO YEAR', 'R1-F1', 0, 0, 1, 400)",
	};

	/** The rollover's settings (tables without ids of the test's, whole), then the model's rows. */
	private static final String[] CLEAN = {
		"delete from rq_rollover_columns", "delete from rq_rollover_attributes", "delete from rq_rollover_projects", "delete from rq_rollover",
		"delete from element_item_elem_rels where element_id like 'JUNITRO %'",
		"delete from cell_history where class_id like 'JUNITRO %'", "delete from cells where class like 'JUNITRO %'",
		"delete from cell_key_elements where class_id like 'JUNITRO %'", "delete from cell_keys where class_id like 'JUNITRO %'",
		"delete from rq_requests where element_id like 'JUNITRO %'", "delete from security_user_objects where object_id like 'JUNITRO %'",
		"delete from element_items where element_id like 'JUNITRO %'", "delete from rq_mapping where target_class_id like 'JUNITRO %'",
		"delete from version_class_years where class_id like 'JUNITRO %'", "delete from class_version_rels where class_id like 'JUNITRO %'",
		"delete from class_columns where class_id like 'JUNITRO %'", "delete from class_keys where class_id like 'JUNITRO %'",
		"delete from classes where class_id like 'JUNITRO %'", "delete from versions where version_id like 'JUNITRO %'",
		"delete from elements where element_id like 'JUNITRO %'", "delete from years where year like 'JUNITRO %'",
	};

	@BeforeClass
	public static void startServer() throws Exception {
		DBConnectionTest.startServer();
		DBConnectionTest.cleanUp();
	}

	@Test
	public void theSavedRolloverRollsTheSourceYearIntoTheTarget() throws Exception {
		Application application = Application.getInstance();
		DBConnection connection = application.createConnection();
		connection.setAutoCommit(true);
		User admin = application.getUserNoPassword(new User("ADMIN", ""));
		Session session = new Session(1, admin);
		try {
			sql(CLEAN, MODEL);
			Response response = sent(new LoadModelResponder().processRequest(sent(new LoadModelRequest()), application, connection,
					Locale.US, session));
			assertTrue(response.toString(), response instanceof LoadModelResponse);
			RequestModelDataSet model = ((LoadModelResponse)response).getModelDataSet();

			// the rollover panel: source and target
			CapitalRollover rollover = model.getRollover();
			Version version = model.getVersions().get(model.getVersions().indexOf(new Version("JUNITRO VERSION")));
			rollover.getSourceVcy().setVersion(version);
			rollover.getSourceVcy().setYear(model.getYears().get(model.getYears().indexOf(new Year("JUNITRO YEAR"))));
			rollover.getTargetVcy().setVersion(version);
			rollover.getTargetVcy().setYear(model.getYears().get(model.getYears().indexOf(new Year("JUNITRO NEXT"))));
			rollover.setClearExistingTargetData(false);
			rollover.setChanged(true);
			response = sent(new UpdateModelResponder().processRequest(sent(new UpdateModelRequest((RequestModelDataSet)model.createUpdateSet())),
					application, connection, Locale.US, session));
			assertTrue(response.toString(), response instanceof UpdateModelResponse);

			response = sent(new ExecuteRolloverResponder().processRequest(sent(new ExecuteRolloverRequest()), application, connection,
					Locale.US, session));
			assertTrue(response.toString(), response instanceof ExecuteRolloverResponse);
			String messages = ((ExecuteRolloverResponse)response).getMessages();
			assertTrue(messages, messages.contains("Rollover successful."));
			assertEquals(400, count("select sum(amount) from cells where class = 'JUNITRO REQUESTS' and year = 'JUNITRO NEXT'"));
		} finally {
			sql(CLEAN, new String[0]);
			connection.close();
		}
	}

	private static int count(String sql) throws Exception {
		Connection c = DriverManager.getConnection(URL, "postgres", "");
		try {
			ResultSet rs = c.createStatement().executeQuery(sql);
			rs.next();
			return rs.getInt(1);
		} finally {
			c.close();
		}
	}

	private static void sql(String[] clean, String[] statements) throws Exception {
		Connection c = DriverManager.getConnection(URL, "postgres", "");
		try {
			Statement s = c.createStatement();
			for (String sql : clean)
				s.execute(sql);
			for (String sql : statements)
				s.execute(sql);
		} finally {
			c.close();
		}
	}
}
