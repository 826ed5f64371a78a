package com.zalvorio.AddIns.Waterloo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalvorio.AddIns.AddInsModel;
import com.zalvorio.AddIns.Waterloo.BudgetRollover.BudgetRollParams;
import com.zalvorio.AddIns.Waterloo.BudgetRollover.BudgetRollServer;
import com.zalvorio.AddIns.Waterloo.RequestDetailReport.WaterlooRequestDetailsReportDatasourceFactory;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Waterloo's budget rollover, run as a Model admin add-in routine (AddInsModel) over its class
 * Budget: the add-in calls waterloo_budget_roll_sp (db/addins_procedures.sql) with the source
 * version its screen chose; the source year is the year before the routine's. Waterloo's request
 * details, registered in System admin > Custom Reports with its factory and its layouts
 * (AddInsModel.customReport), run from Plan Requests on two requests.
 */
public class WaterlooProceduresTest {

	private static final String SOURCE = "JUNIT P ACTUALS", TARGET = "JUNIT P BUDGET";
	private static final String[] KEY = { "WAT REQUEST", "WAT ACCOUNT" }, CLASSES = { "WAT REQUESTS" }, VERSIONS = { "WAT VERSION" }, YEARS = { "WAT YEAR" };

	@BeforeClass
	public static void startServer() throws Exception {
		AddInsModel.startServer();
	}

	/** Last year's keys and amounts of the source are this year's in the routine's version; the target's own amounts stay. */
	@Test
	public void lastYearsBudgetOfTheSourceRollsIntoTheRoutinesYear() throws Exception {
		String[] vcys = { SOURCE + "/1961", TARGET + "/1962" };
		try {
			AddInsModel.model(true, "Budget", "JUNIT P ACCOUNT", vcys, SOURCE + "/1961/A1/1/10", SOURCE + "/1961/A2/2/20",
					TARGET + "/1962/A3/1/5");
			BudgetRollParams params = new BudgetRollParams();
			params.setSourceVersion(new Version(SOURCE));
			String run = AddInsModel.routine(BudgetRollServer.class.getName(), TARGET, "Budget", "1962", params);
			assertEquals("A1 1 10, A2 2 20, A3 1 5", AddInsModel.cells("Budget", TARGET));
			assertEquals(run, true, run.startsWith("2: ") && run.contains("Rolled over from | " + SOURCE + " Budget 1961; Key items copied | 2"));
		} finally {
			AddInsModel.model(false, "Budget", "JUNIT P ACCOUNT", vcys);
		}
	}

	/**
	 * Each request's page prints its attributes by group but those Waterloo leaves out (here 01,
	 * and so its group, which holds no other), beside its description in four parts.
	 */
	@Test
	public void theRequestDetailsPrintEachRequestsAttributesButThoseLeftOut() throws Exception {
		try {
			removeRequests();
			AddInsModel.model(CLASSES[0], VERSIONS[0], YEARS[0], KEY, "AMOUNT");
			AddInsModel.items(KEY[0], "R1", "New lab", "R2", "Library roof");
			AddInsModel.sql("insert into rq_mapping (target_class_id, project_element_id, category_element_id, all_versions) values ('WAT REQUESTS', 'WAT REQUEST', "
					+ "'WAT ACCOUNT', 'Y')", "insert into rq_requests (element_id, element_item) values ('WAT REQUEST', 'R1'), ('WAT REQUEST', 'R2')",
					"insert into security_user_element_items values ('ADMIN', 'WAT REQUEST', 'R1', 7, 7, 7, 7, 7), ('ADMIN', 'WAT REQUEST', 'R2', 7, 7, 7, 7, 7)",
					"insert into rq_attribute_groups values ('WAT FUNDING', 1, 'Funding'), ('WAT SPACE', 2, 'Space')",
					"insert into rq_attributes (attribute_id, seq_no, description, attribute_type, upper_limit, group_id) values ('01', 1, 'Fund source', 4, 0, "
							+ "'WAT FUNDING'), ('03', 2, 'Building', 4, 0, 'WAT SPACE'), ('05', 3, 'Rooms', 2, 10, 'WAT SPACE')",
					"insert into rq_request_attributes (element_id, element_item, attribute_id, text_value, value) values ('WAT REQUEST', 'R1', '01', 'Endowment', 0), "
							+ "('WAT REQUEST', 'R1', '03', 'Science hall', 0), ('WAT REQUEST', 'R1', '05', '', 4), ('WAT REQUEST', 'R2', '03', 'Dana Porter', 0), "
							+ "('WAT REQUEST', 'R2', '05', '', 7)");
			AddInsModel.customReport("WaterlooRequestDetails", 2, WaterlooRequestDetailsReportDatasourceFactory.class.getName(), "", "MAIN_TEMPLATE",
					"/com/zalvorio/AddIns/Waterloo/RequestDetailReport/WaterlooRequestDetails.jasper", "ATTRIBUTES_TEMPLATE",
					"/com/zalvorio/Server/Datasource/CoreGenericDatasourceComponents/FreeFormReporting/Templates/CapitalProjectAttributes.jasper");
			String text = AddInsModel.printed(true, "WaterlooRequestDetails", VERSIONS[0], YEARS[0]);
			assertTrue("R1's attributes: " + text, text.contains("|Request: R1 New lab|Department: |Attributes|Value|Comment|Space|||         Building|Science hall||"
					+ "         Rooms|4||"));
			assertTrue("R2's: " + text, text.contains("|Request: R2 Library roof|Department: |Attributes|Value|Comment|Space|||         Building|Dana Porter||"
					+ "         Rooms|7||"));
			assertFalse("attribute 01 and its group are left out: " + text, text.contains("Fund source") || text.contains("Funding"));
		} finally {
			removeRequests();
		}
	}

	private static void removeRequests() throws Exception {
		AddInsModel.sql("delete from free_form_reports where report_id = 'WaterlooRequestDetails'", "delete from rq_request_attributes where element_id = 'WAT REQUEST'",
				"delete from rq_attributes where attribute_id in ('01', '03', '05')", "delete from rq_attribute_groups where group_id like 'WAT %'",
				"delete from rq_requests where element_id = 'WAT REQUEST'", "delete from security_user_element_items where element_id = 'WAT REQUEST'",
				"delete from rq_mapping where target_class_id = 'WAT REQUESTS'");
		AddInsModel.remove(CLASSES, KEY, VERSIONS, YEARS, new String[0], new String[0]);
	}
}
