package com.zalvorio.Server.Responders.SalaryPlan;

import static com.zalvorio.Server.Responders.ClientPipe.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.ProcessMonitor.GenericProcessMonitor;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.PositionStep;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.Group;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelDataSet;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.CopyYearVersionData;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.CopyYearVersionDataParameters;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.DeleteYearVersionDataParameters;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.ExportParameters;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.MaxAdjust;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.MaxAdjustParameters;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.MovePositionStep;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.MovePositionStepParameters;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperation;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperationParameters;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperationParametersStd;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanElementItem;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanVersion;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanYear;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.RequestResponse.Response;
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
import com.zalvorio.Server.Responders.SalaryPlan.Plan.GetOperationInitDataResponder;
import com.zalvorio.Server.Responders.SalaryPlan.Plan.GetOperationListResponder;
import com.zalvorio.Server.Responders.SalaryPlan.Plan.RunOperationResponder;
import com.zalvorio.Server.Responders.SalaryPlan.SystemAdmin.LoadModelResponder;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Compensation (Salary) Planning's operations as the Salary Planning tab starts them
 * (db/salary_operations.sql): the operation picked from GetOperationListRequest's list, its
 * parameters from GetOperationInitDataRequest filled in as its panel fills them, run with
 * RunOperationRequest and a GenericProcessMonitor as the tab gives it; requests and responses cross
 * serialized. Each result is checked in the tables: the export's rows, the moved employee's links,
 * the adjusted step maximums, the copied and the deleted plan. The model is plain rows: year 1985 (the
 * calculation takes the year as a number) with a version, a department element with D1 and D2 and an
 * account element, a bi-weekly pay cycle with two January periods, a compensation type and a group;
 * in D1 position P1 with steps S1 (52,000 a year) and S2, and employee E1 (hired on 15 March 1980) in
 * P1 S1 all the year, its cost to D1; in D2 position P2 and employee E2 likewise. The organization and
 * the element mapping, each the only one of its kind, are kept and put back. Behind the licence check
 * as in SalaryPlanResponderTest: ADMIN is given the module (app area 6) for the test and loses it
 * after.
 */
public class SalaryOperationsResponderTest {

	private static final String URL = System.getProperty("fmw.db.url", "jdbc:postgresql://127.0.0.1:5432/fmw");

	private static final String Y = "'1985', 'JUNIT O VERSION'";

	private static final String[] MODEL = {
		"insert into years (year, is_enabled) values ('1985', 'Y')",
		"insert into versions (version_id, version_comment) values ('JUNIT O VERSION', 'operations'), ('JUNIT O COPY', 'copy')",
		"insert into elements (element_id, max_length) values ('JUNIT O DEPT', 10), ('JUNIT O ACCT', 10)",
		"insert into element_items (element_id, element_item, element_item_description) values ('JUNIT O DEPT', 'D1', 'Roads'), "
			+ "('JUNIT O DEPT', 'D2', 'Parks'), ('JUNIT O ACCT', 'A1', 'Salaries')",
		"delete from sp_organization", "delete from sp_element_mapping",
		"insert into sp_organization (org_name, year_end, currency) values ('JUNIT O ORG', 'December', '$')",
		"insert into sp_element_mapping values ('JUNIT O DEPT', 'N', 'JUNIT O ACCT', 'N')",
		"insert into sp_years (year) values ('1985')",
		"insert into sp_versions (version_id, version_description) values ('JUNIT O VERSION', 'operations')",
		"insert into sp_pay_cycles (year, version_id, pay_cycle_id, description) values (" + Y + ", 'BW', 'Bi-weekly')",
		"insert into sp_pay_cycle_periods (year, version_id, pay_cycle_id, period_no, period_description, last_work_day, pay_day, "
			+ "budget_period, no_work_days) values (" + Y + ", 'BW', 1, 'BW 1', '1985-01-14', '1985-01-16', 'January', 10), "
			+ "(" + Y + ", 'BW', 2, 'BW 2', '1985-01-28', '1985-01-30', 'January', 10)",
		"insert into sp_comp_types (year, version_id, comp_type_id, update_level, posting_account, calc_code, collapse_comp_type_id) "
			+ "values (" + Y + ", 'REG', 'Position / Step', 'A1', 'Y', '')",
		"insert into sp_groups (year, version_id, group_id, description, default_pay_cycle_id, default_std_hrs) values (" + Y
			+ ", 'G1', 'Outside workers', 'BW', 1950)",
		"insert into sp_group_comp_types (year, version_id, group_id, comp_type_id, effective_date) values (" + Y + ", 'G1', 'REG', '1980-01-01')",
		"insert into sp_positions (year, version_id, position_id, description, home_dept, current_group_id, pay_cycle_override_id, "
			+ "home_group_id, std_hrs_override, classification, status) values (" + Y + ", 'P1', 'Road labourer', 'D1', 'G1', 'BW', 'G1', "
			+ "1950, 'Permanent', 'Full-time'), (" + Y + ", 'P2', 'Gardener', 'D2', 'G1', 'BW', 'G1', 1950, 'Permanent', 'Full-time')",
		"insert into sp_position_steps (year, version_id, position_id, step_id, step_description, max_fte, allotted_hrs, max_annual) values ("
			+ Y + ", 'P1', 'S1', 'Step 1', 1, 1950, 50000), (" + Y + ", 'P1', 'S2', 'Step 2', 1, 1950, 60000), (" + Y
			+ ", 'P2', 'S1', 'Step 1', 1, 1950, 40000)",
		"insert into sp_position_step_comps (year, version_id, position_id, step_id, comp_type_id, annual_comp_per_fte) values (" + Y
			+ ", 'P1', 'S1', 'REG', 52000), (" + Y + ", 'P1', 'S2', 'REG', 56000), (" + Y + ", 'P2', 'S1', 'REG', 30000)",
		"insert into sp_employees (year, version, employee_id, first_name, hire_date, termination_date, home_dept, max_fte) values ("
			+ Y + ", 'E1', 'Ann', '1980-03-15', '2099-12-31', 'D1', 1), (" + Y + ", 'E2', 'Bob', '1980-01-01', '2099-12-31', 'D2', 1)",
		"insert into sp_employee_pos_steps (year, version_id, employee_id, position_id, step_id, fte_full_year, start_date, end_date) values ("
			+ Y + ", 'E1', 'P1', 'S1', 1, '1985-01-01', '1985-12-31'), (" + Y + ", 'E2', 'P2', 'S1', 1, '1985-01-01', '1985-12-31')",
		"insert into sp_employee_pos_splits (year, version_id, employee_id, position_id, dept_item, split_percentage) values (" + Y
			+ ", 'E1', 'P1', 'D1', 100), (" + Y + ", 'E2', 'P2', 'D2', 100)",
	};

	private static final String[] TABLES = { "sp_import", "sp_export", "sp_employee_pos_splits", "sp_employee_pos_step_comp_pc",
		"sp_employee_pos_step_comps", "sp_employee_pos_steps", "sp_employees", "sp_position_step_comp_pc", "sp_position_step_comps",
		"sp_position_steps", "sp_positions", "sp_group_comp_types", "sp_groups", "sp_comp_types", "sp_pay_cycle_periods",
		"sp_pay_cycles" };

	private static final String[] CLEAN = { "sp_import_messages", "sp_copy_departments where user_name = 'ADMIN'", "sp_versions where version_id = 'JUNIT O VERSION'",
		"sp_years where year = '1985'", "element_items where element_id like 'JUNIT O %'", "elements where element_id like 'JUNIT O %'",
		"versions where version_id like 'JUNIT O %'", "years where year = '1985'" };

	private static final String[] KEPT = { "sp_organization", "sp_element_mapping" };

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
		lastProcess = number("select coalesce(max(unique_id), 0) from process_records");
		model(true);
		Response response = sent(new LoadModelResponder().processRequest(sent(new LoadModelRequest(new SalaryPlanYear(new Year("1985")),
				new SalaryPlanVersion(new Version("JUNIT O VERSION")), null)), application, connection, Locale.US, session));
		assertTrue(response.toString(), response instanceof LoadModelResponse);
		model = ((LoadModelResponse)response).getModelDataSet();
	}

	@After
	public void leave() throws Exception {
		if (!licensed)
			listed.removeAppArea(6);
		model(false);
		String runs = "process_records where unique_id > " + lastProcess + " and object_type = 'Operation'";
		execute("delete from process_report_rows where unique_id in (select unique_id from " + runs + ")", "delete from " + runs);
		connection.close();
	}

	@Test
	public void theExportWritesEachEmployeesPlan() throws Exception {
		run(new ExportParameters(operation("Export data"), model.getSelectedYear(), model.getSelectedVersion(), false));
		assertEquals(2, number("select count(distinct employee_id) from sp_export where year = '1985' and version_id = 'JUNIT O VERSION'"));
		assertEquals(52000, number("select sum(amount) from sp_export where employee_id = 'E1' and position_id = 'P1' and step_id = 'S1' "
				+ "and account = 'A1' and dept_item = 'D1' and budget_period = 'January' and version_id = 'JUNIT O VERSION'"));
		assertEquals(30000, number("select sum(amount) from sp_export where employee_id = 'E2' and dept_item = 'D2' and version_id = 'JUNIT O VERSION'"));
	}

	/**
	 * An HR file's rows without dates: an imported employee gets a new employee's, its links a new link's (the employee's), and
	 * the export that follows writes them: E4, hired in 1980, in P2 S1 charged to P2's department.
	 */
	@Test
	public void anExportAfterAnImportWritesItsRows() throws Exception {
		execute("insert into sp_import (year, version_id, employee_id, first_name, hire_date, home_dept, max_fte, position_id, step_id, "
				+ "fte_full_year) values (" + Y + ", 'E3', 'Cy', null, 'D1', 1, 'P1', 'S2', 1), (" + Y + ", 'E4', 'Di', '1980-01-01', 'D1', 1, "
				+ "'P2', 'S1', 1)");
		run(setup(operation("Import data")));
		run(new ExportParameters(operation("Export data"), model.getSelectedYear(), model.getSelectedVersion(), false));
		assertEquals(3, number("select count(distinct employee_id) from sp_export where year = '1985' and version_id = 'JUNIT O VERSION'"));
		assertEquals(30000, number("select sum(amount) from sp_export where employee_id = 'E4' and dept_item = 'D2' and version_id = 'JUNIT O VERSION'"));
		assertEquals("true 2099-12-31 23:59:59", text("select (hire_date = current_date) || ' ' || termination_date from sp_employees where employee_id = 'E3'"));
		assertEquals("true 2099-12-31 23:59:59", text("select (start_date = current_date) || ' ' || end_date from sp_employee_pos_steps where employee_id = 'E3'"));
	}

	@Test
	public void anEmployeeMovesToTheOtherStepOnTheAnniversaryOfHire() throws Exception {
		MovePositionStepParameters setup = (MovePositionStepParameters)setup(operation("Move Employees between position-steps"));
		assertEquals(3, setup.getPositionSteps().size());
		MovePositionStep move = new MovePositionStep();
		for (PositionStep step : setup.getPositionSteps())
			if (step.getPosition().getPositionId().equals("P1"))
				if (step.getStepId().equals("S1"))
					move.setFromPosStep(step);
				else
					move.setToPosStep(step);
		move.setAnnivDate(true);
		move.setEffectiveDate(java.sql.Date.valueOf("1985-01-01"));
		run(new MovePositionStepParameters(setup.getOperation(), move, model.getSelectedYear(), model.getSelectedVersion()));
		assertEquals("S1 1985-01-01 1985-03-14, S2 1985-03-15 1985-12-31", text("select string_agg(step_id || ' ' || start_date::date || ' ' "
				+ "|| end_date::date, ', ' order by start_date) from sp_employee_pos_steps where employee_id = 'E1' and version_id = 'JUNIT O VERSION'"));
		assertEquals("P2 S1", text("select position_id || ' ' || step_id from sp_employee_pos_steps where employee_id = 'E2' and version_id = 'JUNIT O VERSION'"));
	}

	@Test
	public void theMaximumsOfTheChosenDepartmentsPositionsAreAdjusted() throws Exception {
		MaxAdjustParameters parameters = (MaxAdjustParameters)setup(operation("Adjust Position / Step maximums"));
		MaxAdjust adjust = parameters.getMaxAdjust();
		adjust.setSourceYear(model.getSelectedYear());
		adjust.setSourceVersion(model.getSelectedVersion());
		adjust.setFactor(110);
		adjust.setGroup(new Group(null, null, "<All>", "", null, 0.0));
		adjust.setHourOrSalary("<All>");
		adjust.setClassification("Permanent");
		adjust.setStatus("<All>");
		adjust.getDeptItems().add(department("D1"));
		run(parameters);
		assertEquals("P1 S1 55000, P1 S2 66000, P2 S1 40000", text("select string_agg(position_id || ' ' || step_id || ' ' || round(max_annual), "
				+ "', ' order by position_id, step_id) from sp_position_steps where version_id = 'JUNIT O VERSION'"));
	}

	@Test
	public void aCopyOfTheChosenDepartmentsIsDeletedDataFirstThenModel() throws Exception {
		CopyYearVersionDataParameters parameters = (CopyYearVersionDataParameters)setup(operation("Copy data to another Version / Year"));
		CopyYearVersionData copy = parameters.getData();
		copy.setToYear(model.getSelectedYear());
		copy.setToVersion(new SalaryPlanVersion(new Version("JUNIT O COPY")));
		copy.setReplaceModel(true);
		copy.getDeptItems().add(department("D1"));
		run(parameters);
		assertEquals("E1", text("select string_agg(employee_id, ', ') from sp_employees where version = 'JUNIT O COPY'"));
		assertEquals("P1 S1 P1", text("select l.position_id || ' ' || l.step_id || ' ' || s.position_id from sp_employee_pos_steps l join "
				+ "sp_employee_pos_splits s using (year, version_id, employee_id) where l.version_id = 'JUNIT O COPY'"));
		assertEquals(2, number("select count(*) from sp_position_steps where version_id = 'JUNIT O COPY'"));
		assertEquals(1, number("select count(*) from sp_groups where version_id = 'JUNIT O COPY'"));

		// "delete data only" on the copy: the model stays, though D1 is still registered from the copy
		SPOperation delete = operation("Delete data / model from this Version / Year");
		SalaryPlanVersion copied = new SalaryPlanVersion(new Version("JUNIT O COPY"));
		DeleteYearVersionDataParameters data = new DeleteYearVersionDataParameters(delete, model.getSelectedYear(), copied);
		data.setDeleteType(0);
		run(data);
		assertEquals(0, number("select count(*) from sp_employees where version in ('JUNIT O COPY', '@@@@')"));
		assertEquals(0, number("select count(*) from sp_positions where version_id in ('JUNIT O COPY', '@@@@')"));
		assertEquals(1, number("select count(*) from sp_groups where version_id = 'JUNIT O COPY'"));
		assertEquals(2, number("select count(*) from sp_pay_cycle_periods where version_id = 'JUNIT O COPY'"));
		assertEquals(0, number("select count(*) from sp_groups where version_id = '@@@@'"));
		// data and model
		data = new DeleteYearVersionDataParameters(delete, model.getSelectedYear(), copied);
		data.setDeleteType(1);
		run(data);
		assertEquals(0, number("select count(*) from sp_comp_types where version_id = 'JUNIT O COPY'"));
		assertEquals(1, number("select count(*) from sp_comp_types where version_id = 'JUNIT O VERSION'"));
	}

	private SalaryPlanElementItem department(String item) {
		for (SalaryPlanElementItem department : model.getDepartments())
			if (department.getElementItem().getItem().equals(item))
				return department;
		throw new AssertionError(item);
	}

	/** The operation of that name in the tab's list. */
	private SPOperation operation(String name) throws Exception {
		Response response = sent(new GetOperationListResponder().processRequest(sent(new GetOperationListRequest()), application,
				connection, Locale.US, session));
		assertTrue(response.toString(), response instanceof GetOperationListResponse);
		for (SPOperation operation : ((GetOperationListResponse)response).getOperations())
			if (operation.getOperationId().equals(name))
				return operation;
		throw new AssertionError(name);
	}

	private SPOperationParameters setup(SPOperation operation) throws Exception {
		Response response = sent(new GetOperationInitDataResponder().processRequest(sent(new GetOperationInitDataRequest(
				new SPOperationParametersStd(operation, model.getSelectedYear(), model.getSelectedVersion()))), application, connection,
				Locale.US, session));
		assertTrue(response.toString(), response instanceof GetOperationInitDataResponse);
		return ((GetOperationInitDataResponse)response).getOperationParameters();
	}

	/** Runs the operation as the tab does; it must report success. */
	private void run(SPOperationParameters parameters) throws Exception {
		parameters.setMonitorable(new GenericProcessMonitor("Operation", parameters.getOperation().getOperationId()));
		Response response = sent(new RunOperationResponder().processRequest(sent(new RunOperationRequest(parameters)), application,
				connection, Locale.US, session));
		assertTrue(response.toString(), response instanceof RunOperationResponse);
		assertNotNull(((RunOperationResponse)response).getStatus());
		assertTrue(((RunOperationResponse)response).getStatus().isSuccess());
	}

	private static int number(String query) throws Exception {
		String text = text(query);
		return text == null ? 0 : (int)Math.round(Double.parseDouble(text));
	}

	private static String text(String query) throws Exception {
		Connection c = DriverManager.getConnection(URL, "postgres", "");
		try {
			ResultSet r = c.createStatement().executeQuery(query);
			assertTrue(r.next());
			String text = r.getString(1);
			assertFalse(r.next());
			return text;
		} finally {
			c.close();
		}
	}

	private static void execute(String... sql) throws Exception {
		Connection c = DriverManager.getConnection(URL, "postgres", "");
		try {
			Statement s = c.createStatement();
			for (String one : sql)
				s.execute(one);
		} finally {
			c.close();
		}
	}

	/** Writes the model's rows, keeping the one-of-a-kind rows first; or removes them and puts the kept rows back. */
	private static void model(boolean write) throws Exception {
		Connection c = DriverManager.getConnection(URL, "postgres", "");
		try {
			Statement s = c.createStatement();
			for (String table : TABLES)
				s.execute("delete from " + table + " where year = '1985'");
			for (String where : CLEAN)
				s.execute("delete from " + where);
			for (int i = 0; i < KEPT.length; i++)
				if (write)
					s.execute("create table if not exists junit_o_kept_" + i + " as select * from " + KEPT[i]);
				else if (s.executeQuery("select 1 from pg_tables where tablename = 'junit_o_kept_" + i + "'").next()) {
					s.execute("delete from " + KEPT[i]);
					s.execute("insert into " + KEPT[i] + " select * from junit_o_kept_" + i);
					s.execute("drop table junit_o_kept_" + i);
				}
			if (write)
				for (String sql : MODEL)
					s.execute(sql);
		} finally {
			c.close();
		}
	}
}
