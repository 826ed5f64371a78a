package com.zalvorio.Server.Responders.SalaryPlan;

import static com.zalvorio.Server.Responders.ClientPipe.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.Employee;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.EmployeePositionSplit;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.EmployeePositionStep;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.LoadEmployeePositionParameter;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.Position;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.PositionStep;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.PositionStepComp;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.Group;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelDataSet;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanElementItem;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanVersion;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanYear;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.VersionYearEntry;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.EmployeePositionAdmin.IsEmployeeExistingRequest;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.EmployeePositionAdmin.IsEmployeeExistingResponse;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.EmployeePositionAdmin.IsPositionExistingRequest;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.EmployeePositionAdmin.IsPositionExistingResponse;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.EmployeePositionAdmin.LoadEmployeePositionStepsForEmpPosRequest;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.EmployeePositionAdmin.LoadEmployeePositionStepsForEmpPosResponse;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.EmployeePositionAdmin.LoadEmployeesRequest;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.EmployeePositionAdmin.LoadEmployeesResponse;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.EmployeePositionAdmin.LoadPositionsRequest;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.EmployeePositionAdmin.LoadPositionsResponse;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.EmployeePositionAdmin.UpdateEmployeePositionStepsForEmpPosRequest;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.EmployeePositionAdmin.UpdateEmployeePositionStepsForEmpPosResponse;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.EmployeePositionAdmin.UpdateEmployeesRequest;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.EmployeePositionAdmin.UpdateEmployeesResponse;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.EmployeePositionAdmin.UpdatePositionsRequest;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.EmployeePositionAdmin.UpdatePositionsResponse;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.SystemAdmin.GetDefaultVersionYearRequest;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.SystemAdmin.GetDefaultVersionYearResponse;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.SystemAdmin.LoadModelRequest;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.SystemAdmin.LoadModelResponse;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBConnectionTest;
import com.zalvorio.Server.Responders.SalaryPlan.EmployeePositionAdmin.IsEmployeeExistingResponder;
import com.zalvorio.Server.Responders.SalaryPlan.EmployeePositionAdmin.IsPositionExistingResponder;
import com.zalvorio.Server.Responders.SalaryPlan.EmployeePositionAdmin.LoadEmployeePositionStepsForEmpPosResponder;
import com.zalvorio.Server.Responders.SalaryPlan.EmployeePositionAdmin.LoadEmployeesResponder;
import com.zalvorio.Server.Responders.SalaryPlan.EmployeePositionAdmin.LoadPositionsResponder;
import com.zalvorio.Server.Responders.SalaryPlan.EmployeePositionAdmin.UpdateEmployeePositionStepsForEmpPosResponder;
import com.zalvorio.Server.Responders.SalaryPlan.EmployeePositionAdmin.UpdateEmployeesResponder;
import com.zalvorio.Server.Responders.SalaryPlan.EmployeePositionAdmin.UpdatePositionsResponder;
import com.zalvorio.Server.Responders.SalaryPlan.SystemAdmin.GetDefaultVersionYearResponder;
import com.zalvorio.Server.Responders.SalaryPlan.SystemAdmin.LoadModelResponder;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Compensation (Salary) Planning's central job as the client runs it (db/salary.sql): entering the
 * module (GetDefaultVersionYearRequest, then LoadModelRequest for that year and version), listing
 * the positions of a department (LoadPositionsRequest by department, with a lock as the Positions
 * tab asks), checking a new position's id (IsPositionExistingRequest), adding the position as the
 * positions table makes it, with a step and its compensation, saving (UpdatePositionsRequest),
 * listing again, changing it, saving and listing again; then the Employees tab's job for the same
 * department (list, add an employee, save, list again) and the Salary Planning tab's plan of the
 * department (LoadEmployeePositionStepsForEmpPosRequest as the Plan tab asks: the employee is
 * unlinked; linked to the position's step as a drop on the step makes it, with a split of its cost
 * to the department, saved with UpdateEmployeePositionStepsForEmpPosRequest and listed again).
 * Requests and responses cross serialized.
 * The model is written as plain rows: a year and a version with the module's settings, the
 * department and account elements with an item each, the element mapping, a pay cycle, a
 * compensation type and a group that pays it. The server starts as in
 * ReportDesignerElementsResponderTest; the responders are called directly, behind the licence
 * check: an installation without a licence gives no user the module (app area 6), so the test
 * gives ADMIN the module in the server's user list, as a licensed installation's start does, and
 * takes it away after.
 */
public class SalaryPlanResponderTest {

	private static final String URL = System.getProperty("fmw.db.url", "jdbc:postgresql://127.0.0.1:5432/fmw");

	private static final String[] MODEL = {
		"insert into years (year, is_enabled) values ('JUNIT YEAR', 'Y')",
		"insert into versions (version_id, version_comment) values ('JUNIT VERSION', 'salary')",
		"insert into elements (element_id, max_length) values ('JUNIT DEPT', 10), ('JUNIT ACCT', 10)",
		"insert into element_items (element_id, element_item, element_item_description) values ('JUNIT DEPT', 'D1', 'Roads'), ('JUNIT ACCT', 'A1', 'Salaries')",
		"insert into sp_years (year, is_current) values ('JUNIT YEAR', 'Y')",
		"insert into sp_versions (version_id, version_description, is_default) values ('JUNIT VERSION', 'salary plan', 'Y')",
		"insert into sp_element_mapping values ('JUNIT DEPT', 'N', 'JUNIT ACCT', 'N')",
		"insert into sp_pay_cycles (year, version_id, pay_cycle_id, description) values ('JUNIT YEAR', 'JUNIT VERSION', 'BW', 'Bi-weekly')",
		"insert into sp_comp_types (year, version_id, comp_type_id, update_level, posting_account, calc_code, collapse_comp_type_id) values ('JUNIT YEAR', 'JUNIT VERSION', 'REG', 'Position / Step', 'A1', 'Y', '')",
		"insert into sp_groups (year, version_id, group_id, description, default_pay_cycle_id, default_std_hrs) values ('JUNIT YEAR', 'JUNIT VERSION', 'G1', 'Outside workers', 'BW', 1950)",
		"insert into sp_group_comp_types (year, version_id, group_id, comp_type_id, effective_date) values ('JUNIT YEAR', 'JUNIT VERSION', 'G1', 'REG', '2026-01-01')",
	};

	/** Each table and the column that holds the test's ids. */
	private static final String[][] TABLES = { { "sp_employee_pos_splits", "year" }, { "sp_employee_pos_step_comp_pc", "year" },
		{ "sp_employee_pos_step_comps", "year" }, { "sp_employee_pos_steps", "year" }, { "sp_employee_benefits", "year" },
		{ "sp_employee_benefits_obal", "year" }, { "sp_employee_absences", "year" }, { "sp_employee_unavailable", "year" },
		{ "sp_employees", "year" }, { "sp_position_step_comp_pc", "year" }, { "sp_position_step_comps", "year" },
		{ "sp_position_steps", "year" }, { "sp_positions", "year" }, { "sp_group_comp_types", "year" }, { "sp_groups", "year" },
		{ "sp_comp_types", "year" }, { "sp_pay_cycles", "year" }, { "sp_element_mapping", "dept_element_id" },
		{ "sp_versions", "version_id" }, { "sp_years", "year" }, { "element_items", "element_id" }, { "elements", "element_id" },
		{ "versions", "version_id" }, { "years", "year" } };

	@BeforeClass
	public static void startServer() throws Exception {
		DBConnectionTest.startServer();
		DBConnectionTest.cleanUp();
	}

	@Test
	public void aSavedPositionIsListed() throws Exception {
		Application application = Application.getInstance();
		DBConnection connection = application.createConnection();
		connection.setAutoCommit(true);
		User listed = application.getUserList().get(application.getUserList().indexOf(new User("ADMIN", "")));
		boolean licensed = listed.hasAppArea(6);
		if (!licensed)
			listed.addAppArea(6, "Salary Plan");
		Session session = new Session(1, application.getUserNoPassword(new User("ADMIN", "")));
		try {
			model(true);
			// entering the module: the default year and version, then the model for them
			Response response = sent(new GetDefaultVersionYearResponder().processRequest(sent(new GetDefaultVersionYearRequest()),
					application, connection, Locale.US, session));
			assertTrue(response.toString(), response instanceof GetDefaultVersionYearResponse);
			VersionYearEntry versionYear = ((GetDefaultVersionYearResponse)response).getVersionYear();
			assertEquals(new SalaryPlanYear(new Year("JUNIT YEAR")), versionYear.getYear());
			assertEquals(new SalaryPlanVersion(new Version("JUNIT VERSION")), versionYear.getVersion());
			response = sent(new LoadModelResponder().processRequest(sent(new LoadModelRequest(versionYear.getYear(),
					versionYear.getVersion(), null)), application, connection, Locale.US, session));
			assertTrue(response.toString(), response instanceof LoadModelResponse);
			ModelDataSet model = ((LoadModelResponse)response).getModelDataSet();
			SalaryPlanYear year = model.getSelectedYear();
			SalaryPlanVersion version = model.getSelectedVersion();
			assertEquals("JUNIT DEPT", model.getElementMapping().getDepartment().getElementId());
			assertEquals("JUNIT ACCT", model.getElementMapping().getAccount().getElementId());
			assertEquals(1, model.getDepartments().size());
			SalaryPlanElementItem department = model.getDepartments().firstElement();
			assertEquals("D1", department.getElementItem().getItem());
			assertEquals(1, model.getGroups().size());
			Group group = model.getGroups().firstElement();
			assertEquals("BW", group.getDefaultPayCycle().getPayCycleId());
			assertEquals(1950, group.getDefaultStdHrs(), 0);
			assertEquals(1, group.getGroupCompTypes().size());
			assertEquals("A1", group.getGroupCompTypes().firstElement().getCompType().getPostingAcct().getElementItem().getItem());

			// the department's positions: none yet
			assertEquals(0, positions(application, connection, session, model, department).size());

			// a new row of the positions table, its id checked, with a step paid 52,000 a year
			Position position = new Position(year, version, "", "", department, group, "Salary", group, group.getDefaultPayCycle(),
					group.getDefaultStdHrs(), false, false, false, "Permanent", "Full-time", true);
			position.setPositionId("P100");
			assertFalse(existing(application, connection, session, year, version, position));
			position.setPositionDescription("Road labourer");
			PositionStep step = new PositionStep(position, "", "", 1, position.getCurrentGroup().getDefaultStdHrs());
			step.setStepId("S1");
			step.setStepDescription("Step 1");
			position.getPositionSteps().add(step);
			PositionStepComp comp = new PositionStepComp(step, group.getGroupCompTypes().firstElement(), 0, 0);
			step.getPositionStepComp().add(comp);
			comp.setAnnualCompPerFTE(52000);
			position.setChanged(true);
			save(application, connection, session, year, version, position);
			assertTrue(existing(application, connection, session, year, version, position));

			// listed again, as saved
			Vector<Position> positions = positions(application, connection, session, model, department);
			assertEquals(1, positions.size());
			Position saved = positions.firstElement();
			assertEquals("P100", saved.getPositionId());
			assertEquals("Road labourer", saved.getPositionDescription());
			assertEquals(department, saved.getHomeDept());
			assertEquals("G1", saved.getCurrentGroup().getGroupId());
			assertEquals("BW", saved.getPayCycleOverride().getPayCycleId());
			assertEquals(1950, saved.getStdHrsOverride(), 0);
			assertEquals("Permanent", saved.getClassification());
			assertEquals(1, saved.getPositionSteps().size());
			PositionStep savedStep = saved.getPositionSteps().firstElement();
			assertEquals("S1", savedStep.getStepId());
			assertEquals(1, savedStep.getMaxFTE(), 0);
			assertEquals(1950, savedStep.getAllottedHrs(), 0);
			assertEquals(1, savedStep.getPositionStepComp().size());
			assertEquals("REG", savedStep.getPositionStepComp().firstElement().getGroupCompType().getCompType().getCompTypeId());
			assertEquals(52000, savedStep.getPositionStepComp().firstElement().getAnnualCompPerFTE(), 0);

			// changed: half an FTE, paid 54,000; saved and listed again
			savedStep.setMaxFTE(0.5);
			savedStep.getPositionStepComp().firstElement().setAnnualCompPerFTE(54000);
			saved.setChanged(true);
			save(application, connection, session, year, version, saved);
			positions = positions(application, connection, session, model, department);
			assertEquals(1, positions.size());
			assertEquals(1, positions.firstElement().getPositionSteps().size());
			savedStep = positions.firstElement().getPositionSteps().firstElement();
			assertEquals(0.5, savedStep.getMaxFTE(), 0);
			assertEquals(1, savedStep.getPositionStepComp().size());
			assertEquals(54000, savedStep.getPositionStepComp().firstElement().getAnnualCompPerFTE(), 0);

			// the Employees tab: the department's employees, none yet; a new row as the employees table
			// makes it, its id checked, saved, listed again
			assertEquals(0, employees(application, connection, session, model, department).size());
			Calendar end = Calendar.getInstance();
			end.set(2099, 11, 31);
			Employee employee = new Employee(year, version, "", "", "", department, 1.0, new Date(), end.getTime(), "", null,
					new String[] { "", "", "", "", "" }, "Hired");
			employee.setEmployeeId("E100");
			assertFalse(employeeExisting(application, connection, session, year, version, employee));
			employee.setFirstName("Ann");
			employee.setLastName("Lee");
			employee.setChanged(true);
			Vector<Employee> changes = new Vector<Employee>();
			changes.add(employee);
			response = sent(new UpdateEmployeesResponder().processRequest(sent(new UpdateEmployeesRequest(year, version, changes,
					new Vector<Employee>())), application, connection, Locale.US, session));
			assertTrue(response.toString(), response instanceof UpdateEmployeesResponse);
			assertTrue(employeeExisting(application, connection, session, year, version, employee));
			Vector<Employee> employees = employees(application, connection, session, model, department);
			assertEquals(1, employees.size());
			assertEquals("E100", employees.firstElement().getEmployeeId());
			assertEquals("Ann", employees.firstElement().getFirstName());
			assertEquals(department, employees.firstElement().getHomeDept());
			assertEquals(1.0, employees.firstElement().getMaxFTE(), 0);

			// the department's plan: the employee, not linked yet, and the department's position
			Vector<Position> planPositions = new Vector<Position>();
			Vector<Employee> planEmployees = plan(application, connection, session, model, department, planPositions, true);
			assertEquals(1, planEmployees.size());
			Employee planned = planEmployees.firstElement();
			assertFalse(planned.isLinkedToPos());
			assertEquals(1, planPositions.size());
			PositionStep planStep = planPositions.firstElement().getPositionSteps().firstElement();
			// dropped on the position's step: a link at the employee's maximum FTE from hire to
			// termination, and its cost split to the department
			EmployeePositionStep link = new EmployeePositionStep(year, version, planned, planStep, planned.getMaxFTE(),
					planned.getHireDate(), planned.getTerminationDate());
			planned.getEmployeePositionSteps().add(link);
			planStep.getEmployeePositionSteps().add(link);
			planned.setEmpPosStepsChanged(true);
			planned.setLinkedToPos(true);
			planned.getEmployeePositionSplits().add(new EmployeePositionSplit(planned, planStep.getPosition(), department, 100,
					planned.getEmployeePositionSplits().size()));
			planned.setEmpPosSplitChanged(true);
			response = sent(new UpdateEmployeePositionStepsForEmpPosResponder().processRequest(sent(
					new UpdateEmployeePositionStepsForEmpPosRequest(year, version, planEmployees)), application, connection, Locale.US,
					session));
			assertTrue(response.toString(), response instanceof UpdateEmployeePositionStepsForEmpPosResponse);

			// listed again: linked to P100 step S1 at 1 FTE, its cost all to the department
			planPositions.clear();
			planEmployees = plan(application, connection, session, model, department, planPositions, true);
			assertEquals(1, planEmployees.size());
			planned = planEmployees.firstElement();
			assertTrue(planned.isLinkedToPos());
			assertEquals(1, planned.getEmployeePositionSteps().size());
			link = planned.getEmployeePositionSteps().firstElement();
			assertEquals("P100", link.getPositionStep().getPosition().getPositionId());
			assertEquals("S1", link.getPositionStep().getStepId());
			assertEquals(1.0, link.getFTEFullYear(), 0);
			assertEquals(1, planned.getEmployeePositionSplits().size());
			assertEquals("P100", planned.getEmployeePositionSplits().firstElement().getPosition().getPositionId());
			assertEquals(department, planned.getEmployeePositionSplits().firstElement().getDepartment());
			assertEquals(100, planned.getEmployeePositionSplits().firstElement().getSplitPercentage(), 0);

			// the Employee / Position links tab asks for all positions: the same link
			planPositions.clear();
			planEmployees = plan(application, connection, session, model, department, planPositions, false);
			assertTrue(planPositions.contains(new Position(year, version, "P100")));
			assertEquals("S1", planEmployees.firstElement().getEmployeePositionSteps().firstElement().getPositionStep().getStepId());
		} finally {
			application.getLockManager().releaseLocks(session);
			if (!licensed)
				listed.removeAppArea(6);
			model(false);
			connection.close();
		}
	}

	/** The department's positions, asked as the Positions tab asks, joined to the model as the client does. */
	private static Vector<Position> positions(Application application, DBConnection connection, Session session, ModelDataSet model,
			SalaryPlanElementItem department) throws Exception {
		LoadEmployeePositionParameter parameter = new LoadEmployeePositionParameter(1);
		parameter.setDepartment(model.getElementMapping().getDepartment());
		parameter.setSelection(department.getElementItem().getItem());
		parameter.setNeedLock(true);
		Response response = sent(new LoadPositionsResponder().processRequest(sent(new LoadPositionsRequest(model.getSelectedYear(),
				model.getSelectedVersion(), parameter)), application, connection, Locale.US, session));
		assertTrue(response.toString(), response instanceof LoadPositionsResponse);
		Vector<Position> positions = ((LoadPositionsResponse)response).getPositions();
		model.postLoadPositions(positions);
		return positions;
	}

	/** The department's employees, asked as the Employees tab asks, joined to the model as the client does. */
	private static Vector<Employee> employees(Application application, DBConnection connection, Session session, ModelDataSet model,
			SalaryPlanElementItem department) throws Exception {
		LoadEmployeePositionParameter parameter = new LoadEmployeePositionParameter(1);
		parameter.setDepartment(model.getElementMapping().getDepartment());
		parameter.setSelection(department.getElementItem().getItem());
		parameter.setNeedLock(true);
		Response response = sent(new LoadEmployeesResponder().processRequest(sent(new LoadEmployeesRequest(model.getSelectedYear(),
				model.getSelectedVersion(), parameter)), application, connection, Locale.US, session));
		assertTrue(response.toString(), response instanceof LoadEmployeesResponse);
		Vector<Employee> employees = ((LoadEmployeesResponse)response).getEmployees();
		model.postLoadEmployees(employees);
		return employees;
	}

	/**
	 * The department's plan as the Plan tab (forecast) or the Employee / Position links tab asks for it: its
	 * employees, and the positions into the given vector.
	 */
	private static Vector<Employee> plan(Application application, DBConnection connection, Session session, ModelDataSet model,
			SalaryPlanElementItem department, Vector<Position> positions, boolean forecast) throws Exception {
		LoadEmployeePositionParameter parameter = new LoadEmployeePositionParameter(1);
		parameter.setSelection(department.getElementItem().getItem());
		parameter.setDepartment(model.getElementMapping().getDepartment());
		parameter.setForForcast(forecast);
		parameter.setNeedLock(true);
		Response response = sent(new LoadEmployeePositionStepsForEmpPosResponder().processRequest(sent(
				new LoadEmployeePositionStepsForEmpPosRequest(model.getSelectedYear(), model.getSelectedVersion(), parameter)),
				application, connection, Locale.US, session));
		assertTrue(response.toString(), response instanceof LoadEmployeePositionStepsForEmpPosResponse);
		Vector<Employee> employees = ((LoadEmployeePositionStepsForEmpPosResponse)response).getEmployeesForEmpPos();
		positions.addAll(((LoadEmployeePositionStepsForEmpPosResponse)response).getPositionsForEmpPos());
		model.postLoadEmployeePositionStepsForEmpPos(employees, positions);
		return employees;
	}

	private static boolean employeeExisting(Application application, DBConnection connection, Session session, SalaryPlanYear year,
			SalaryPlanVersion version, Employee employee) throws Exception {
		Response response = sent(new IsEmployeeExistingResponder().processRequest(sent(new IsEmployeeExistingRequest(year, version,
				employee)), application, connection, Locale.US, session));
		assertTrue(response.toString(), response instanceof IsEmployeeExistingResponse);
		return ((IsEmployeeExistingResponse)response).isExisting();
	}

	private static boolean existing(Application application, DBConnection connection, Session session, SalaryPlanYear year,
			SalaryPlanVersion version, Position position) throws Exception {
		Response response = sent(new IsPositionExistingResponder().processRequest(sent(new IsPositionExistingRequest(year, version,
				position)), application, connection, Locale.US, session));
		assertTrue(response.toString(), response instanceof IsPositionExistingResponse);
		return ((IsPositionExistingResponse)response).isExisting();
	}

	private static void save(Application application, DBConnection connection, Session session, SalaryPlanYear year,
			SalaryPlanVersion version, Position position) throws Exception {
		Vector<Position> changes = new Vector<Position>();
		changes.add(position);
		Response response = sent(new UpdatePositionsResponder().processRequest(sent(new UpdatePositionsRequest(year, version, changes,
				new Vector<Position>())), application, connection, Locale.US, session));
		assertTrue(response.toString(), response instanceof UpdatePositionsResponse);
	}

	/** Writes the model's rows, or removes them (and any left by an earlier run). */
	private static void model(boolean write) throws Exception {
		Connection c = DriverManager.getConnection(URL, "postgres", "");
		try {
			Statement s = c.createStatement();
			for (String[] table : TABLES)
				s.execute("delete from " + table[0] + " where " + table[1] + " like 'JUNIT %'");
			if (write)
				for (String sql : MODEL)
					s.execute(sql);
		} finally {
			c.close();
		}
	}
}
