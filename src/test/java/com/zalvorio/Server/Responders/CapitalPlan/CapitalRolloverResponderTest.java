package com.zalvorio.Server.Responders.CapitalPlan;

import static com.zalvorio.Server.Responders.ClientPipe.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalvorio.ClientServer.Data.CapitalPlan.ModelDataSet;
import com.zalvorio.ClientServer.Data.CapitalPlan.SystemAdmin.CapitalRollover;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.RequestResponse.CapitalPlan.Administration.ExecuteRolloverRequest;
import com.zalvorio.ClientServer.RequestResponse.CapitalPlan.Administration.ExecuteRolloverResponse;
import com.zalvorio.ClientServer.RequestResponse.CapitalPlan.Administration.LoadModelRequest;
import com.zalvorio.ClientServer.RequestResponse.CapitalPlan.Administration.LoadModelResponse;
import com.zalvorio.ClientServer.RequestResponse.CapitalPlan.Administration.UpdateModelRequest;
import com.zalvorio.ClientServer.RequestResponse.CapitalPlan.Administration.UpdateModelResponse;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBConnectionTest;
import com.zalvorio.Server.Responders.CapitalPlan.Administration.ExecuteRolloverResponder;
import com.zalvorio.Server.Responders.CapitalPlan.Administration.LoadModelResponder;
import com.zalvorio.Server.Responders.CapitalPlan.Administration.UpdateModelResponder;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Capital Planning's rollover as the Administration tab's rollover panel runs it
 * (db/capital_admin.sql): the administrator sets the rollover's source and target years (plan
 * only) and saves the model (UpdateModelRequest), then executes the rollover
 * (ExecuteRolloverRequest), which reads the saved settings back and rolls the capital class's
 * amounts of the source year into the target year. The model and the source amount are written
 * as plain rows, under this test's own names.
 */
public class CapitalRolloverResponderTest {

	private static final String URL = System.getProperty("fmw.db.url", "jdbc:postgresql://127.0.0.1:5432/fmw");

	private static final String[] MODEL = {
		"insert into years (year, is_enabled) values ('CPROLL YEAR', 'Y'), ('CPROLL NEXT', 'Y')",
		"insert into elements (element_id, max_length) values ('CPROLL PROJECT', 10), ('CPROLL FUND', 10)",
		"insert into element_items (element_id, element_item, element_item_description) values ('CPROLL FUND', 'F1', 'Taxes'), ('CPROLL PROJECT', 'P1', 'Road')",
		"insert into versions (version_id, version_comment) values ('CPROLL VERSION', 'capital')",
		"insert into classes (class_id, class_comment, allow_update_header) values ('CPROLL CAPITAL', 'capital', 'Y')",
		"insert into class_keys (class_id, element_id, physical_seq_no, display_seq_no) values ('CPROLL CAPITAL', 'CPROLL PROJECT', 0, 0), ('CPROLL CAPITAL', 'CPROLL FUND', 1, 1)",
		"insert into class_columns (class_id, column_id, physical_col_no, display_col_no, col_type, allow_update_header) values ('CPROLL CAPITAL', 'AMOUNT', 0, 0, 0, 'Y')",
		"insert into class_version_rels values ('CPROLL CAPITAL', 'CPROLL VERSION')",
		"insert into version_class_years (version_id, class_id, year, allow_balances_update) values ('CPROLL VERSION', 'CPROLL CAPITAL', 'CPROLL YEAR', 'Y'), ('CPROLL VERSION', 'CPROLL CAPITAL', 'CPROLL NEXT', 'Y')",
		"insert into security_user_objects select 'ADMIN', t, o, 7, 7, 7, 7, 7, 7, 7, 7, 7, 0 from (values ('Class', 'CPROLL CAPITAL'), ('Version', 'CPROLL VERSION'), ('Element', 'CPROLL PROJECT'), ('Element', 'CPROLL FUND')) v(t, o)",
		"insert into cp_mapping (target_class_id, project_element_id, category_element_id, all_versions) values ('CPROLL CAPITAL', 'CPROLL PROJECT', 'CPROLL FUND', 'Y')",
		"insert into cp_projects (element_id, element_item) values ('CPROLL PROJECT', 'P1')",
		"insert into cell_keys (version_id, class_id, year, key_id, description) values ('CPROLL VERSION', 'CPROLL CAPITAL', 'CPROLL YEAR', 'P1-F1', '')",
		"insert into cell_key_elements values ('CPROLL VERSION', 'CPROLL CAPITAL', 'CPROLL YEAR', 'P1-F1', 'CPROLL PROJECT', 'P1'), ('CPROLL VERSION', 'CPROLL CAPITAL', 'CPROLL YEAR', 'P1-F1', 'CPROLL FUND', 'F1')",
		"insert into cells (version, class, year, key_id, level_no, item_no, column_no, amount) values ('CPROLL VERSION', 'CPROLL CAPITAL', 'CPROLL YEAR', 'P1-F1', 0, 0, 1, 400)",
	};

	/** The rollover's settings (one-row tables, whole), then the model's rows. */
	private static final String[] CLEAN = {
		"delete from cp_rollover_columns", "delete from cp_rollover_attributes", "delete from cp_rollover_projects", "delete from cp_rollover",
		"delete from element_item_elem_rels where element_id like 'CPROLL %'",
		"delete from cell_history where class_id like 'CPROLL %'", "delete from cells where class like 'CPROLL %'",
		"delete from cell_key_elements where class_id like 'CPROLL %'", "delete from cell_keys where class_id like 'CPROLL %'",
		"delete from cp_projects where element_id like 'CPROLL %'", "delete from security_user_objects where object_id like 'CPROLL %'",
		"delete from element_items where element_id like 'CPROLL %'", "delete from cp_mapping where target_class_id like 'CPROLL %'",
		"delete from version_class_years where class_id like 'CPROLL %'", "delete from class_version_rels where class_id like 'CPROLL %'",
		"delete from class_columns where class_id like 'CPROLL %'", "delete from class_keys where class_id like 'CPROLL %'",
		"delete from classes where class_id like 'CPROLL %'", "delete from versions where version_id like 'CPROLL %'",
		"delete from elements where element_id like 'CPROLL %'", "delete from years where year like 'CPROLL %'",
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
			ModelDataSet model = ((LoadModelResponse)response).getModelDataSet();

			// the rollover panel: source and target, the plan only
			CapitalRollover rollover = model.getRollover();
			Version version = model.getVersions().get(model.getVersions().indexOf(new Version("CPROLL VERSION")));
			rollover.getSourceVcy().setVersion(version);
			rollover.getSourceVcy().setYear(model.getYears().get(model.getYears().indexOf(new Year("CPROLL YEAR"))));
			rollover.getTargetVcy().setVersion(version);
			rollover.getTargetVcy().setYear(model.getYears().get(model.getYears().indexOf(new Year("CPROLL NEXT"))));
			rollover.setClearExistingTargetData(false);
			rollover.setRolloverOpImpact(false);
			rollover.setRolloverFundManager(false);
			rollover.setChanged(true);
			response = sent(new UpdateModelResponder().processRequest(sent(new UpdateModelRequest(model.createUpdateSet())),
					application, connection, Locale.US, session));
			assertTrue(response.toString(), response instanceof UpdateModelResponse);

			response = sent(new ExecuteRolloverResponder().processRequest(sent(new ExecuteRolloverRequest()), application, connection,
					Locale.US, session));
			String messages = ((ExecuteRolloverResponse)response).getMessages();
			assertTrue(messages, messages.contains("Rollover successful."));
			assertEquals(400, count("select sum(amount) from cells where class = 'CPROLL CAPITAL' and year = 'CPROLL NEXT'"));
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
