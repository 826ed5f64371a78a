package com.zalvorio.AddIns.Cambridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalvorio.AddIns.AddInsModel;
import com.zalvorio.AddIns.Cambridge.CapitalStatusReport.CambridgeProjectStatusChangesDatasource;
import com.zalvorio.AddIns.Cambridge.CapitalStatusReport.CambridgeProjectStatusFundsDatasource;
import com.zalvorio.AddIns.Cambridge.CapitalStatusReport.CambridgeProjectStatusHistoryDatasource;
import com.zalvorio.ClientServer.RequestResponse.FreeFormReporting.ExecuteFreeFormReportRequest;
import com.zalvorio.Server.Datasource.CapitalPlanDatasourceComponents.Reporting.BudgetRow;

import java.util.Collections;
import java.util.List;

import net.sf.jasperreports.engine.JRRewindableDataSource;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Cambridge's Capital Planning reports, run as the client runs a Capital report
 * (ExecuteFreeFormReportRequest) whose row in free_form_reports names the Cambridge data source
 * factory: the project details (CambridgeProjectDetailsReportDatasourceFactory) show project P1's
 * priorities as camb_pr_ret_vw reads them from the "Priority" class (the selection code chosen
 * for each criterion, its score and comment); the status report
 * (CambridgeProjectStatusReportDatasourceFactory, its layouts shipped beside it attached as System
 * admin attaches them) shows on each project's page, P1's and P2's, its own funds by category from
 * the Capital Planning class (camb_cf_funds_vw), its events as status history (camb_cf_status_vw)
 * and its forecast line items as changes (camb_cf_change_vw).
 */
public class CambridgeAddInsTest {

	private static final String[] PRIORITY_KEY = { "Job Code", "Priority Criteria", "Priority Selection Code" }, CAPITAL_KEY = { "Job Code", "CAMB CATEGORY" };
	private static final String[] CLASSES = { "Priority", "CAMB CAPITAL" }, ELEMENTS = { "Job Code", "Priority Criteria", "Priority Selection Code", "CAMB CATEGORY" };
	private static final String[] VERSIONS = { "Priority", "CAMB VERSION" }, YEARS = { "CAMB YEAR" };
	private static final String[] REPORTS = { "CapitalProjectDetails", "CambridgeProjectStatus" };

	@BeforeClass
	public static void startServer() throws Exception {
		AddInsModel.startServer();
	}

	@Test
	public void theProjectDetailsShowThePrioritiesChosen() throws Exception {
		try {
			model();
			AddInsModel.sql("insert into free_form_reports (report_id, report_type, data_source_factory) values ('CapitalProjectDetails', 1, "
					+ "'com.zalvorio.AddIns.Cambridge.CapitalDetailReport.CambridgeProjectDetailsReportDatasourceFactory')");
			String text = AddInsModel.printed(false, "CapitalProjectDetails", "CAMB VERSION", "CAMB YEAR");
			assertTrue("criterion 01's chosen code, its score and comment: " + text, text.contains("|High need|8|8|urgent repair|"));
			assertTrue("criterion 02's: " + text, text.contains("|High risk|5|5||Total|13|"));
		} finally {
			remove();
		}
	}

	@Test
	public void theStatusReportShowsTheFundsTheHistoryAndTheChanges() throws Exception {
		try {
			model();
			String layouts = "/com/zalvorio/AddIns/Cambridge/CapitalStatusReport/CambridgeProjectStatus";
			AddInsModel.customReport("CambridgeProjectStatus", 1, "com.zalvorio.AddIns.Cambridge.CapitalStatusReport.CambridgeProjectStatusReportDatasourceFactory", "",
					"MAIN_TEMPLATE", layouts + ".jasper", "FUNDS_TEMPLATE", layouts + "Funds.jasper", "HISTORY_TEMPLATE", layouts + "History.jasper",
					"CHANGES_TEMPLATE", layouts + "Changes.jasper", "DESCRIPTION_TEMPLATE*",
					"/com/zalvorio/Server/Datasource/CoreGenericDatasourceComponents/FreeFormReporting/Templates/CapitalProjectDescription.jasper");
			String text = AddInsModel.printed(false, "CambridgeProjectStatus", "CAMB VERSION", "CAMB YEAR");
			assertTrue("P1's page: its funds by group and category (budget, actuals, forecast, percent spent, unexpended), its event as status "
					+ "history, its forecast line as a change: " + text, text.contains("|Project: P1 Main Street|Department: |Funds  CAMB VERSION CAMB YEAR|"
					+ "Budget|Actuals|Forecast|% Spent|Unexpended|Expenses|E1 Paving|600|240|540|40.0|360|Revenue|F1 Taxes|-600|-240|-540|40.0|-360|"
					+ "Status history|Date|% Complete|Status|Comment|2024-05-01|40.0|On schedule|design done|"
					+ "Changes|Category|Change|Forecast|Comment|E1 Paving|Scope added|150|approved|"));
			assertTrue("P2's page, its own rows: " + text, text.contains("|Project: P2 King Bridge|Department: |Funds  CAMB VERSION CAMB YEAR|"
					+ "Budget|Actuals|Forecast|% Spent|Unexpended|Expenses|E1 Paving|800|200|700|25.0|600|"
					+ "Status history|Date|% Complete|Status|Comment|2024-06-15|75.0|Delayed|permits late|"
					+ "Changes|Category|Change|Forecast|Comment|E1 Paving|Steel price|-100|rebid|"));
		} finally {
			remove();
		}
	}

	@Test
	public void aRewoundSubreportStartsAgainAtItsFirstRow() throws Exception {
		List<BudgetRow> rows = Collections.nCopies(2, null);
		for (JRRewindableDataSource source : new JRRewindableDataSource[] { new CambridgeProjectStatusFundsDatasource(null, null, null, null, rows),
				new CambridgeProjectStatusHistoryDatasource(null, null, null, null, rows), new CambridgeProjectStatusChangesDatasource(null, null, null, null, rows) }) {
			while (source.next());
			source.moveFirst();
			int n = 0;
			while (source.next())
				n++;
			assertEquals(source.getClass().getSimpleName(), 2, n);
		}
	}

	/**
	 * Projects P1 and P2 of the Capital Planning class (keyed by job and category, its budget, actuals
	 * and forecast columns; a forecast line item each; an event each), and P1's priorities in the
	 * "Priority" class.
	 */
	private static void model() throws Exception {
		remove();
		AddInsModel.model("Priority", "Priority", "CAMB YEAR", PRIORITY_KEY, "SELECTED", "SCORE", "POINTS", "COMMENT");
		AddInsModel.model("CAMB CAPITAL", "CAMB VERSION", "CAMB YEAR", CAPITAL_KEY, "Budget", "Actuals", "Forecast");
		AddInsModel.items("Job Code", "P1", "Main Street", "P2", "King Bridge");
		AddInsModel.items("Priority Criteria", "01", "Need", "02", "Risk");
		AddInsModel.items("Priority Selection Code", "01A", "High need", "01B", "Low need", "02A", "High risk");
		AddInsModel.items("CAMB CATEGORY", "E1", "Paving", "F1", "Taxes");
		AddInsModel.sql("insert into cp_mapping (target_class_id, project_element_id, category_element_id, all_versions) values ('CAMB CAPITAL', 'Job Code', 'CAMB CATEGORY', 'Y')",
				"insert into cp_chart_elements values ('CAMB CATEGORY', 0, 'Y', 'Construction'), ('CAMB CATEGORY', 1, 'N', 'Property tax')",
				"insert into cp_chart_element_ranges values ('CAMB CATEGORY', 0, 0, '', 'E1', 'E9', ''), ('CAMB CATEGORY', 1, 0, '', 'F1', 'F9', '')",
				"insert into cp_projects (element_id, element_item) values ('Job Code', 'P1'), ('Job Code', 'P2')",
				"insert into security_user_element_items values ('ADMIN', 'Job Code', 'P1', 7, 7, 7, 7, 7), ('ADMIN', 'Job Code', 'P2', 7, 7, 7, 7, 7)",
				"insert into cp_project_events (element_id, element_item, seq_no, event_date, author, description, amount, comment) values "
						+ "('Job Code', 'P1', 0, '2024-05-01', 'ADMIN', 'On schedule', 40, 'design done'), "
						+ "('Job Code', 'P2', 0, '2024-06-15', 'ADMIN', 'Delayed', 75, 'permits late')");
		AddInsModel.key("Priority", "Priority", "CAMB YEAR", PRIORITY_KEY, new String[] { "P1", "01", "01A" }, 1, 8);
		AddInsModel.key("Priority", "Priority", "CAMB YEAR", PRIORITY_KEY, new String[] { "P1", "01", "01B" }, 0, 0);
		AddInsModel.key("Priority", "Priority", "CAMB YEAR", PRIORITY_KEY, new String[] { "P1", "02", "02A" }, 1, 5);
		AddInsModel.sql("insert into cells (version, class, year, key_id, level_no, item_no, column_no, cell_text) values ('Priority', 'Priority', 'CAMB YEAR', 'P1-01-01A', 0, 0, 4, 'urgent repair')");
		AddInsModel.key("CAMB VERSION", "CAMB CAPITAL", "CAMB YEAR", CAPITAL_KEY, new String[] { "P1", "E1" }, 600, 240, 540);
		AddInsModel.key("CAMB VERSION", "CAMB CAPITAL", "CAMB YEAR", CAPITAL_KEY, new String[] { "P1", "F1" }, -600, -240, -540);
		AddInsModel.key("CAMB VERSION", "CAMB CAPITAL", "CAMB YEAR", CAPITAL_KEY, new String[] { "P2", "E1" }, 800, 200, 700);
		AddInsModel.sql("insert into cell_keys (version_id, class_id, year, key_id, level_no, item_no, description) values ('CAMB VERSION', 'CAMB CAPITAL', 'CAMB YEAR', 'P1-E1', 1, 1, 'Scope added'), "
				+ "('CAMB VERSION', 'CAMB CAPITAL', 'CAMB YEAR', 'P2-E1', 1, 1, 'Steel price')",
				"insert into cells (version, class, year, key_id, level_no, item_no, column_no, amount, cell_note) values ('CAMB VERSION', 'CAMB CAPITAL', 'CAMB YEAR', 'P1-E1', 1, 1, 3, 150, 'approved'), "
				+ "('CAMB VERSION', 'CAMB CAPITAL', 'CAMB YEAR', 'P2-E1', 1, 1, 3, -100, 'rebid')");
	}

	private static void remove() throws Exception {
		AddInsModel.sql("delete from free_form_reports where report_id in ('CapitalProjectDetails', 'CambridgeProjectStatus')",
				"delete from cp_project_events where element_id = 'Job Code'", "delete from cp_projects where element_id = 'Job Code'",
				"delete from security_user_element_items where element_id = 'Job Code'", "delete from cp_chart_element_ranges where element_id = 'CAMB CATEGORY'",
				"delete from cp_chart_elements where element_id = 'CAMB CATEGORY'", "delete from cp_mapping where target_class_id = 'CAMB CAPITAL'");
		AddInsModel.remove(CLASSES, ELEMENTS, VERSIONS, YEARS, new String[0], new String[0]);
	}
}
