package com.zalvorio.Server.Responders.SalaryPlan;

import static com.zalvorio.Server.Responders.ClientPipe.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.ProcessMonitor.GenericProcessMonitor;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.Group;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.GroupCompType;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelDataSet;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.CompModel;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.ImportParameters;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.ModelCompensationParameters;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperation;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperationParameters;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperationParametersStd;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperationStatus;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanVersion;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanYear;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.ModelAdmin.UpdateGroupsRequest;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.Plan.GetOperationInitDataRequest;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.Plan.GetOperationInitDataResponse;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.Plan.GetOperationListRequest;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.Plan.GetOperationListResponse;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.Plan.RunOperationRequest;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.Plan.RunOperationResponse;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.SystemAdmin.LoadModelRequest;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.SystemAdmin.LoadModelResponse;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBConnectionTest;
import com.zalvorio.Server.Responders.Responder;
import com.zalvorio.Server.Responders.SalaryPlan.ModelAdmin.UpdateGroupsResponder;
import com.zalvorio.Server.Responders.SalaryPlan.Plan.GetOperationInitDataResponder;
import com.zalvorio.Server.Responders.SalaryPlan.Plan.GetOperationListResponder;
import com.zalvorio.Server.Responders.SalaryPlan.Plan.RunOperationResponder;
import com.zalvorio.Server.Responders.SalaryPlan.SystemAdmin.LoadModelResponder;

import java.io.ByteArrayOutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Locale;
import java.util.Vector;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Compensation (Salary) Planning's Groups save and its "Import data" and "Model compensation"
 * operations as the client sends them (db/salary_groups_imports.sql); requests and responses cross
 * serialized, each operation picked from the tab's list, set up and run as in
 * SalaryOperationsResponderTest. The model is plain rows: a department element with D1 and D2, a
 * pay cycle, compensation types REG and RAISE, a benefit, group G1; in D1 position P1 (step S1,
 * 52,000 of REG) and employee E1 in it with its own REG of 50,000; in D2 position P2 likewise.
 * The element mapping, the only one of its kind, is kept and put back. Behind the licence check as
 * in SalaryPlanResponderTest: ADMIN is given the module (app area 6) for the test and loses it after.
 */
public class SalaryGroupsImportResponderTest {

	private static final String URL = System.getProperty("fmw.db.url", "jdbc:postgresql://127.0.0.1:5432/fmw");

	private static final String Y = "'JUNIT G YEAR', 'JUNIT G VERSION'";

	private static final String[] MODEL = {
		"insert into years (year, is_enabled) values ('JUNIT G YEAR', 'Y')",
		"insert into versions (version_id, version_comment) values ('JUNIT G VERSION', 'groups and imports')",
		"insert into elements (element_id, max_length) values ('JUNIT G DEPT', 10), ('JUNIT G ACCT', 10)",
		"insert into element_items (element_id, element_item, element_item_description) values ('JUNIT G DEPT', 'D1', 'Roads'), "
			+ "('JUNIT G DEPT', 'D2', 'Parks'), ('JUNIT G ACCT', 'A1', 'Salaries')",
		"delete from sp_element_mapping", "insert into sp_element_mapping values ('JUNIT G DEPT', 'N', 'JUNIT G ACCT', 'N')",
		"insert into sp_pay_cycles (year, version_id, pay_cycle_id, description) values (" + Y + ", 'MO', 'Monthly')",
		"insert into sp_comp_types (year, version_id, comp_type_id, update_level, posting_account) values (" + Y
			+ ", 'REG', 'Position / Step', 'A1'), (" + Y + ", 'RAISE', 'Position / Step', 'A1')",
		"insert into sp_benefits (year, version_id, benefit_id, description, posting_account) values (" + Y + ", 'PEN', 'Pension', 'A1')",
		"insert into sp_groups (year, version_id, group_id, description, default_pay_cycle_id, default_std_hrs) values (" + Y
			+ ", 'G1', 'Outside workers', 'MO', 1950)",
		"insert into sp_group_comp_types (year, version_id, group_id, comp_type_id, effective_date) values (" + Y + ", 'G1', 'REG', '2026-01-01')",
		"insert into sp_positions (year, version_id, position_id, description, home_dept, current_group_id, classification, status) values ("
			+ Y + ", 'P1', 'Road labourer', 'D1', 'G1', 'Permanent', 'Full-time'), (" + Y + ", 'P2', 'Gardener', 'D2', 'G1', 'Permanent', 'Full-time')",
		"insert into sp_position_steps (year, version_id, position_id, step_id) values (" + Y + ", 'P1', 'S1'), (" + Y + ", 'P2', 'S1')",
		"insert into sp_position_step_comps (year, version_id, position_id, step_id, comp_type_id, annual_comp_per_fte, hrly_comp_per_fte) "
			+ "values (" + Y + ", 'P1', 'S1', 'REG', 52000, 26), (" + Y + ", 'P2', 'S1', 'REG', 30000, 15)",
		"insert into sp_employees (year, version, employee_id, first_name, home_dept) values (" + Y + ", 'E1', 'Ann', 'D1'), (" + Y
			+ ", 'E2', 'Bob', 'D2')",
		"insert into sp_employee_pos_steps (year, version_id, employee_id, position_id, step_id, fte_full_year) values (" + Y
			+ ", 'E1', 'P1', 'S1', 1), (" + Y + ", 'E2', 'P2', 'S1', 1)",
		"insert into sp_employee_pos_step_comps (year, version_id, employee_id, position_id, step_id, comp_type_id, annual_comp_per_fte) "
			+ "values (" + Y + ", 'E1', 'P1', 'S1', 'REG', 50000), (" + Y + ", 'E2', 'P2', 'S1', 'REG', 31000)",
	};

	private static final String[] TABLES = { "sp_import", "sp_employee_pos_step_comps", "sp_employee_pos_steps", "sp_employees",
		"sp_position_step_comps", "sp_position_steps", "sp_positions", "sp_group_benefits", "sp_group_comp_types", "sp_groups", "sp_benefits",
		"sp_comp_types", "sp_pay_cycles" };

	private static final String[] CLEAN = { "sp_import_messages", "sp_copy_departments where user_name = 'ADMIN'",
		"element_items where element_id like 'JUNIT G %'", "elements where element_id like 'JUNIT G %'",
		"versions where version_id = 'JUNIT G VERSION'", "years where year = 'JUNIT G YEAR'" };

	private Application application;
	private DBConnection connection;
	private User listed;
	private boolean licensed;
	private Session session;
	private ModelDataSet model;
	private int lastProcess;

	@BeforeClass
	public static void startServer() throws Exception {
		DBConnectionTest.startServer();
		DBConnectionTest.cleanUp();
	}

	@Before
	public void enter() throws Exception {
		application = Application.getInstance();
		connection = application.createConnection();
		connection.setAutoCommit(true);
		listed = application.getUserList().get(application.getUserList().indexOf(new User("ADMIN", "")));
		licensed = listed.hasAppArea(6);
		if (!licensed)
			listed.addAppArea(6, "Salary Plan");
		session = new Session(1, application.getUserNoPassword(new User("ADMIN", "")));
		lastProcess = Integer.parseInt(text("select coalesce(max(unique_id), 0) from process_records"));
		model(true);
		model = load();
	}

	@After
	public void leave() throws Exception {
		if (!licensed)
			listed.removeAppArea(6);
		model(false);
		String runs = "process_records where unique_id > " + lastProcess + " and object_type = 'Operation'";
		sql("delete from process_report_rows where unique_id in (select unique_id from " + runs + ")", "delete from " + runs);
		connection.close();
	}

	@Test
	public void theSavedGroupsReplaceTheOldAndAreLoaded() throws Exception {
		Group office = new Group(model.getSelectedYear(), model.getSelectedVersion(), "G2", "Office", model.getPayCycles().firstElement(), 1820);
		office.getGroupCompTypes().add(new GroupCompType(model.getCompTypes().get(1), java.sql.Date.valueOf("2026-07-01")));
		office.getGroupBenefits().add(model.getBenefits().firstElement());
		Vector<Group> groups = new Vector<Group>();
		groups.add(office);
		send(new UpdateGroupsResponder(), new UpdateGroupsRequest(model.getSelectedYear(), model.getSelectedVersion(), groups));

		ModelDataSet loaded = load();
		assertEquals(1, loaded.getGroups().size());
		Group saved = loaded.getGroups().firstElement();
		assertEquals("G2 Office MO 1820", saved.getGroupId() + " " + saved.getGroupDescription() + " "
				+ saved.getDefaultPayCycle().getPayCycleId() + " " + Math.round(saved.getDefaultStdHrs()));
		assertEquals(1, saved.getGroupCompTypes().size());
		assertEquals(java.sql.Date.valueOf("2026-07-01"), saved.getGroupCompTypes().firstElement().getEffectiveDate());
		assertEquals("PEN", saved.getGroupBenefits().firstElement().getBenefitId());
		assertEquals("0", text("select count(*) from sp_group_comp_types where group_id = 'G1' and year = 'JUNIT G YEAR'"));
	}

	@Test
	public void anImportedRowAddsTheEmployeeAndABadOneFailsWithItsMessage() throws Exception {
		ImportParameters parameters = (ImportParameters)setup("Import data");
		HSSFWorkbook book = new HSSFWorkbook();
		Sheet sheet = book.createSheet();
		sheet.createRow(0).createCell(0).setCellValue("Year");
		Row row = sheet.createRow(1);
		Object[] cells = { "JUNIT G YEAR", "JUNIT G VERSION", "E9", "Cy", "Doe", java.sql.Date.valueOf("2020-05-04"), null, "D2", 1.0, "P1",
			"S1", 0.5, java.sql.Date.valueOf("2026-02-01"), java.sql.Date.valueOf("2026-12-31") };
		for (int i = 0; i < cells.length; i++)
			if (cells[i] instanceof String)
				row.createCell(i).setCellValue((String)cells[i]);
			else if (cells[i] instanceof Double)
				row.createCell(i).setCellValue((Double)cells[i]);
			else if (cells[i] != null)
				row.createCell(i).setCellValue((java.util.Date)cells[i]);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		book.write(bytes);
		parameters.setImportFromExcel(true);
		parameters.setExcelData(bytes.toByteArray());
		SPOperationStatus status = run(parameters);
		assertTrue(status.getMessages().get(0).getMessage(), status.isSuccess());
		assertEquals("Cy Doe 2020-05-04 D2 P1 S1 0.5 2026-02-01 2026-12-31", text("select e.first_name || ' ' || e.last_name || ' ' || "
				+ "e.hire_date::date || ' ' || e.home_dept || ' ' || l.position_id || ' ' || l.step_id || ' ' || l.fte_full_year || ' ' || "
				+ "l.start_date::date || ' ' || l.end_date::date from sp_employees e join sp_employee_pos_steps l on (l.year, l.version_id, "
				+ "l.employee_id) = (e.year, e.version, e.employee_id) where e.employee_id = 'E9' and e.year = 'JUNIT G YEAR'"));

		// from the database: a staged row whose department does not exist fails the run and imports nothing
		sql("insert into sp_import (year, version_id, employee_id, home_dept) values (" + Y + ", 'E8', 'D9')");
		parameters = (ImportParameters)setup("Import data");
		status = run(parameters);
		assertFalse(status.isSuccess());
		assertEquals(1, status.getMessages().size());
		assertEquals("E8: department D9 does not exist", status.getMessages().get(0).getMessage());
		assertEquals("0", text("select count(*) from sp_employees where employee_id = 'E8'"));
	}

	@Test
	public void aRowAfterAnEmptyRowIsImported() throws Exception {
		ImportParameters parameters = (ImportParameters)setup("Import data");
		HSSFWorkbook book = new HSSFWorkbook();
		Sheet sheet = book.createSheet();
		sheet.createRow(0).createCell(0).setCellValue("Year");
		Row row = sheet.createRow(2);
		Object[] cells = { "JUNIT G YEAR", "JUNIT G VERSION", "E7", "Di", "Roe", java.sql.Date.valueOf("2021-03-01"), null, "D1", 1.0, "P1",
			"S1", 1.0, java.sql.Date.valueOf("2026-01-01"), java.sql.Date.valueOf("2026-12-31") };
		for (int i = 0; i < cells.length; i++)
			if (cells[i] instanceof String)
				row.createCell(i).setCellValue((String)cells[i]);
			else if (cells[i] instanceof Double)
				row.createCell(i).setCellValue((Double)cells[i]);
			else if (cells[i] != null)
				row.createCell(i).setCellValue((java.util.Date)cells[i]);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		book.write(bytes);
		parameters.setImportFromExcel(true);
		parameters.setExcelData(bytes.toByteArray());
		assertTrue(run(parameters).isSuccess());
		assertEquals("1", text("select count(*) from sp_employees where employee_id = 'E7' and year = 'JUNIT G YEAR'"));
	}

	@Test
	public void aTextFormulaCellIsImportedAsItsText() throws Exception {
		ImportParameters parameters = (ImportParameters)setup("Import data");
		HSSFWorkbook book = new HSSFWorkbook();
		Sheet sheet = book.createSheet();
		sheet.createRow(0).createCell(0).setCellValue("Year");
		Row row = sheet.createRow(1);
		row.createCell(0).setCellValue("JUNIT G YEAR");
		row.createCell(1).setCellValue("JUNIT G VERSION");
		row.createCell(2).setCellFormula("\"E\"&\"6\"");
		row.getCell(2).setCellValue("E6");
		row.createCell(7).setCellValue("D1");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		book.write(bytes);
		parameters.setImportFromExcel(true);
		parameters.setExcelData(bytes.toByteArray());
		SPOperationStatus status = run(parameters);
		assertTrue(status.getMessages().get(0).getMessage(), status.isSuccess());
		assertEquals("1", text("select count(*) from sp_employees where employee_id = 'E6' and year = 'JUNIT G YEAR'"));
	}

	@Test
	public void theTargetCompensationOfTheChosenDepartmentIsTheBaseTimesTheFactor() throws Exception {
		ModelCompensationParameters parameters = (ModelCompensationParameters)setup("Model compensation");
		CompModel compModel = parameters.getCompModel();
		compModel.setBaseCompType(model.getCompTypes().get(1));
		compModel.setTargetCompType(model.getCompTypes().get(0));
		compModel.setFactor(110);
		compModel.setGroup(new Group(null, null, "<All>", "", null, 0.0));
		compModel.setHourOrSalary("<All>");
		compModel.setClassification("Permanent");
		compModel.setStatus("<All>");
		compModel.getDeptItems().add(model.getDepartments().firstElement());
		assertTrue(run(parameters).isSuccess());
		assertEquals("P1 REG 52000 26, P1 RAISE 57200 28.6, P2 REG 30000 15", text("select string_agg(position_id || ' ' || comp_type_id || ' ' "
				+ "|| round(annual_comp_per_fte::numeric, 2)::float8 || ' ' || round(hrly_comp_per_fte::numeric, 2)::float8, ', ' order by position_id, "
				+ "comp_type_id desc) from sp_position_step_comps where year = 'JUNIT G YEAR'"));
		assertEquals("E1 REG 50000, E1 RAISE 55000, E2 REG 31000", text("select string_agg(employee_id || ' ' || comp_type_id || ' ' || "
				+ "round(annual_comp_per_fte), ', ' order by employee_id, comp_type_id desc) from sp_employee_pos_step_comps where year = 'JUNIT G YEAR'"));
	}

	/** The setup parameters of the operation of that name in the tab's list. */
	private SPOperationParameters setup(String name) throws Exception {
		for (SPOperation operation : ((GetOperationListResponse)send(new GetOperationListResponder(), new GetOperationListRequest())).getOperations())
			if (operation.getOperationId().equals(name))
				return ((GetOperationInitDataResponse)send(new GetOperationInitDataResponder(), new GetOperationInitDataRequest(
						new SPOperationParametersStd(operation, model.getSelectedYear(), model.getSelectedVersion())))).getOperationParameters();
		throw new AssertionError(name);
	}

	/** Runs the operation as the tab does. */
	private SPOperationStatus run(SPOperationParameters parameters) throws Exception {
		parameters.setMonitorable(new GenericProcessMonitor("Operation", parameters.getOperation().getOperationId()));
		return ((RunOperationResponse)send(new RunOperationResponder(), new RunOperationRequest(parameters))).getStatus();
	}

	private ModelDataSet load() throws Exception {
		return ((LoadModelResponse)send(new LoadModelResponder(), new LoadModelRequest(new SalaryPlanYear(new Year("JUNIT G YEAR")),
				new SalaryPlanVersion(new Version("JUNIT G VERSION")), null))).getModelDataSet();
	}

	/** A request answered by its responder, both crossing serialized; an error response fails the test. */
	private Response send(Responder responder, Request request) throws Exception {
		Response response = sent(responder.processRequest(sent(request), application, connection, Locale.US, session));
		assertFalse(response.toString(), response.getClass().getSimpleName().contains("Error"));
		return response;
	}

	private static String text(String query) throws Exception {
		try (Connection c = DriverManager.getConnection(URL, "postgres", "")) {
			ResultSet r = c.createStatement().executeQuery(query);
			assertTrue(r.next());
			return r.getString(1);
		}
	}

	private static void sql(String... sql) throws Exception {
		try (Connection c = DriverManager.getConnection(URL, "postgres", "")) {
			Statement s = c.createStatement();
			for (String one : sql)
				s.execute(one);
		}
	}

	/** Writes the model's rows, keeping the element mapping first; or removes them and puts the mapping back. */
	private static void model(boolean write) throws Exception {
		try (Connection c = DriverManager.getConnection(URL, "postgres", "")) {
			Statement s = c.createStatement();
			for (String table : TABLES)
				s.execute("delete from " + table + " where year = 'JUNIT G YEAR'");
			for (String where : CLEAN)
				s.execute("delete from " + where);
			if (write)
				s.execute("create table if not exists junit_g_kept as select * from sp_element_mapping");
			else if (s.executeQuery("select 1 from pg_tables where tablename = 'junit_g_kept'").next()) {
				s.execute("delete from sp_element_mapping");
				s.execute("insert into sp_element_mapping select * from junit_g_kept");
				s.execute("drop table junit_g_kept");
			}
			if (write)
				for (String sql : MODEL)
					s.execute(sql);
		}
	}
}
