package com.zalvorio.Server.Responders.SalaryPlan;

import static com.zalvorio.Server.Responders.ClientPipe.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalvorio.ClientServer.Data.General.SimpleReport.SimpleSpreadsheetModel;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Reporting.Report;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.Employee;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.EmployeePositionSplit;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.EmployeePositionStep;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.LoadEmployeePositionParameter;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.Position;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.PositionStep;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.PositionStepComp;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.Group;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelDataSet;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Report.GetReportParameter;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Report.SPReportScheme;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Report.SPReportSchemeSet;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanElementItem;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanVersion;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanYear;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.EmployeePositionAdmin.LoadEmployeePositionStepsForEmpPosRequest;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.EmployeePositionAdmin.LoadEmployeePositionStepsForEmpPosResponse;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.EmployeePositionAdmin.UpdateEmployeePositionStepsForEmpPosRequest;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.EmployeePositionAdmin.UpdateEmployeePositionStepsForEmpPosResponse;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.EmployeePositionAdmin.UpdateEmployeesRequest;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.EmployeePositionAdmin.UpdateEmployeesResponse;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.EmployeePositionAdmin.UpdatePositionsRequest;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.EmployeePositionAdmin.UpdatePositionsResponse;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.Plan.GetReportListRequest;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.Plan.GetReportListResponse;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.Plan.GetReportRequest;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.Plan.GetReportResponse;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.SystemAdmin.LoadModelRequest;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.SystemAdmin.LoadModelResponse;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBConnectionTest;
import com.zalvorio.Server.Responders.SalaryPlan.EmployeePositionAdmin.LoadEmployeePositionStepsForEmpPosResponder;
import com.zalvorio.Server.Responders.SalaryPlan.EmployeePositionAdmin.UpdateEmployeePositionStepsForEmpPosResponder;
import com.zalvorio.Server.Responders.SalaryPlan.EmployeePositionAdmin.UpdateEmployeesResponder;
import com.zalvorio.Server.Responders.SalaryPlan.EmployeePositionAdmin.UpdatePositionsResponder;
import com.zalvorio.Server.Responders.SalaryPlan.Plan.GetReportListResponder;
import com.zalvorio.Server.Responders.SalaryPlan.Plan.GetReportResponder;
import com.zalvorio.Server.Responders.SalaryPlan.SystemAdmin.LoadModelResponder;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Compensation (Salary) Planning's report "Employees charged to Department" as the client's Reports
 * tab runs it (db/salary_reports.sql): GetReportRequest with the report's name, the year, version and
 * the selected departments, and a Report as its monitor. The plan is made as SalaryPlanResponderTest
 * makes it, through the same requests: a position P1 in department D1 with a step paid 52,000 a year
 * per FTE, an employee E1 of D1 saved, then linked to the step at 0.5 FTE for the whole year with its
 * cost split 75% to D1 and 25% to D2. The year (a number, since the calculator reads the budget year
 * from it) ends in December and its pay cycle has two periods, each wholly worked, so by hand:
 * each period pays 52,000 / 2 x 0.5 = 13,000 (0.25 FTE); D1 is charged 75% of the two periods,
 * 19,500 (0.375 FTE), and D2 25%, 6,500 (0.125 FTE); the summary sheet holds both, 26,000 (0.5 FTE).
 * The Reports tab's list and the reports "Distributions Summary" and "Employee Details by Employee" run over the same plan.
 * The licence: as SalaryPlanResponderTest, ADMIN is given the module (app area 6) in the server's
 * user list for the test and the responders are called directly.
 */
public class SalaryReportResponderTest {

	private static final String URL = System.getProperty("fmw.db.url", "jdbc:postgresql://127.0.0.1:5432/fmw");

	private static final String YEAR = "1987";

	private static final String[] MODEL = {
		"insert into years (year, is_enabled) values ('1987', 'Y')",
		"insert into versions (version_id, version_comment) values ('JUNIT S19 VERSION', 'salary report')",
		"insert into elements (element_id, max_length) values ('JUNIT S19 DEPT', 10), ('JUNIT S19 ACCT', 10)",
		"insert into element_items (element_id, element_item, element_item_description) values ('JUNIT S19 DEPT', 'D1', 'Roads'), ('JUNIT S19 DEPT', 'D2', 'Parks'), ('JUNIT S19 ACCT', 'A1', 'Salaries')",
		"insert into sp_organization (org_name, year_end, currency) values ('JUNIT S19 ORG', 'December', '$')",
		"insert into sp_years (year, is_current) values ('1987', 'N')",
		"insert into sp_versions (version_id, version_description, is_default) values ('JUNIT S19 VERSION', 'salary report', 'N')",
		"insert into sp_element_mapping values ('JUNIT S19 DEPT', 'N', 'JUNIT S19 ACCT', 'N')",
		"insert into sp_pay_cycles (year, version_id, pay_cycle_id, description) values ('1987', 'JUNIT S19 VERSION', 'BW', 'Bi-weekly')",
		"insert into sp_pay_cycle_periods (year, version_id, pay_cycle_id, period_no, period_description, last_work_day, pay_day, budget_period, no_work_days) values "
			+ "('1987', 'JUNIT S19 VERSION', 'BW', 1, 'BW 1', '1987-01-14', '1987-01-16', 'January', 10), "
			+ "('1987', 'JUNIT S19 VERSION', 'BW', 2, 'BW 2', '1987-01-28', '1987-01-30', 'January', 10)",
		"insert into sp_comp_types (year, version_id, comp_type_id, update_level, posting_account, calc_code, collapse_comp_type_id) values ('1987', 'JUNIT S19 VERSION', 'REG', 'Position / Step', 'A1', 'Y', '')",
		"insert into sp_groups (year, version_id, group_id, description, default_pay_cycle_id, default_std_hrs) values ('1987', 'JUNIT S19 VERSION', 'G1', 'Outside workers', 'BW', 1950)",
		"insert into sp_group_comp_types (year, version_id, group_id, comp_type_id, effective_date) values ('1987', 'JUNIT S19 VERSION', 'G1', 'REG', '1980-01-01')",
	};

	/** Each table and the condition that picks the test's rows. */
	private static final String[] CLEAN = { "sp_employee_pos_splits where year = '1987'", "sp_employee_pos_step_comp_pc where year = '1987'",
		"sp_employee_pos_step_comps where year = '1987'", "sp_employee_pos_steps where year = '1987'",
		"sp_employee_benefits where year = '1987'", "sp_employee_benefits_obal where year = '1987'",
		"sp_employee_absences where year = '1987'", "sp_employee_unavailable where year = '1987'", "sp_employees where year = '1987'",
		"sp_position_step_comp_pc where year = '1987'", "sp_position_step_comps where year = '1987'",
		"sp_position_steps where year = '1987'", "sp_positions where year = '1987'", "sp_group_comp_types where year = '1987'",
		"sp_groups where year = '1987'", "sp_comp_types where year = '1987'", "sp_pay_cycle_periods where year = '1987'",
		"sp_pay_cycles where year = '1987'", "sp_element_mapping where dept_element_id = 'JUNIT S19 DEPT'",
		"sp_versions where version_id = 'JUNIT S19 VERSION'", "sp_years where year = '1987'",
		"sp_organization where org_name = 'JUNIT S19 ORG'", "element_items where element_id like 'JUNIT S19 %'",
		"elements where element_id like 'JUNIT S19 %'", "versions where version_id = 'JUNIT S19 VERSION'", "years where year = '1987'" };

	private Application application;
	private DBConnection connection;
	private User listed;
	private boolean licensed;
	private Session session;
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
		lastProcess = lastProcess();
		model(true);
	}

	@After
	public void leave() throws Exception {
		application.getLockManager().releaseLocks(session);
		if (!licensed)
			listed.removeAppArea(6);
		model(false);
		// the process records of the runs
		Connection c = DriverManager.getConnection(URL, "postgres", "");
		try {
			c.createStatement().execute("delete from process_records where unique_id > " + lastProcess
					+ " and object_id in ('Employees charged to Department', 'Distributions Summary', 'Employee Details by Employee')");
		} finally {
			c.close();
		}
		connection.close();
	}

	@Test
	public void aDepartmentIsChargedItsSplitOfThePlannedSalary() throws Exception {
		ModelDataSet model = plan();
		SalaryPlanYear year = model.getSelectedYear();
		SalaryPlanVersion version = model.getSelectedVersion();
		SalaryPlanElementItem d1 = model.getDepartments().get(0);
		SalaryPlanElementItem d2 = model.getDepartments().get(1);
		// the Reports tab: the report for both departments, with a Report as its monitor
		List<SalaryPlanElementItem> selected = new ArrayList<SalaryPlanElementItem>();
		selected.add(d1);
		selected.add(d2);
		GetReportParameter report = new GetReportParameter(year, version, "Employees charged to Department", selected, null, null, false);
		report.setMonitorable(new Report("Employees charged to Department"));
		Response response = sent(new GetReportResponder().processRequest(sent(new GetReportRequest(report)), application, connection,
				Locale.US, session));
		assertTrue(response.toString(), response instanceof GetReportResponse);
		List<SimpleSpreadsheetModel> sheets = ((GetReportResponse)response).getModels();
		assertEquals(3, sheets.size());
		// each sheet: the employee's row (split %, FTE allocated, comp., benefits, total), then Total
		charged(sheets.get(0), 75, 0.375, 19500);
		charged(sheets.get(1), 25, 0.125, 6500);
		// the summary: the one employee position, charged over both departments
		assertEquals(0.5, sheets.get(2).getNumber(0, 0, 4), 0.0001);
		assertEquals(26000, sheets.get(2).getNumber(0, 0, 5), 0.001);
		assertEquals(26000, sheets.get(2).getNumber(0, 1, 7), 0.001);
	}

	/** The Reports tab's list (its employees are those of the year and version: load type 0), and a report over them all. */
	@Test
	public void theReportsTabListsTheReportsAndTheirEmployees() throws Exception {
		ModelDataSet model = plan();
		Response response = sent(new GetReportListResponder().processRequest(sent(new GetReportListRequest(model.getSelectedYear(),
				model.getSelectedVersion())), application, connection, Locale.US, session));
		assertTrue(response.toString(), response instanceof GetReportListResponse);
		SPReportSchemeSet list = ((GetReportListResponse)response).getReportList();
		assertTrue(list.getReportList().contains(new SPReportScheme("Distributions Summary", 0, 0)));
		assertEquals("E1", list.getEmployees().get(0).getEmployeeId());
		// the compensation sheet's Total row: the year's 26,000 (D1 19,500, D2 6,500)
		assertEquals(26000, report(model, "Distributions Summary", null).get(0).getNumber(0, 3, 13), 0.001);
	}

	/** The Plan tab's row button: "Employee Details by Employee" loads the positions and links of the one employee (load type 2). */
	@Test
	public void anEmployeesDetailsHoldItsPlannedPay() throws Exception {
		ModelDataSet model = plan();
		List<Employee> selected = new ArrayList<Employee>();
		selected.add(employee(model.getSelectedYear(), model.getSelectedVersion(), model.getDepartments().get(0)));
		List<SimpleSpreadsheetModel> sheets = report(model, "Employee Details by Employee", selected);
		assertEquals(1, sheets.size());
		// Total Compensation and Benefits: the two periods' 13,000 each, and the year
		assertEquals(13000, sheets.get(0).getNumber(0, 10, 2), 0.001);
		assertEquals(26000, sheets.get(0).getNumber(0, 10, 4), 0.001);
	}

	/**
	 * Only the 25% to D2 stored: the rest of E1's cost goes to its position's department, D1, by the
	 * default split that no row holds, and D1's page lists E1 with the same FTE and amounts (its split
	 * % column sums stored splits only).
	 */
	@Test
	public void aDepartmentIsChargedTheRemainderOfTheSplits() throws Exception {
		ModelDataSet model = plan(false);
		List<SimpleSpreadsheetModel> sheets = report(model, "Employees charged to Department",
				new ArrayList<SalaryPlanElementItem>(model.getDepartments()));
		assertEquals("E1 Ann Lee", sheets.get(0).getObject(0, 0, 0).toString());
		assertEquals(0.375, sheets.get(0).getNumber(0, 0, 4), 0.0001);
		assertEquals(19500, sheets.get(0).getNumber(0, 1, 7), 0.001);
		charged(sheets.get(1), 25, 0.125, 6500);
	}

	private ModelDataSet plan() throws Exception {
		return plan(true);
	}

	/** The plan, made through the requests of the Positions, Employees and Plan tabs as described above (without D1's split row if not split to D1). */
	private ModelDataSet plan(boolean splitToD1) throws Exception {
		Response response = sent(new LoadModelResponder().processRequest(sent(new LoadModelRequest(new SalaryPlanYear(new Year(YEAR)),
				new SalaryPlanVersion(new Version("JUNIT S19 VERSION")), null)), application, connection, Locale.US, session));
		assertTrue(response.toString(), response instanceof LoadModelResponse);
		ModelDataSet model = ((LoadModelResponse)response).getModelDataSet();
		SalaryPlanYear year = model.getSelectedYear();
		SalaryPlanVersion version = model.getSelectedVersion();
		assertEquals(2, model.getDepartments().size());
		SalaryPlanElementItem d1 = model.getDepartments().get(0);
		SalaryPlanElementItem d2 = model.getDepartments().get(1);
		assertEquals("D1", d1.getElementItem().getItem());
		Group group = model.getGroups().firstElement();

		// the position, as the positions table makes it, with a step paid 52,000 a year per FTE
		Position position = new Position(year, version, "P1", "Road labourer", d1, group, "Salary", group, group.getDefaultPayCycle(),
				group.getDefaultStdHrs(), false, false, false, "Permanent", "Full-time", true);
		PositionStep step = new PositionStep(position, "S1", "Step 1", 1, group.getDefaultStdHrs());
		position.getPositionSteps().add(step);
		PositionStepComp comp = new PositionStepComp(step, group.getGroupCompTypes().firstElement(), 0, 0);
		step.getPositionStepComp().add(comp);
		comp.setAnnualCompPerFTE(52000);
		position.setChanged(true);
		Vector<Position> positions = new Vector<Position>();
		positions.add(position);
		response = sent(new UpdatePositionsResponder().processRequest(sent(new UpdatePositionsRequest(year, version, positions,
				new Vector<Position>())), application, connection, Locale.US, session));
		assertTrue(response.toString(), response instanceof UpdatePositionsResponse);

		// the employee, hired before the year and leaving after it
		Employee employee = employee(year, version, d1);
		employee.setChanged(true);
		Vector<Employee> employees = new Vector<Employee>();
		employees.add(employee);
		response = sent(new UpdateEmployeesResponder().processRequest(sent(new UpdateEmployeesRequest(year, version, employees,
				new Vector<Employee>())), application, connection, Locale.US, session));
		assertTrue(response.toString(), response instanceof UpdateEmployeesResponse);

		// the Plan tab: the employee dropped on the step at 0.5 FTE, its cost split 75% to D1, 25% to D2
		LoadEmployeePositionParameter parameter = new LoadEmployeePositionParameter(1);
		parameter.setSelection("D1");
		parameter.setDepartment(model.getElementMapping().getDepartment());
		parameter.setForForcast(true);
		parameter.setNeedLock(true);
		response = sent(new LoadEmployeePositionStepsForEmpPosResponder().processRequest(sent(
				new LoadEmployeePositionStepsForEmpPosRequest(year, version, parameter)), application, connection, Locale.US, session));
		assertTrue(response.toString(), response instanceof LoadEmployeePositionStepsForEmpPosResponse);
		Vector<Employee> plan = ((LoadEmployeePositionStepsForEmpPosResponse)response).getEmployeesForEmpPos();
		Vector<Position> planPositions = ((LoadEmployeePositionStepsForEmpPosResponse)response).getPositionsForEmpPos();
		model.postLoadEmployeePositionStepsForEmpPos(plan, planPositions);
		Employee planned = plan.firstElement();
		PositionStep planStep = planPositions.firstElement().getPositionSteps().firstElement();
		EmployeePositionStep link = new EmployeePositionStep(year, version, planned, planStep, 0.5, planned.getHireDate(),
				planned.getTerminationDate());
		planned.getEmployeePositionSteps().add(link);
		planStep.getEmployeePositionSteps().add(link);
		planned.setEmpPosStepsChanged(true);
		planned.setLinkedToPos(true);
		if (splitToD1)
			planned.getEmployeePositionSplits().add(new EmployeePositionSplit(planned, planStep.getPosition(), d1, 75, 0));
		planned.getEmployeePositionSplits().add(new EmployeePositionSplit(planned, planStep.getPosition(), d2, 25, 1));
		planned.setEmpPosSplitChanged(true);
		response = sent(new UpdateEmployeePositionStepsForEmpPosResponder().processRequest(sent(
				new UpdateEmployeePositionStepsForEmpPosRequest(year, version, plan)), application, connection, Locale.US, session));
		assertTrue(response.toString(), response instanceof UpdateEmployeePositionStepsForEmpPosResponse);

		return model;
	}

	private static Employee employee(SalaryPlanYear year, SalaryPlanVersion version, SalaryPlanElementItem d1) {
		return new Employee(year, version, "E1", "Ann", "Lee", d1, 1.0, new GregorianCalendar(1980, 0, 1).getTime(),
				new GregorianCalendar(2099, 11, 31).getTime(), "", null, new String[] { "", "", "", "", "" }, "Hired");
	}

	/** The report of that name run as the Reports tab runs it, with a Report as its monitor. */
	private List<SimpleSpreadsheetModel> report(ModelDataSet model, String name, List<?> selections) throws Exception {
		GetReportParameter report = new GetReportParameter(model.getSelectedYear(), model.getSelectedVersion(), name, selections, null, null, false);
		report.setMonitorable(new Report(name));
		Response response = sent(new GetReportResponder().processRequest(sent(new GetReportRequest(report)), application, connection,
				Locale.US, session));
		assertTrue(response.toString(), response instanceof GetReportResponse);
		return ((GetReportResponse)response).getModels();
	}

	private static void charged(SimpleSpreadsheetModel sheet, double percent, double fte, double comp) {
		assertEquals(percent, sheet.getNumber(0, 0, 3), 0.001);
		assertEquals(fte, sheet.getNumber(0, 0, 4), 0.0001);
		assertEquals(comp, sheet.getNumber(0, 0, 5), 0.001);
		assertEquals(0, sheet.getNumber(0, 0, 6), 0.001);
		assertEquals(comp, sheet.getNumber(0, 0, 7), 0.001);
		assertEquals(comp, sheet.getNumber(0, 1, 7), 0.001);
	}

	private static int lastProcess() throws Exception {
		Connection c = DriverManager.getConnection(URL, "postgres", "");
		try {
			ResultSet r = c.createStatement().executeQuery("select coalesce(max(unique_id), 0) from process_records");
			r.next();
			return r.getInt(1);
		} finally {
			c.close();
		}
	}

	/** Writes the model's rows, or removes them (and any left by an earlier run). */
	private static void model(boolean write) throws Exception {
		Connection c = DriverManager.getConnection(URL, "postgres", "");
		try {
			Statement s = c.createStatement();
			for (String table : CLEAN)
				s.execute("delete from " + table);
			if (write)
				for (String sql : MODEL)
					s.execute(sql);
		} finally {
			c.close();
		}
	}
}
