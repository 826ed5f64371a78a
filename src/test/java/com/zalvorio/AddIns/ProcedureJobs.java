package com.zalvorio.AddIns;

import static com.zalvorio.Server.Responders.ClientPipe.sent;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutine;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutineRunTimeParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutineSet;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.VersionClassYear;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.ProcessMonitor.GenericProcessMonitor;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperation;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperationParameters;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Data.SystemAdmin.AddIn;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Operations.AddInRoutine.ExecuteAddInRoutineRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Operations.AddInRoutine.GetAddInRoutinesRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Operations.AddInRoutine.GetAddInRoutinesResponse;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Operations.AddInRoutine.UpdateAddInRoutinesRequest;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.Plan.GetOperationListRequest;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.Plan.GetOperationListResponse;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.Plan.RunOperationRequest;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.Plan.RunOperationResponse;
import com.zalvorio.ClientServer.RequestResponse.SystemAdmin.DeleteAddInRequest;
import com.zalvorio.ClientServer.RequestResponse.SystemAdmin.UpdateAddInRequest;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBConnectionTest;
import com.zalvorio.Server.Responders.ModelAdmin.Operations.AddInRoutine.ExecuteAddInRoutineResponder;
import com.zalvorio.Server.Responders.ModelAdmin.Operations.AddInRoutine.GetAddInRoutinesResponder;
import com.zalvorio.Server.Responders.ModelAdmin.Operations.AddInRoutine.UpdateAddInRoutinesResponder;
import com.zalvorio.Server.Responders.SalaryPlan.Plan.GetOperationListResponder;
import com.zalvorio.Server.Responders.SalaryPlan.Plan.RunOperationResponder;
import com.zalvorio.Server.Responders.SystemAdmin.DeleteAddInResponder;
import com.zalvorio.Server.Responders.SystemAdmin.UpdateAddInResponder;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Locale;
import java.util.Vector;
import java.util.function.Function;

/**
 * The jobs of the customer add-ins that call the procedures of db/addins_procedures.sql, as the
 * program runs them for ADMIN (requests and responses cross serialized): the add-in saved as System
 * admin saves it (UpdateAddInRequest; DeleteAddInRequest after), then a Model admin add-in routine
 * over it saved and run (UpdateAddInRoutinesRequest, ExecuteAddInRoutineRequest with the run-time
 * parameters its screen gives), or a Salary Plan operation picked from the tab's list and run
 * (GetOperationListRequest, RunOperationRequest with a GenericProcessMonitor; ADMIN is given the
 * module, app area 6, for the run, behind the licence check as SalaryPlanResponderTest does).
 */
public final class ProcedureJobs {

	private static final String URL = System.getProperty("fmw.db.url", "jdbc:postgresql://127.0.0.1:5432/fmw");

	private ProcedureJobs() {
	}

	public static void startServer() throws Exception {
		DBConnectionTest.startServer();
		DBConnectionTest.cleanUp();
	}

	/**
	 * Runs the routine (its id that of the add-in) of the add-in's class of that type over the
	 * version, class and year, then deletes both; answers the run's process record: its status
	 * (2 successful, 3 failed) and report rows, "status: col0 | col1; ...".
	 */
	public static String routine(String serverClass, String version, String classId, String year, AddInRoutineRunTimeParams params)
			throws Exception {
		String id = "JUNIT P " + serverClass.substring(serverClass.lastIndexOf('.') + 1);
		Application application = Application.getInstance();
		DBConnection connection = application.createConnection();
		connection.setAutoCommit(true);
		Session session = new Session(1, application.getUserNoPassword(new User("ADMIN", "")));
		AddInRoutine routine = new AddInRoutine(id);
		try {
			register(application, connection, session, id, 9, serverClass);
			AddInRoutineSet set = ((GetAddInRoutinesResponse)sent(new GetAddInRoutinesResponder().processRequest(sent(new GetAddInRoutinesRequest()),
					application, connection, Locale.US, session))).getAddInRoutineSet();
			routine.getUserSecurity().add(new ObjectSecurity(session.getUser(), routine, new int[] { 6, 7, 6, 7, 7, 7, 7, 7, 7, 0 }));
			routine.setVersionClassYear(new VersionClassYear(new Version(version), new ClassOutline(classId), new Year(year)));
			routine.setAddInExecute(set.getRoutineAddIns().get(set.getRoutineAddIns().indexOf(new AddIn(id))));
			routine.setChanged(true);
			updateRoutine(application, connection, session, new Vector<AddInRoutine>(), routine);
			routine.setRunTimeParams(params);
			new ExecuteAddInRoutineResponder().processRequest(sent(new ExecuteAddInRoutineRequest(routine)), application, connection, Locale.US,
					session);
			return text("select r.status || ': ' || coalesce((select string_agg(w.col0 || ' | ' || w.col1, '; ' order by w.row_no) from "
					+ "process_report_rows w where w.unique_id = r.unique_id), '') from process_records r where r.unique_id = (select "
					+ "max(unique_id) from process_records where object_id = '" + id + "')");
		} finally {
			application.getLockManager().releaseLocks(session);
			Vector<AddInRoutine> deletes = new Vector<AddInRoutine>();
			deletes.add(routine);
			updateRoutine(application, connection, session, deletes, null);
			execute("delete from process_records where object_id = '" + id + "'");
			new DeleteAddInResponder().processRequest(sent(new DeleteAddInRequest(new AddIn(id))), application, connection, Locale.US, session);
			connection.close();
		}
	}

	/**
	 * Runs the Salary Plan operation of the add-in's operation class (type 17) with the parameters
	 * its panel gives for the operation listed; answers whether it succeeded.
	 */
	public static boolean operation(String operationClass, Function<SPOperation, SPOperationParameters> panel) throws Exception {
		String id = "JUNIT P " + operationClass.substring(operationClass.lastIndexOf('.') + 1);
		Application application = Application.getInstance();
		DBConnection connection = application.createConnection();
		connection.setAutoCommit(true);
		User listed = application.getUserList().get(application.getUserList().indexOf(new User("ADMIN", "")));
		boolean licensed = listed.hasAppArea(6);
		if (!licensed)
			listed.addAppArea(6, "Salary Plan");
		Session session = new Session(1, application.getUserNoPassword(new User("ADMIN", "")));
		SPOperation operation = null;
		try {
			register(application, connection, session, id, 17, operationClass);
			for (SPOperation listedOperation : ((GetOperationListResponse)sent(new GetOperationListResponder().processRequest(
					sent(new GetOperationListRequest()), application, connection, Locale.US, session))).getOperations())
				if (listedOperation.getClass().getName().equals(operationClass))
					operation = listedOperation;
			assertTrue(operationClass + " listed", operation != null);
			SPOperationParameters parameters = panel.apply(operation);
			parameters.setMonitorable(new GenericProcessMonitor("Operation", operation.getOperationId()));
			Response response = sent(new RunOperationResponder().processRequest(sent(new RunOperationRequest(parameters)), application,
					connection, Locale.US, session));
			assertTrue(response.toString(), response instanceof RunOperationResponse);
			return ((RunOperationResponse)response).getStatus().isSuccess();
		} finally {
			if (!licensed)
				listed.removeAppArea(6);
			if (operation != null)
				execute("delete from process_records where object_type = 'Operation' and object_id = '" + operation.getOperationId() + "'");
			new DeleteAddInResponder().processRequest(sent(new DeleteAddInRequest(new AddIn(id))), application, connection, Locale.US, session);
			connection.close();
		}
	}

	private static void register(Application application, DBConnection connection, Session session, String id, int type, String serverClass)
			throws Exception {
		AddIn addIn = new AddIn(id);
		addIn.setType(type);
		addIn.setServerObject(serverClass);
		new UpdateAddInResponder().processRequest(sent(new UpdateAddInRequest(addIn)), application, connection, Locale.US, session);
	}

	private static void updateRoutine(Application application, DBConnection connection, Session session, Vector<AddInRoutine> deletes,
			AddInRoutine update) throws Exception {
		Vector<AddInRoutine> updates = new Vector<AddInRoutine>();
		if (update != null)
			updates.add(update);
		new UpdateAddInRoutinesResponder().processRequest(sent(new UpdateAddInRoutinesRequest(deletes, updates)), application, connection,
				Locale.US, session);
	}

	/**
	 * A class keyed by the element alone, its versions in the years given ("version/year", each
	 * version-class-year updatable, with ADMIN's levels on the class, versions and element) and the
	 * balance cells given ("version/year/item/cell column/amount", the key id the item); or removes
	 * them.
	 */
	public static void model(boolean write, String classId, String element, String[] versionYears, String... cells) throws Exception {
		String c = "'" + classId + "'", e = "'" + element + "'";
		execute("delete from cells where class = " + c, "delete from cell_key_elements where class_id = " + c,
				"delete from cell_keys where class_id = " + c, "delete from security_user_objects where object_id in (" + c + ", " + e + ")",
				"delete from version_class_years where class_id = " + c, "delete from class_version_rels where class_id = " + c,
				"delete from class_keys where class_id = " + c, "delete from classes where class_id = " + c,
				"delete from element_items where element_id = " + e, "delete from elements where element_id = " + e);
		for (String vy : versionYears) {
			String[] p = vy.split("/");
			execute("delete from security_user_objects where object_id = '" + p[0] + "'", "delete from versions where version_id = '" + p[0] + "'",
					"delete from years where year = '" + p[1] + "'");
		}
		if (!write)
			return;
		execute("insert into elements (element_id, max_length) values (" + e + ", 10)",
				"insert into classes (class_id, allow_update_header) values (" + c + ", 'Y')",
				"insert into class_keys (class_id, element_id, physical_seq_no, display_seq_no) values (" + c + ", " + e + ", 0, 0)",
				"insert into security_user_objects select 'ADMIN', t, o, 7, 7, 7, 7, 7, 7, 7, 7, 7, 0 from (values ('Class', " + c + "), ('Element', "
						+ e + ")) v(t, o)");
		for (String vy : versionYears) {
			String[] p = vy.split("/");
			String v = "'" + p[0] + "'";
			execute("insert into years (year, is_enabled) values ('" + p[1] + "', 'Y') on conflict do nothing",
					"insert into versions (version_id) values (" + v + ") on conflict do nothing",
					"insert into class_version_rels values (" + c + ", " + v + ") on conflict do nothing",
					"insert into version_class_years (version_id, class_id, year, allow_balances_update) values (" + v + ", " + c + ", '" + p[1] + "', 'Y')",
					"insert into security_user_objects select 'ADMIN', 'Version', " + v + ", 7, 7, 7, 7, 7, 7, 7, 7, 7, 0 on conflict do nothing");
		}
		for (String cell : cells) {
			String[] p = cell.split("/");
			String vcyk = "'" + p[0] + "', " + c + ", '" + p[1] + "', '" + p[2] + "'";
			execute("insert into element_items (element_id, element_item) values (" + e + ", '" + p[2] + "') on conflict do nothing",
					"insert into cell_keys (version_id, class_id, year, key_id, description) select " + vcyk + ", '' where not exists (select 1 from "
							+ "cell_keys where version_id = '" + p[0] + "' and class_id = " + c + " and year = '" + p[1] + "' and key_id = '" + p[2] + "')",
					"insert into cell_key_elements values (" + vcyk + ", " + e + ", '" + p[2] + "') on conflict do nothing",
					"insert into cells (version, class, year, key_id, level_no, item_no, column_no, amount) values (" + vcyk + ", 0, 0, " + p[3] + ", "
							+ p[4] + ")");
		}
	}

	/** The class's cells of the version ("item column amount", by item and column). */
	public static String cells(String classId, String version) throws Exception {
		return text("select string_agg(key_id || ' ' || column_no || ' ' || amount, ', ' order by key_id, column_no) from cells where class = '"
				+ classId + "' and version = '" + version + "'");
	}

	/**
	 * Salary Plan rows of the version in 1963: employee E1, hired on 15 March 1950, position P1 with
	 * steps S1 to S3, and E1's links to P1 at full time ("step start end"); or removes them.
	 */
	public static void steps(boolean write, String version, String... links) throws Exception {
		String v = "'" + version + "'";
		execute("delete from sp_employee_pos_steps where version_id = " + v, "delete from sp_position_steps where version_id = " + v,
				"delete from sp_employees where version = " + v);
		if (!write)
			return;
		execute("insert into sp_employees (year, version, employee_id, hire_date) values ('1963', " + v + ", 'E1', '1950-03-15')",
				"insert into sp_position_steps (year, version_id, position_id, step_id) values ('1963', " + v + ", 'P1', 'S1'), ('1963', " + v
						+ ", 'P1', 'S2'), ('1963', " + v + ", 'P1', 'S3')");
		for (String link : links) {
			String[] p = link.split(" ");
			execute("insert into sp_employee_pos_steps (year, version_id, employee_id, position_id, step_id, fte_full_year, start_date, end_date) "
					+ "values ('1963', " + v + ", 'E1', 'P1', '" + p[0] + "', 1, '" + p[1] + "', '" + p[2] + "')");
		}
	}

	/** E1's links to P1 in the version ("step start end", by start). */
	public static String links(String version) throws Exception {
		return text("select string_agg(step_id || ' ' || start_date::date || ' ' || end_date::date, ', ' order by start_date) from "
				+ "sp_employee_pos_steps where version_id = '" + version + "'");
	}

	public static void execute(String... sqls) throws Exception {
		Connection c = DriverManager.getConnection(URL, "postgres", "");
		try {
			Statement s = c.createStatement();
			for (String sql : sqls)
				s.execute(sql);
		} finally {
			c.close();
		}
	}

	/** The one value of the query's one row. */
	public static String text(String query) throws Exception {
		Connection c = DriverManager.getConnection(URL, "postgres", "");
		try {
			ResultSet r = c.createStatement().executeQuery(query);
			assertTrue(query, r.next());
			String text = r.getString(1);
			assertFalse(query, r.next());
			return text;
		} finally {
			c.close();
		}
	}
}
