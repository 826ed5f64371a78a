package com.zalvorio.AddIns.Airdrie;

import static org.junit.Assert.assertTrue;

import com.zalvorio.AddIns.AddInsModel;
import com.zalvorio.AddIns.Airdrie.Report.AirdrieProjectDetailsReportDatasourceFactory;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Airdrie's project details, registered in System admin > Custom Reports with its factory and its
 * layouts (AddInsModel.customReport; its description's two parts through the product's
 * description layout), run from Capital Plan on two projects of a class keyed by project and
 * account, whose chart groups the accounts into construction and financing.
 */
public class AirdrieAddInsTest {

	private static final String[] KEY = { "AIR PROJECT", "AIR ACCOUNT" }, CLASSES = { "AIR CAPITAL" }, VERSIONS = { "AIR VERSION" }, YEARS = { "AIR YEAR" };

	@BeforeClass
	public static void startServer() throws Exception {
		AddInsModel.startServer();
	}

	/**
	 * Each project's page prints its contact (attribute 06), its total capital cost (the first
	 * column group's), then its capital costs and its funding, a row per account with an amount per
	 * column group and the row's total, and their totals.
	 */
	@Test
	public void theProjectDetailsPrintEachProjectsBudget() throws Exception {
		String layouts = "/com/zalvorio/AddIns/Airdrie/Report/AirdrieProjectDetails";
		String description = "/com/zalvorio/Server/Datasource/CoreGenericDatasourceComponents/FreeFormReporting/Templates/CapitalProjectDescription.jasper";
		try {
			remove();
			AddInsModel.model(CLASSES[0], VERSIONS[0], YEARS[0], KEY, "BUDGET", "FORECAST");
			AddInsModel.items(KEY[0], "P1", "Main Street", "P2", "Nose Creek Bridge");
			AddInsModel.items(KEY[1], "E1", "Paving", "E2", "Lighting", "F1", "Taxes", "F2", "Grants");
			AddInsModel.sql("insert into cp_mapping (target_class_id, project_element_id, category_element_id, all_versions) values ('AIR CAPITAL', 'AIR PROJECT', "
					+ "'AIR ACCOUNT', 'Y')", "insert into cp_chart_elements values ('AIR ACCOUNT', 0, 'Y', 'Construction'), ('AIR ACCOUNT', 1, 'N', 'Financing')",
					"insert into cp_chart_element_ranges values ('AIR ACCOUNT', 0, 0, '', 'E1', 'E9', ''), ('AIR ACCOUNT', 1, 0, '', 'F1', 'F9', '')",
					"insert into cp_projects (element_id, element_item) values ('AIR PROJECT', 'P1'), ('AIR PROJECT', 'P2')",
					"insert into security_user_element_items values ('ADMIN', 'AIR PROJECT', 'P1', 7, 7, 7, 7, 7), ('ADMIN', 'AIR PROJECT', 'P2', 7, 7, 7, 7, 7)",
					"insert into cp_detail_report_columns values (0, 'AIR BUDGET'), (1, 'AIR FORECAST') on conflict (physical_col_no) do update set caption = excluded.caption",
					"insert into cp_attributes (attribute_id, seq_no, description, attribute_type) values ('06', 1, 'Contact person', 4)",
					"insert into cp_project_attributes (element_id, element_item, attribute_id, text_value) values ('AIR PROJECT', 'P1', '06', 'J. Smith'), "
							+ "('AIR PROJECT', 'P2', '06', 'A. Chen')");
			AddInsModel.key(VERSIONS[0], CLASSES[0], YEARS[0], KEY, new String[] { "P1", "E1" }, 1000, 1100);
			AddInsModel.key(VERSIONS[0], CLASSES[0], YEARS[0], KEY, new String[] { "P1", "E2" }, 250, 0);
			AddInsModel.key(VERSIONS[0], CLASSES[0], YEARS[0], KEY, new String[] { "P1", "F1" }, -1250, -1100);
			AddInsModel.key(VERSIONS[0], CLASSES[0], YEARS[0], KEY, new String[] { "P2", "E1" }, 400, 500);
			AddInsModel.key(VERSIONS[0], CLASSES[0], YEARS[0], KEY, new String[] { "P2", "F2" }, -400, -500);
			AddInsModel.customReport("AirdrieProjectDetails", 1, AirdrieProjectDetailsReportDatasourceFactory.class.getName(), "", "MAIN_TEMPLATE",
					layouts + ".jasper", "BUDGET_TEMPLATE", layouts + "Budget.jasper", "DESCRIPTION_TEMPLATE_0", description, "DESCRIPTION_TEMPLATE_1", description);
			String text = AddInsModel.printed(false, "AirdrieProjectDetails", VERSIONS[0], YEARS[0]);
			assertTrue("P1's budget: " + text, text.contains("|Project: P1 Main Street|Department: |Contact person|J. Smith|Total project cost|1,250|"
					+ "Capital Costs|AIR BUDGET|AIR FORECAST|||Total|E1 Paving|1,000|1,100|||2,100|E2 Lighting|250||||250|Total|1,250|1,100|||2,350|"
					+ "Funding|AIR BUDGET|AIR FORECAST|||Total|F1 Taxes|1,250|1,100|||2,350|Total|1,250|1,100|||2,350|"));
			assertTrue("P2's: " + text, text.contains("|Project: P2 Nose Creek Bridge|Department: |Contact person|A. Chen|Total project cost|400|"
					+ "Capital Costs|AIR BUDGET|AIR FORECAST|||Total|E1 Paving|400|500|||900|Total|400|500|||900|"
					+ "Funding|AIR BUDGET|AIR FORECAST|||Total|F2 Grants|400|500|||900|Total|400|500|||900|"));
		} finally {
			remove();
		}
	}

	private static void remove() throws Exception {
		AddInsModel.sql("delete from free_form_reports where report_id = 'AirdrieProjectDetails'", "delete from cp_project_attributes where element_id = 'AIR PROJECT'",
				"delete from cp_attributes where attribute_id = '06'", "delete from cp_projects where element_id = 'AIR PROJECT'",
				"delete from security_user_element_items where element_id = 'AIR PROJECT'", "delete from cp_chart_element_ranges where element_id = 'AIR ACCOUNT'",
				"delete from cp_chart_elements where element_id = 'AIR ACCOUNT'", "delete from cp_mapping where target_class_id = 'AIR CAPITAL'",
				"delete from cp_detail_report_columns where caption like 'AIR %'");
		AddInsModel.remove(CLASSES, KEY, VERSIONS, YEARS, new String[0], new String[0]);
	}
}
