package com.zalvorio.AddIns;

import static com.zalvorio.Server.Responders.ClientPipe.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.zalvorio.ClientServer.Data.CapitalPlan.ModelDataSet;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProject;
import com.zalvorio.ClientServer.Data.CapitalPlan.Reporting.ProjectDetailsReportParams;
import com.zalvorio.ClientServer.Data.FreeFormReports.FreeFormReport;
import com.zalvorio.ClientServer.Data.FreeFormReports.FreeFormReportTemplate;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewData;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewSelection;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Interfaces.Export;
import com.zalvorio.ClientServer.Data.ModelAdmin.Interfaces.ExportSet;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutine;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutineRunTimeParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutineSet;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutineStaticParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.VersionClassYear;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Data.ProcessMonitor.GenericProcessMonitor;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperation;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperationParameters;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Data.SystemAdmin.AddIn;
import com.zalvorio.ClientServer.RequestResponse.CapitalPlan.Administration.LoadModelRequest;
import com.zalvorio.ClientServer.RequestResponse.CapitalPlan.Administration.LoadModelResponse;
import com.zalvorio.ClientServer.RequestResponse.FreeFormReporting.ExecuteFreeFormReportRequest;
import com.zalvorio.ClientServer.RequestResponse.FreeFormReporting.ExecuteFreeFormReportResponse;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Interfaces.ExecuteExportRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Interfaces.GetExportsRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Interfaces.GetExportsResponse;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Interfaces.UpdateExportsRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Operations.AddInRoutine.ExecuteAddInRoutineRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Operations.AddInRoutine.ExecuteAddInRoutineResponse;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Operations.AddInRoutine.GetAddInRoutinesRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Operations.AddInRoutine.GetAddInRoutinesResponse;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Operations.AddInRoutine.UpdateAddInRoutinesRequest;
import com.zalvorio.ClientServer.RequestResponse.Operating.GetViewSelectionDataRequest;
import com.zalvorio.ClientServer.RequestResponse.Operating.GetViewSelectionDataResponse;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.Plan.GetOperationListRequest;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.Plan.GetOperationListResponse;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.Plan.RunOperationRequest;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.Plan.RunOperationResponse;
import com.zalvorio.ClientServer.RequestResponse.SystemAdmin.DeleteAddInRequest;
import com.zalvorio.ClientServer.RequestResponse.SystemAdmin.UpdateAddInRequest;
import com.zalvorio.ClientServer.RequestResponse.SystemAdmin.UpdateFreeFormReportsRequest;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBConnectionTest;
import com.zalvorio.Server.Responders.CapitalPlan.Administration.LoadModelResponder;
import com.zalvorio.Server.Responders.FreeFormReporting.ExecuteFreeFormReportResponder;
import com.zalvorio.Server.Responders.FreeFormReporting.StandardReportsResponderTest;
import com.zalvorio.Server.Responders.ModelAdmin.Interfaces.ExecuteExportResponder;
import com.zalvorio.Server.Responders.ModelAdmin.Interfaces.GetExportsResponder;
import com.zalvorio.Server.Responders.ModelAdmin.Interfaces.UpdateExportsResponder;
import com.zalvorio.Server.Responders.ModelAdmin.Operations.AddInRoutine.ExecuteAddInRoutineResponder;
import com.zalvorio.Server.Responders.ModelAdmin.Operations.AddInRoutine.GetAddInRoutinesResponder;
import com.zalvorio.Server.Responders.ModelAdmin.Operations.AddInRoutine.UpdateAddInRoutinesResponder;
import com.zalvorio.Server.Responders.SalaryPlan.Plan.GetOperationListResponder;
import com.zalvorio.Server.Responders.SalaryPlan.Plan.RunOperationResponder;
import com.zalvorio.Server.Responders.SystemAdmin.DeleteAddInResponder;
import com.zalvorio.Server.Responders.SystemAdmin.UpdateAddInResponder;
import com.zalvorio.Server.Responders.SystemAdmin.UpdateFreeFormReportsResponder;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Vector;
import java.util.function.Function;

import net.sf.jasperreports.engine.JasperPrint;

/**
 * The plain rows that the customer add-ins' tests run on, under the names that the add-ins look
 * for (classes, elements, trees; Salary Plan steps), and the ways the program reaches an add-in,
 * for ADMIN: an Operating view opened (GetViewSelectionDataRequest), an add-in routine saved,
 * listed and run (UpdateAddInRoutinesRequest, GetAddInRoutinesRequest, ExecuteAddInRoutineRequest
 * with the run-time parameters its screen gives), an export saved and run (UpdateExportsRequest,
 * ExecuteExportRequest), a custom report saved with its shipped layouts
 * (UpdateFreeFormReportsRequest), a Salary Plan operation picked from the tab's list and run
 * (GetOperationListRequest, RunOperationRequest with a GenericProcessMonitor; ADMIN is given the
 * module, app area 6, for the run, behind the licence check as SalaryPlanResponderTest does). The
 * jobs that call the procedures of db/addins_procedures.sql save their add-in as System admin
 * saves it (UpdateAddInRequest; DeleteAddInRequest after). Routines and operations cross
 * serialized, as through the client's pipe. Each test removes its rows before and after it runs;
 * the tests that two customers' add-ins share stand here too, each called by both customers' tests.
 */
public final class AddInsModel {

	private static final String URL = System.getProperty("fmw.db.url", "jdbc:postgresql://127.0.0.1:5432/fmw");

	/** What a job does as ADMIN on a connection of the server's; what it answers. */
	private interface Job<T> {
		T run(Application application, DBConnection connection, Session session) throws Exception;
	}

	private AddInsModel() {
	}

	public static void startServer() throws Exception {
		DBConnectionTest.startServer();
		DBConnectionTest.cleanUp();
	}

	public static void sql(String... sqls) throws Exception {
		Connection c = DriverManager.getConnection(URL, "postgres", "");
		try {
			for (String sql : sqls)
				c.createStatement().execute(sql);
		} finally {
			c.close();
		}
	}

	/** Deletes the rows of each table, given with its where clause if any. */
	public static void delete(String... tables) throws Exception {
		sql(Arrays.stream(tables).map(table -> "delete from " + table).toArray(String[]::new));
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

	/**
	 * A class keyed by the elements in their order, with numeric columns of the ids (physical
	 * number 0, 1, ...) that a view and an add-in may update, in a version and a year; ADMIN's
	 * levels on the class, the version and the elements.
	 */
	public static void model(String cls, String version, String year, String[] elements, String... columns) throws Exception {
		List<String> sqls = new ArrayList<String>();
		sqls.add("insert into years (year, is_enabled) values ('" + year + "', 'Y') on conflict do nothing");
		sqls.add("insert into versions (version_id) values ('" + version + "') on conflict do nothing");
		sqls.add("insert into classes (class_id, allow_update_header) values ('" + cls + "', 'Y')");
		for (int i = 0; i < elements.length; i++) {
			sqls.add("insert into elements (element_id, max_length) values ('" + elements[i] + "', 20) on conflict do nothing");
			sqls.add("insert into class_keys (class_id, element_id, physical_seq_no, display_seq_no) values ('" + cls + "', '" + elements[i] + "', " + i + ", " + i + ")");
			sqls.add("insert into security_user_objects values ('ADMIN', 'Element', '" + elements[i] + "', 7, 7, 7, 7, 7, 7, 7, 7, 7, 0) on conflict do nothing");
		}
		for (int i = 0; i < columns.length; i++)
			sqls.add("insert into class_columns (class_id, column_id, physical_col_no, display_col_no, col_type, allow_update_header, allow_update_addin) values ('"
					+ cls + "', '" + columns[i] + "', " + i + ", " + i + ", 0, 'Y', 'Y')");
		sqls.add("insert into class_version_rels values ('" + cls + "', '" + version + "')");
		sqls.add("insert into version_class_years (version_id, class_id, year, allow_balances_update) values ('" + version + "', '" + cls + "', '" + year + "', 'Y')");
		sqls.add("insert into security_user_objects values ('ADMIN', 'Class', '" + cls + "', 7, 7, 7, 7, 7, 7, 7, 7, 7, 0), ('ADMIN', 'Version', '"
				+ version + "', 7, 7, 7, 7, 7, 7, 7, 7, 7, 0) on conflict do nothing");
		sql(sqls.toArray(new String[0]));
	}

	/** Items of the element: item and description, in pairs. */
	public static void items(String element, String... itemsAndDescriptions) throws Exception {
		for (int i = 0; i < itemsAndDescriptions.length; i += 2)
			sql("insert into element_items (element_id, element_item, element_item_description) values ('" + element + "', '" + itemsAndDescriptions[i]
					+ "', '" + itemsAndDescriptions[i + 1] + "') on conflict do nothing");
	}

	/**
	 * A key of the class: its segment items of the elements (in the class's order, joined with
	 * '-' as its id) and its balance amounts by column (physical number 0, 1, ...).
	 */
	public static String key(String version, String cls, String year, String[] elements, String[] items, double... amounts) throws Exception {
		String key = String.join("-", items);
		List<String> sqls = new ArrayList<String>();
		sqls.add("insert into cell_keys (version_id, class_id, year, key_id, description) values ('" + version + "', '" + cls + "', '" + year + "', '" + key + "', '')");
		for (int i = 0; i < elements.length; i++)
			sqls.add("insert into cell_key_elements values ('" + version + "', '" + cls + "', '" + year + "', '" + key + "', '" + elements[i] + "', '" + items[i] + "')");
		for (int i = 0; i < amounts.length; i++)
			sqls.add("insert into cells (version, class, year, key_id, level_no, item_no, column_no, amount) values ('" + version + "', '" + cls + "', '"
					+ year + "', '" + key + "', 0, 0, " + (i + 1) + ", " + amounts[i] + ")");
		sql(sqls.toArray(new String[0]));
		return key;
	}

	/**
	 * A class keyed by the element alone, its versions in the years given ("version/year", each
	 * version-class-year updatable, with ADMIN's levels on the class, versions and element) and the
	 * balance cells given ("version/year/item/cell column/amount", the key id the item); or removes
	 * them.
	 */
	public static void model(boolean write, String classId, String element, String[] versionYears, String... cells) throws Exception {
		String c = "'" + classId + "'", e = "'" + element + "'";
		sql("delete from cells where class = " + c, "delete from cell_key_elements where class_id = " + c,
				"delete from cell_keys where class_id = " + c, "delete from security_user_objects where object_id in (" + c + ", " + e + ")",
				"delete from version_class_years where class_id = " + c, "delete from class_version_rels where class_id = " + c,
				"delete from class_keys where class_id = " + c, "delete from classes where class_id = " + c,
				"delete from element_items where element_id = " + e, "delete from elements where element_id = " + e);
		for (String vy : versionYears) {
			String[] p = vy.split("/");
			sql("delete from security_user_objects where object_id = '" + p[0] + "'", "delete from versions where version_id = '" + p[0] + "'",
					"delete from years where year = '" + p[1] + "'");
		}
		if (!write)
			return;
		sql("insert into elements (element_id, max_length) values (" + e + ", 10)",
				"insert into classes (class_id, allow_update_header) values (" + c + ", 'Y')",
				"insert into class_keys (class_id, element_id, physical_seq_no, display_seq_no) values (" + c + ", " + e + ", 0, 0)",
				"insert into security_user_objects select 'ADMIN', t, o, 7, 7, 7, 7, 7, 7, 7, 7, 7, 0 from (values ('Class', " + c + "), ('Element', "
						+ e + ")) v(t, o)");
		for (String vy : versionYears) {
			String[] p = vy.split("/");
			String v = "'" + p[0] + "'";
			sql("insert into years (year, is_enabled) values ('" + p[1] + "', 'Y') on conflict do nothing",
					"insert into versions (version_id) values (" + v + ") on conflict do nothing",
					"insert into class_version_rels values (" + c + ", " + v + ") on conflict do nothing",
					"insert into version_class_years (version_id, class_id, year, allow_balances_update) values (" + v + ", " + c + ", '" + p[1] + "', 'Y')",
					"insert into security_user_objects select 'ADMIN', 'Version', " + v + ", 7, 7, 7, 7, 7, 7, 7, 7, 7, 0 on conflict do nothing");
		}
		for (String cell : cells) {
			String[] p = cell.split("/");
			String vcyk = "'" + p[0] + "', " + c + ", '" + p[1] + "', '" + p[2] + "'";
			sql("insert into element_items (element_id, element_item) values (" + e + ", '" + p[2] + "') on conflict do nothing",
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
		sql("delete from sp_employee_pos_steps where version_id = " + v, "delete from sp_position_steps where version_id = " + v,
				"delete from sp_employees where version = " + v);
		if (!write)
			return;
		sql("insert into sp_employees (year, version, employee_id, hire_date) values ('1963', " + v + ", 'E1', '1950-03-15')",
				"insert into sp_position_steps (year, version_id, position_id, step_id) values ('1963', " + v + ", 'P1', 'S1'), ('1963', " + v
						+ ", 'P1', 'S2'), ('1963', " + v + ", 'P1', 'S3')");
		for (String link : links) {
			String[] p = link.split(" ");
			sql("insert into sp_employee_pos_steps (year, version_id, employee_id, position_id, step_id, fte_full_year, start_date, end_date) "
					+ "values ('1963', " + v + ", 'E1', 'P1', '" + p[0] + "', 1, '" + p[1] + "', '" + p[2] + "')");
		}
	}

	/** E1's links to P1 in the version ("step start end", by start). */
	public static String links(String version) throws Exception {
		return text("select string_agg(step_id || ' ' || start_date::date || ' ' || end_date::date, ', ' order by start_date) from "
				+ "sp_employee_pos_steps where version_id = '" + version + "'");
	}

	/**
	 * A view of the class for the version, selecting an item of the selection element, listing
	 * the level element's items and every class column, with the on-load add-in (type 2) of the
	 * id registered as System admin registers it.
	 */
	public static void view(String cls, String view, String version, String selectionElement, String levelElement, String addInId,
			String addInClass) throws Exception {
		sql("insert into system_addins (addin_id, addin_type, client_object, server_object) values ('" + addInId + "', 2, '', '" + addInClass + "')",
				"insert into views (class_id, view_id) values ('" + cls + "', '" + view + "')",
				"insert into view_version_rels values ('" + cls + "', '" + view + "', '" + version + "')",
				"insert into view_controls (class_id, view_id, allow_balance_edits) values ('" + cls + "', '" + view + "', 'Y')",
				"insert into view_control_addins values ('" + cls + "', '" + view + "', '" + addInId + "')",
				"insert into view_columns (class_id, view_id, seq_no, column_id, column_type, physical_col_no, rollup_column_amts, updateable_balance) select class_id, '"
						+ view + "', physical_col_no, column_id, 0, physical_col_no, 'Y', 'Y' from class_columns where class_id = '" + cls + "'",
				"insert into view_levels (class_id, view_id, seq_no, element_id, summary_type) values ('" + cls + "', '" + view + "', 0, '" + levelElement + "', 3)",
				"insert into view_selections (class_id, view_id, selection_type, element_id) values ('" + cls + "', '" + view + "', 0, '" + selectionElement + "')");
	}

	/** The view opened on the item as OperatingTransactions.getViewSelectionData asks for it. */
	public static ViewData open(String cls, String view, String version, String year, String element, String item) throws Exception {
		View rview = new View(new ClassOutline(cls), view);
		ViewSelection selection = rview.getViewDefinition().getViewSelection();
		selection.setSelectedElementItem(new ElementItem(new Element(element), item));
		selection.setSelectedYear(new Year(year));
		selection.setSelectedVersion(new Version(version));
		Response response = asAdmin((application, connection, session) -> new com.zalvorio.Server.Responders.Operating.GetViewSelectionDataResponder()
				.processRequest(new GetViewSelectionDataRequest(selection), application, connection, Locale.US, session));
		assertTrue(response.toString(), response instanceof GetViewSelectionDataResponse);
		return ((GetViewSelectionDataResponse)response).getViewData();
	}

	/** The ids of the keys of the view's rows, sorted. */
	public static List<String> keys(ViewData data) {
		List<String> keys = new ArrayList<String>();
		data.explodeRows();
		for (CellKey key : data.getCellKeysForRows())
			keys.add(key.getKeyId());
		Collections.sort(keys);
		return keys;
	}

	/**
	 * The add-in routine of the id over the version, class and year, running the add-in of the
	 * id (with its client and persistence add-ins when given), saved as the Model admin panel
	 * saves it.
	 */
	public static AddInRoutine routine(String id, String addIn, String ui, String persistence, AddInRoutineStaticParams params, String version, String cls,
			String year) throws Exception {
		AddInRoutineSet set = set();
		AddInRoutine routine = new AddInRoutine(id);
		routine.getUserSecurity().add(new ObjectSecurity(admin(), routine, new int[] { 6, 7, 6, 7, 7, 7, 7, 7, 7, 0 }));
		routine.setVersionClassYear(new VersionClassYear(set.getAllVersions().get(set.getAllVersions().indexOf(new Version(version))),
				set.getAllClasses().get(set.getAllClasses().indexOf(new ClassOutline(cls))), set.getAllYears().get(set.getAllYears().indexOf(new Year(year)))));
		routine.setAddInExecute(addIn(set, addIn));
		if (ui != null) {
			routine.setUiAddIn(true);
			routine.setAddInUI(addIn(set, ui));
		}
		if (persistence != null) {
			routine.setPersistenceAddIn(true);
			routine.setAddInPersistence(addIn(set, persistence));
		}
		routine.setStaticParams(params);
		save(routine);
		return routine;
	}

	private static AddIn addIn(AddInRoutineSet set, String id) {
		return set.getRoutineAddIns().get(set.getRoutineAddIns().indexOf(new AddIn(id)));
	}

	private static AddInRoutineSet set() throws Exception {
		return asAdmin((application, connection, session) -> ((GetAddInRoutinesResponse)sent(new GetAddInRoutinesResponder().processRequest(
				sent(new GetAddInRoutinesRequest()), application, connection, Locale.US, session))).getAddInRoutineSet());
	}

	/** Saves the routine as the Model admin panel saves it. */
	public static void save(AddInRoutine routine) throws Exception {
		routine.setChanged(true);
		Vector<AddInRoutine> updates = new Vector<AddInRoutine>();
		updates.add(routine);
		asAdmin((application, connection, session) -> new UpdateAddInRoutinesResponder().processRequest(sent(new UpdateAddInRoutinesRequest(
				new Vector<AddInRoutine>(), updates)), application, connection, Locale.US, session));
	}

	/** The routine as the Model admin panel lists it again. */
	public static AddInRoutine listed(String id) throws Exception {
		AddInRoutineSet set = set();
		return set.getAddInRoutines().get(set.getAddInRoutines().indexOf(new AddInRoutine(id)));
	}

	/** Deletes the routine as the Model admin panel does. */
	public static void deleteRoutine(String id) throws Exception {
		Vector<AddInRoutine> deletes = new Vector<AddInRoutine>();
		deletes.add(new AddInRoutine(id));
		asAdmin((application, connection, session) -> new UpdateAddInRoutinesResponder().processRequest(sent(new UpdateAddInRoutinesRequest(deletes,
				new Vector<AddInRoutine>())), application, connection, Locale.US, session));
	}

	/** Runs the routine with the run-time parameters its screen gives, as the client runs it; the value it returns. */
	public static Object run(AddInRoutine routine, AddInRoutineRunTimeParams params) throws Exception {
		routine.setRunTimeParams(params);
		return asAdmin((application, connection, session) -> ((ExecuteAddInRoutineResponse)sent(new ExecuteAddInRoutineResponder().processRequest(
				sent(new ExecuteAddInRoutineRequest(routine)), application, connection, Locale.US, session))).getReturnValue());
	}

	/**
	 * Runs the routine (its id that of the add-in) of the add-in's class of that type over the
	 * version, class and year, then deletes both; answers the run's process record: its status
	 * (2 successful, 3 failed) and report rows, "status: col0 | col1; ...".
	 */
	public static String routine(String serverClass, String version, String classId, String year, AddInRoutineRunTimeParams params)
			throws Exception {
		String id = "JUNIT P " + serverClass.substring(serverClass.lastIndexOf('.') + 1);
		try {
			register(id, 9, serverClass);
			run(routine(id, id, null, null, null, version, classId, year), params);
			return text("select r.status || ': ' || coalesce((select string_agg(w.col0 || ' | ' || w.col1, '; ' order by w.row_no) from "
					+ "process_report_rows w where w.unique_id = r.unique_id), '') from process_records r where r.unique_id = (select "
					+ "max(unique_id) from process_records where object_id = '" + id + "')");
		} finally {
			deleteRoutine(id);
			sql("delete from process_records where object_id = '" + id + "'");
			unregister(id);
		}
	}

	/**
	 * Runs the Salary Plan operation of the add-in's operation class (type 17) with the parameters
	 * its panel gives for the operation listed; answers whether it succeeded.
	 */
	public static boolean operation(String operationClass, Function<SPOperation, SPOperationParameters> panel) throws Exception {
		String id = "JUNIT P " + operationClass.substring(operationClass.lastIndexOf('.') + 1);
		Vector<User> users = Application.getInstance().getUserList();
		User listed = users.get(users.indexOf(new User("ADMIN", "")));
		boolean licensed = listed.hasAppArea(6);
		if (!licensed)
			listed.addAppArea(6, "Salary Plan");
		try {
			register(id, 17, operationClass);
			return asAdmin((application, connection, session) -> {
				SPOperation operation = null;
				for (SPOperation listedOperation : ((GetOperationListResponse)sent(new GetOperationListResponder().processRequest(
						sent(new GetOperationListRequest()), application, connection, Locale.US, session))).getOperations())
					if (listedOperation.getClass().getName().equals(operationClass))
						operation = listedOperation;
				assertTrue(operationClass + " listed", operation != null);
				try {
					SPOperationParameters parameters = panel.apply(operation);
					parameters.setMonitorable(new GenericProcessMonitor("Operation", operation.getOperationId()));
					Response response = sent(new RunOperationResponder().processRequest(sent(new RunOperationRequest(parameters)), application,
							connection, Locale.US, session));
					assertTrue(response.toString(), response instanceof RunOperationResponse);
					return ((RunOperationResponse)response).getStatus().isSuccess();
				} finally {
					sql("delete from process_records where object_type = 'Operation' and object_id = '" + operation.getOperationId() + "'");
				}
			});
		} finally {
			if (!licensed)
				listed.removeAppArea(6);
			unregister(id);
		}
	}

	/** Saves the add-in of the id, its server class of that type, as System admin saves it. */
	private static void register(String id, int type, String serverClass) throws Exception {
		AddIn addIn = new AddIn(id);
		addIn.setType(type);
		addIn.setServerObject(serverClass);
		asAdmin((application, connection, session) -> new UpdateAddInResponder().processRequest(sent(new UpdateAddInRequest(addIn)), application,
				connection, Locale.US, session));
	}

	/** Deletes the add-in of the id as System admin does. */
	private static void unregister(String id) throws Exception {
		asAdmin((application, connection, session) -> new DeleteAddInResponder().processRequest(sent(new DeleteAddInRequest(new AddIn(id))),
				application, connection, Locale.US, session));
	}

	/**
	 * The export of the id over the version, class and year, with its post-processing add-in
	 * writing the file, saved and run as Model admin's export panel does; the response.
	 */
	public static Response export(String id, String addIn, String file, String version, String cls, String year) throws Exception {
		return asAdmin((application, connection, session) -> {
			ExportSet set = ((GetExportsResponse)new GetExportsResponder().processRequest(new GetExportsRequest(), application, connection, Locale.US,
					session)).getExportSet();
			Export export = new Export(id);
			export.getUserSecurity().add(new ObjectSecurity(session.getUser(), export, new int[] { 6, 7, 6, 7, 7, 7, 7, 7, 7, 0 }));
			export.setVersionClassYear(new VersionClassYear(set.getAllVersions().get(set.getAllVersions().indexOf(new Version(version))),
					set.getAllClasses().get(set.getAllClasses().indexOf(new ClassOutline(cls))), set.getAllYears().get(set.getAllYears().indexOf(new Year(year)))));
			export.setRunAddIn(true);
			export.setAddIn(set.getExportAddIns().get(set.getExportAddIns().indexOf(new AddIn(addIn))));
			export.setAddInFilePath(file);
			export.setChanged(true);
			new UpdateExportsResponder().processRequest(new UpdateExportsRequest(new ArrayList<Export>(), new ArrayList<Export>(Collections.singletonList(export))),
					application, connection, Locale.US, session);
			return new ExecuteExportResponder().processRequest(new ExecuteExportRequest(new Export(id)), application, connection, Locale.US, session);
		});
	}

	/**
	 * A custom report saved as System admin > Custom Reports saves it (UpdateFreeFormReportsRequest):
	 * its id, type, data source factory and UI manager, and its templates, each id followed by the
	 * class path of a layout that the build compiles from the shipped .jrxml, stored as the client
	 * stores the .jasper file chosen; an id ending in "*" is saved with Transform ticked. Deleting
	 * the report's row deletes its templates.
	 */
	public static void customReport(String id, int type, String factory, String uiManager, String... templatesAndLayouts) throws Exception {
		FreeFormReport report = new FreeFormReport(type, id);
		report.setDataSourceFactory(factory);
		report.setUIManager(uiManager);
		for (int i = 0; i < templatesAndLayouts.length; i += 2) {
			FreeFormReportTemplate template = new FreeFormReportTemplate(templatesAndLayouts[i].replace("*", ""));
			template.setTransform(templatesAndLayouts[i].endsWith("*"));
			InputStream layout = AddInsModel.class.getResourceAsStream(templatesAndLayouts[i + 1]);
			assertNotNull("the build compiles " + templatesAndLayouts[i + 1], layout);
			template.setJasperReportData(layout.readAllBytes());
			report.addTemplate(template);
		}
		report.setChanged(true);
		asAdmin((application, connection, session) -> new UpdateFreeFormReportsResponder().processRequest(new UpdateFreeFormReportsRequest(
				new ArrayList<FreeFormReport>(), Collections.singletonList(report)), application, connection, Locale.US, session));
	}

	/**
	 * The report of the id run as the client runs it from Capital Plan (or, with requests, from Plan
	 * Requests) over all the module's projects in the version and year: the module's model loaded
	 * (LoadModelRequest), the report chosen from its list, ExecuteFreeFormReportRequest; the texts it
	 * prints, each followed by "|".
	 */
	public static String printed(boolean requests, String id, String version, String year) throws Exception {
		return asAdmin((application, connection, session) -> {
			ModelDataSet model = requests
					? ((com.zalvorio.ClientServer.RequestResponse.Requests.Administration.LoadModelResponse)new com.zalvorio.Server.Responders.Requests.Administration.LoadModelResponder()
							.processRequest(new com.zalvorio.ClientServer.RequestResponse.Requests.Administration.LoadModelRequest(), application, connection, Locale.US, session)).getModelDataSet()
					: ((LoadModelResponse)new LoadModelResponder().processRequest(new LoadModelRequest(), application, connection, Locale.US, session)).getModelDataSet();
			FreeFormReport report = model.getReports().get(model.getReports().indexOf(new FreeFormReport(1, id)));
			ProjectDetailsReportParams params = new ProjectDetailsReportParams();
			for (ElementItem item : model.getCapitalProjects().getElement().getElementItems())
				params.getProjects().add((CapitalProject)item);
			params.setVersion(model.getVersions().get(model.getVersions().indexOf(new Version(version))));
			params.setYear(model.getYears().get(model.getYears().indexOf(new Year(year))));
			report.setParams(params);
			JasperPrint print = ((ExecuteFreeFormReportResponse)new ExecuteFreeFormReportResponder().processRequest(new ExecuteFreeFormReportRequest(report),
					application, connection, Locale.US, session)).getReportPrinter();
			assertNotNull("report " + id + " runs", print);
			return StandardReportsResponderTest.text(print);
		});
	}

	/**
	 * Removes the rows of the classes, elements, versions, years, trees, add-ins, routines and
	 * exports of the ids (and those an earlier run left).
	 */
	public static void remove(String[] classes, String[] elements, String[] versions, String[] years, String[] trees, String[] addIns) throws Exception {
		List<String> sqls = new ArrayList<String>();
		sqls.add("delete from process_records where object_id in " + in(addIns));
		sqls.add("delete from import_export_staging where class_id in " + in(classes));
		for (String t : new String[] { "addin_routine_element_ranges", "addin_routines", "exports" })
			sqls.add("delete from " + t + " where " + (t.equals("exports") ? "export_id" : "addin_routine_id") + " in " + in(addIns));
		sqls.add("delete from security_user_objects where object_id in " + in(addIns));
		sqls.add("delete from system_addins where addin_id in " + in(addIns));
		for (String t : new String[] { "cell_history", "cell_key_notes", "cell_key_elements", "cell_keys", "view_control_addins", "view_selections",
				"view_levels", "view_columns", "view_controls", "view_version_rels", "views", "version_class_years", "class_version_rels", "class_columns",
				"class_keys", "classes" })
			sqls.add("delete from " + t + " where class_id in " + in(classes));
		sqls.add("delete from cells where class in " + in(classes));
		sqls.add("delete from security_user_objects where object_id in " + in(classes) + " or object_id in " + in(versions) + " or object_id in " + in(elements));
		for (String t : new String[] { "element_item_elem_rels", "element_elem_rels", "element_items", "elements" })
			sqls.add("delete from " + t + " where element_id in " + in(elements));
		sqls.add("delete from tree_nodes where tree in " + in(trees));
		for (String t : new String[] { "element_tree_rels", "tree_levels", "trees" })
			sqls.add("delete from " + t + " where tree_id in " + in(trees));
		sqls.add("delete from versions where version_id in " + in(versions));
		sqls.add("delete from years where year in " + in(years));
		sql(sqls.toArray(new String[0]));
	}

	private static String in(String[] ids) {
		StringBuilder s = new StringBuilder("(''");
		for (String id : ids)
			s.append(", '").append(id.replace("'", "''")).append("'");
		return s.append(")").toString();
	}

	/** Runs the job as ADMIN on a connection of its own, then releases ADMIN's locks and closes the connection; what the job answers. */
	private static <T> T asAdmin(Job<T> job) throws Exception {
		Application application = Application.getInstance();
		DBConnection connection = application.createConnection();
		connection.setAutoCommit(true);
		Session session = new Session(1, admin());
		try {
			return job.run(application, connection, session);
		} finally {
			application.getLockManager().releaseLocks(session);
			connection.close();
		}
	}

	/** ADMIN, as the server lists it. */
	private static User admin() {
		return Application.getInstance().getUserNoPassword(new User("ADMIN", ""));
	}

	/**
	 * A customer's budget export (Grimsby's, Milton's): a Model admin export whose post-processing
	 * add-in of the class (type 8) writes the file named in the export, one line per key of the
	 * version and year, the key and its amount over the class's columns; the rows' ids start with
	 * the prefix.
	 */
	public static void theExportWritesOneLinePerKey(String prefix, String exportClass) throws Exception {
		String[] classes = { prefix + " CLASS" }, elements = { prefix + " FUND", prefix + " ACCT" }, versions = { prefix + " VERSION" };
		String[] years = { prefix + " YEAR" }, addIns = { prefix + " EXPORT", prefix + " EXPORT FILE" };
		File file = File.createTempFile(prefix.toLowerCase(Locale.US) + "-export", ".txt");
		try {
			remove(classes, elements, versions, years, new String[0], addIns);
			model(classes[0], versions[0], years[0], elements, "JAN", "FEB");
			key(versions[0], classes[0], years[0], elements, new String[] { "F1", "200" }, 7, 0);
			key(versions[0], classes[0], years[0], elements, new String[] { "F1", "100" }, 10, 5.25);
			sql("insert into system_addins (addin_id, addin_type, client_object, server_object) values ('" + addIns[1] + "', 8, '', '" + exportClass + "')");
			export(addIns[0], addIns[1], file.getPath(), versions[0], classes[0], years[0]);
			assertEquals(Arrays.asList("F1-100,15.25", "F1-200,7.00"), Files.readAllLines(file.toPath()));
		} finally {
			remove(classes, elements, versions, years, new String[0], addIns);
			file.delete();
		}
	}

	/**
	 * A customer's "Step progression" (NPC's, Sturgeon's), the operation of the class run over
	 * the version's E1 (steps) with the parameters its panel gives to generate steps: E1 reaches
	 * the next step on the anniversary of hire, 15 March.
	 */
	public static void generatedStepsMoveOnTheAnniversaryOfHire(String version, String operationClass, Function<SPOperation, SPOperationParameters> generate)
			throws Exception {
		try {
			steps(true, version, "S1 1963-01-01 1963-12-31");
			assertTrue(operation(operationClass, generate));
			assertEquals("S1 1963-01-01 1963-03-14, S2 1963-03-15 1963-12-31", links(version));
		} finally {
			steps(false, version);
		}
	}

	/** The same operation with the parameters to delete all except the first step: only the first step stays, for the whole year. */
	public static void allButTheFirstStepAreDeleted(String version, String operationClass, Function<SPOperation, SPOperationParameters> delete)
			throws Exception {
		try {
			steps(true, version, "S1 1963-01-01 1963-03-14", "S2 1963-03-15 1963-12-31");
			assertTrue(operation(operationClass, delete));
			assertEquals("S1 1963-01-01 1963-12-31", links(version));
		} finally {
			steps(false, version);
		}
	}
}
