package com.zalvorio.AddIns.GrandPrarie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalvorio.AddIns.AddInsModel;
import com.zalvorio.AddIns.GrandPrarie.OpScenarios.Scenario;
import com.zalvorio.AddIns.GrandPrarie.OpScenarios.ScenarioRunTimeParams;
import com.zalvorio.AddIns.GrandPrarie.StepProgression.StepProgression;
import com.zalvorio.AddIns.GrandPrarie.StepProgression.StepProgressionParameters;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutine;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanElementItem;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanVersion;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanYear;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Grande Prairie's add-ins (db/addins_procedures_ucsc_gp.sql): the operating scenarios as a Model
 * admin add-in routine runs them (ExecuteAddInRoutineRequest with the run-time parameters that
 * ScenarioUIAll's panels send), and the Salary Plan operation "Step progression" as the Salary
 * Planning tab runs it (RunOperationRequest); each add-in saved as System admin saves it, requests
 * and responses crossing serialized. The operating model is a class keyed by Program and account,
 * with programs GP P1 (10 in account 100) and GP P2 (50) in GP BUDGET, and GP FINAL, where GP P1
 * holds 1. The salary model has E1 of D1 (hired 15 March 1980) and E2 of D2 (hired 1 July 1980),
 * each in step S1 of a position with steps S1 to S3 all 1985. Every row's id starts with "GP ".
 */
public class GrandPrarieAddInsTest {

	private static final String S = "'1985', 'GP SP VERSION'";

	private static final String[] MODEL = {
		"insert into years (year, is_enabled) values ('GP YEAR', 'Y')",
		"insert into elements (element_id, max_length) values ('Program', 10), ('GP ACCT', 10) on conflict do nothing",
		"insert into element_items (element_id, element_item, element_item_description) values ('Program', 'GP P1', 'Roads'), "
			+ "('Program', 'GP P2', 'Parks'), ('GP ACCT', '100', 'Fuel')",
		"insert into versions (version_id) values ('GP BUDGET'), ('GP FINAL')",
		"insert into classes (class_id) values ('GP OPERATING')",
		"insert into class_keys (class_id, element_id, physical_seq_no, display_seq_no) values ('GP OPERATING', 'Program', 0, 0), "
			+ "('GP OPERATING', 'GP ACCT', 1, 1)",
		"insert into class_columns (class_id, column_id, physical_col_no, display_col_no, col_type, no_decimals) values ('GP OPERATING', 'AMOUNT', 0, 0, 0, 2)",
		"insert into version_class_years (version_id, class_id, year, allow_balances_update, allow_lines_update) values "
			+ "('GP BUDGET', 'GP OPERATING', 'GP YEAR', 'Y', 'Y'), ('GP FINAL', 'GP OPERATING', 'GP YEAR', 'Y', 'Y')",
		"insert into security_user_objects select 'ADMIN', t, o, 7, 7, 7, 7, 7, 7, 7, 7, 7, 0 from (values ('Class', 'GP OPERATING'), "
			+ "('Version', 'GP BUDGET'), ('Version', 'GP FINAL')) v(t, o)",
		"insert into cell_keys (version_id, class_id, year, key_id) values ('GP BUDGET', 'GP OPERATING', 'GP YEAR', 'GP P1-100'), "
			+ "('GP BUDGET', 'GP OPERATING', 'GP YEAR', 'GP P2-100'), ('GP FINAL', 'GP OPERATING', 'GP YEAR', 'GP P1-100')",
		"insert into cell_key_elements select v, 'GP OPERATING', 'GP YEAR', k, e, i from (values ('GP BUDGET', 'GP P1-100', 'Program', 'GP P1'), "
			+ "('GP BUDGET', 'GP P1-100', 'GP ACCT', '100'), ('GP BUDGET', 'GP P2-100', 'Program', 'GP P2'), ('GP BUDGET', 'GP P2-100', 'GP ACCT', '100'), "
			+ "('GP FINAL', 'GP P1-100', 'Program', 'GP P1'), ('GP FINAL', 'GP P1-100', 'GP ACCT', '100')) x(v, k, e, i)",
		"insert into cells (version, class, year, key_id, level_no, item_no, column_no, amount) values "
			+ "('GP BUDGET', 'GP OPERATING', 'GP YEAR', 'GP P1-100', 0, 0, 1, 10), ('GP BUDGET', 'GP OPERATING', 'GP YEAR', 'GP P2-100', 0, 0, 1, 50), "
			+ "('GP FINAL', 'GP OPERATING', 'GP YEAR', 'GP P1-100', 0, 0, 1, 1)",
		"insert into sp_employees (year, version, employee_id, hire_date, home_dept) values (" + S + ", 'E1', '1980-03-15', 'D1'), "
			+ "(" + S + ", 'E2', '1980-07-01', 'D2')",
		"insert into sp_position_steps (year, version_id, position_id, step_id) values (" + S + ", 'P1', 'S1'), (" + S + ", 'P1', 'S2'), "
			+ "(" + S + ", 'P1', 'S3')",
		"insert into sp_employee_pos_steps (year, version_id, employee_id, position_id, step_id, fte_full_year, start_date, end_date) values ("
			+ S + ", 'E1', 'P1', 'S1', 1, '1985-01-01', '1985-12-31'), (" + S + ", 'E2', 'P1', 'S1', 0.5, '1985-01-01', '1985-12-31')",
		"insert into system_addins (addin_id, addin_type, client_object, server_object) values "
			+ "('GP SCENARIOS', 9, '', 'com.zalvorio.AddIns.GrandPrarie.OpScenarios.ScenarioServer')",
	};

	private static final String RUNS = "process_records where object_id like 'GP %' or (object_type = 'Operation' and object_id = 'Step progression')";

	private static final String[] CLEAN = { "process_report_rows where unique_id in (select unique_id from " + RUNS + ")", RUNS, "security_user_objects where object_id like 'GP %'",
		"addin_routines where addin_routine_id like 'GP %'", "system_addins where addin_id like 'GP %'", "gp_scenarios where class = 'GP OPERATING'",
		"cells where class = 'GP OPERATING'", "cell_key_elements where class_id = 'GP OPERATING'", "cell_keys where class_id = 'GP OPERATING'",
		"class_version_rels where class_id = 'GP OPERATING'", "version_class_years where class_id = 'GP OPERATING'",
		"class_columns where class_id = 'GP OPERATING'", "class_keys where class_id = 'GP OPERATING'", "classes where class_id = 'GP OPERATING'",
		"versions where version_id like 'GP %'", "element_items where element_item like 'GP %' or element_id = 'GP ACCT'",
		"elements e where element_id = 'GP ACCT' or (element_id = 'Program' and not exists (select 1 from element_items i where i.element_id = e.element_id))",
		"years where year = 'GP YEAR'", "sp_copy_departments where user_name = 'ADMIN'", "sp_employee_pos_steps where version_id = 'GP SP VERSION'",
		"sp_position_steps where version_id = 'GP SP VERSION'", "sp_employees where version = 'GP SP VERSION'" };

	private static final ElementItem P1 = new ElementItem(new Element("Program"), "GP P1", "Roads");

	private static final ElementItem P2 = new ElementItem(new Element("Program"), "GP P2", "Parks");

	@BeforeClass
	public static void startServer() throws Exception {
		AddInsModel.startServer();
	}

	@Before
	public void enter() throws Exception {
		AddInsModel.delete(CLEAN);
		AddInsModel.sql(MODEL);
		// the scenario routine over GP BUDGET, as Model admin saves it
		AddInsModel.routine("GP SCENARIOS", "GP SCENARIOS", null, null, null, "GP BUDGET", "GP OPERATING", "GP YEAR");
	}

	@After
	public void leave() throws Exception {
		AddInsModel.delete(CLEAN);
	}

	/**
	 * Two scenarios of GP P1 made in turn keep the program's data as it stood, the version holding the current one's; listed, they
	 * come with the versions to promote to (not a storage version); made current again, the first brings its data back.
	 */
	@Test
	public void scenariosKeepAProgramsDataAndTheCurrentOneIsInTheVersion() throws Exception {
		create("Base");
		amount("GP BUDGET", "GP P1-100", 20);
		create("High");
		amount("GP BUDGET", "GP P1-100", 30);
		assertEquals("001 Base N 20, 002 High Y 20", scenarios());

		ScenarioRunTimeParams list = new ScenarioRunTimeParams(ScenarioRunTimeParams.RETRIEVE_SCENARIOS);
		list.getPrograms().add(P1);
		list.getPrograms().add(P2);
		list = (ScenarioRunTimeParams)run(list);
		assertEquals("[001 Base, 002 High]", list.getScenarios().toString());
		assertTrue(list.getScenarios().get(1).isCurrent());
		assertEquals(P1, list.getScenarios().get(0).getElementItem());
		assertTrue(list.getPostingVersions().contains(new Version("GP FINAL")));
		assertFalse(list.getPostingVersions().contains(new Version("GP BUDGET(001)")));
		assertFalse(list.getPostingVersions().contains(new Version("GP BUDGET")));

		run(change(Scenario.CHANGE_CURRENT, "001", "Base"));
		assertEquals("001 Base Y 20, 002 High N 30", scenarios());
		assertEquals(20, number("select amount from cells where version = 'GP BUDGET' and key_id = 'GP P1-100'"));
		assertEquals(50, number("select amount from cells where version = 'GP BUDGET' and key_id = 'GP P2-100'"));
	}

	/** A scenario renamed, one deleted with its kept data, and the current one's data of GP P1 promoted to GP FINAL. */
	@Test
	public void scenariosAreRenamedDeletedAndPromoted() throws Exception {
		create("Base");
		create("High");
		run(change(Scenario.CHANGE_DESCRIPTION, "002", "High case"));
		run(change(Scenario.DELETE, "001", "Base"));
		assertEquals("002 High case Y 10", scenarios());
		assertEquals(0, number("select count(*) from cells where version = 'GP BUDGET(001)'"));

		amount("GP BUDGET", "GP P1-100", 12);
		ScenarioRunTimeParams promote = new ScenarioRunTimeParams(ScenarioRunTimeParams.CHANGE_SCENARIOS);
		promote.setPromote(true);
		promote.setPromoteVersion(new Version("GP FINAL"));
		promote.setPromoteProgram(P1);
		run(promote);
		assertEquals("GP P1-100 12", AddInsModel.text("select string_agg(key_id || ' ' || amount, ', ') from cells where version = 'GP FINAL'"));
	}

	/**
	 * Step progression for the departments the user may plan (D1, not D2): E1 moves to S2 and S3 on the anniversaries of the
	 * hire; deleting all except the first step (every department) gives E1 back its one link to S1, all the year.
	 */
	@Test
	public void stepsAreGeneratedOnTheAnniversariesOfHireAndDeletedButTheFirst() throws Exception {
		AddInsModel.sql("update sp_employee_pos_steps set end_date = '1986-12-31' where version_id = 'GP SP VERSION'");
		assertTrue(AddInsModel.operation(StepProgression.class.getName(), operation -> {
			StepProgressionParameters generate = new StepProgressionParameters(operation, new SalaryPlanYear(new Year("1985")),
					new SalaryPlanVersion(new Version("GP SP VERSION")), StepProgressionParameters.GENERATE_STEPS);
			generate.setAll(false);
			generate.getDepartments().add(new SalaryPlanElementItem(new ElementItem(new Element("GP DEPT"), "D1")));
			return generate;
		}));
		assertEquals("E1 S1 1985-01-01 1985-03-14, E1 S2 1985-03-15 1986-03-14, E1 S3 1986-03-15 1986-12-31, E2 S1 1985-01-01 1986-12-31", links());

		assertTrue(AddInsModel.operation(StepProgression.class.getName(), operation -> new StepProgressionParameters(operation,
				new SalaryPlanYear(new Year("1985")), new SalaryPlanVersion(new Version("GP SP VERSION")), StepProgressionParameters.DELETE_STEPS)));
		assertEquals("E1 S1 1985-01-01 1986-12-31, E2 S1 1985-01-01 1986-12-31", links());
		assertEquals(0.5, Double.parseDouble(AddInsModel.text("select fte_full_year from sp_employee_pos_steps where employee_id = 'E2' and version_id = 'GP SP VERSION'")), 0);
	}

	private void create(String description) throws Exception {
		ScenarioRunTimeParams create = new ScenarioRunTimeParams(ScenarioRunTimeParams.CREATE_SCENARIO);
		create.getPrograms().add(P1);
		create.setDescription(description);
		run(create);
	}

	/** A change of GP P1's scenario as the change and delete panels send it. */
	private static ScenarioRunTimeParams change(short txnType, String id, String description) {
		ScenarioRunTimeParams change = new ScenarioRunTimeParams(ScenarioRunTimeParams.CHANGE_SCENARIOS);
		Scenario scenario = new Scenario(new Version("GP BUDGET"), new ClassOutline("GP OPERATING"), new Year("GP YEAR"), P1, id);
		scenario.setDescription(description);
		scenario.setTxnType(txnType);
		List<Scenario> scenarios = new ArrayList<Scenario>();
		scenarios.add(scenario);
		change.setScenarios(scenarios);
		return change;
	}

	/** GP P1's scenarios, each with its flag and the amount of GP P1-100 kept in its storage version. */
	private static String scenarios() throws Exception {
		return AddInsModel.text("select string_agg(s.scenario_id || ' ' || s.description || ' ' || s.is_current || ' ' || c.amount, ', ' order by s.scenario_id) "
				+ "from gp_scenarios s left join cells c on c.version = s.version || '(' || s.scenario_id || ')' and c.class = s.class and c.key_id = 'GP P1-100' "
				+ "where s.class = 'GP OPERATING' and s.element_item = 'GP P1'");
	}

	private static void amount(String version, String key, double amount) throws Exception {
		AddInsModel.sql("update cells set amount = " + amount + " where version = '" + version + "' and class = 'GP OPERATING' and key_id = '" + key + "'");
	}

	private static String links() throws Exception {
		return AddInsModel.text("select string_agg(employee_id || ' ' || step_id || ' ' || start_date::date || ' ' || end_date::date, ', ' order by employee_id, "
				+ "start_date) from sp_employee_pos_steps where version_id = 'GP SP VERSION'");
	}

	/** Runs the scenario routine with the parameters; it must end successful. */
	private Object run(ScenarioRunTimeParams params) throws Exception {
		Object value = AddInsModel.run(new AddInRoutine("GP SCENARIOS"), params);
		assertEquals(0, number("select count(*) from process_records where object_id = 'GP SCENARIOS' and status <> 2"));
		return value;
	}

	private static int number(String query) throws Exception {
		return (int)Math.round(Double.parseDouble(AddInsModel.text(query)));
	}
}
