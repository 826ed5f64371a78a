package com.zalvorio.AddIns.Oakville;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalvorio.AddIns.AddInsModel;
import com.zalvorio.AddIns.Common.CapitalShift.CapitalShiftRunTimeParams;
import com.zalvorio.AddIns.Oakville.CapitalShift.CapitalShiftServer;
import com.zalvorio.AddIns.Oakville.Report.OakvilleProjectDetailsReportDatasourceFactory;
import com.zalvorio.AddIns.Oakville.Report.OakvilleRequestImageGenerator;
import com.zalvorio.ClientServer.Data.General.Template.TemplateCell;
import com.zalvorio.ClientServer.Data.General.Template.TemplateColumn;
import com.zalvorio.ClientServer.Data.General.Template.TemplateDefinition;
import com.zalvorio.ClientServer.Data.General.Template.ToImage.DescriptionImageGenerator;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;

import java.util.ArrayList;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Oakville's capital shift, run as a Model admin add-in routine (AddInsModel) over its class
 * Capital Plan keyed by Project: the add-in calls addin_oak_shift_project_sp
 * (db/addins_procedures.sql) once for each project its screen selected. Oakville's project
 * details, registered in System admin > Custom Reports with its factory and its layouts
 * (AddInsModel.customReport), run from Capital Plan on two projects.
 */
public class OakvilleProceduresTest {

	private static final String VERSION = "JUNIT P OAKVILLE";
	private static final String[] KEY = { "OAK PROJECT", "Object.Subsidiary" }, CLASSES = { "OAK CAPITAL" }, VERSIONS = { "OAK VERSION" };
	private static final String[] YEARS = { "1975" }, TREES = { "Project Detail Sheet" };

	@BeforeClass
	public static void startServer() throws Exception {
		AddInsModel.startServer();
	}

	/** Both projects' first two years move two years on; the last year's amount is outside the columns chosen. */
	@Test
	public void eachSelectedProjectIsShifted() throws Exception {
		String[] vcy = { VERSION + "/1964" };
		try {
			AddInsModel.model(true, "Capital Plan", "Project", vcy, VERSION + "/1964/P1/4/10", VERSION + "/1964/P1/5/20",
					VERSION + "/1964/P1/13/7", VERSION + "/1964/P2/5/30");
			CapitalShiftRunTimeParams params = new CapitalShiftRunTimeParams();
			params.getProjects().add(new ElementItem(new Element("Project"), "P1"));
			params.getProjects().add(new ElementItem(new Element("Project"), "P2"));
			params.setFromCol(4);
			params.setToCol(5);
			params.setFromYear("1964");
			params.setToYear("1965");
			params.setShiftBy(2);
			String run = AddInsModel.routine(CapitalShiftServer.class.getName(), VERSION, "Capital Plan", "1964", params);
			assertEquals("P1 4 0, P1 5 0, P1 6 10, P1 7 20, P1 13 7, P2 5 0, P2 7 30", AddInsModel.cells("Capital Plan", VERSION));
			assertEquals(run, true, run.startsWith("2: ") && run.contains("Project P1 shifted | ; Project P2 shifted"));
		} finally {
			AddInsModel.model(false, "Capital Plan", "Project", vcy);
		}
	}

	/**
	 * Each project's page prints its statistics: a row per group of the first branch of the
	 * "Project Detail Sheet" tree, the group's categories' amounts by column group (rounded), and
	 * the row's total, which leaves out the first column group (OBudgetRow).
	 */
	@Test
	public void theProjectDetailsPrintEachProjectsStatistics() throws Exception {
		String layouts = "/com/zalvorio/AddIns/Oakville/Report/OakvilleProjectDetails";
		String product = "/com/zalvorio/Server/Datasource/CoreGenericDatasourceComponents/FreeFormReporting/Templates/CapitalProjectBudget";
		try {
			removeProjects();
			AddInsModel.model(CLASSES[0], VERSIONS[0], YEARS[0], KEY, "Y1975", "Y1976");
			AddInsModel.items(KEY[0], "P1", "Main Street", "P2", "Lakeshore Park");
			AddInsModel.items(KEY[1], "S1", "Floor area", "S2", "Visitors", "C1", "Construction");
			String node = "insert into tree_nodes (tree, node_unique_id, is_element, element, element_item, node_item_id, node_description, level_no, "
					+ "seq_within_parent, parent_unique_id) values ('Project Detail Sheet', ";
			AddInsModel.sql("insert into cp_mapping (target_class_id, project_element_id, category_element_id, all_versions) values ('OAK CAPITAL', 'OAK PROJECT', "
					+ "'Object.Subsidiary', 'Y')", "insert into cp_projects (element_id, element_item) values ('OAK PROJECT', 'P1'), ('OAK PROJECT', 'P2')",
					"insert into security_user_element_items values ('ADMIN', 'OAK PROJECT', 'P1', 7, 7, 7, 7, 7), ('ADMIN', 'OAK PROJECT', 'P2', 7, 7, 7, 7, 7)",
					"insert into cp_detail_report_columns values (0, 'OAK 1975'), (1, 'OAK 1976') on conflict (physical_col_no) do update set caption = excluded.caption",
					"insert into trees (tree_id, default_element_id) values ('Project Detail Sheet', 'Object.Subsidiary')",
					node + "1, 'N', '', '', 'STAT', 'Statistics', 1, 0, 0)", node + "2, 'N', '', '', 'COST', 'Capital cost', 1, 1, 0)",
					node + "3, 'N', '', '', 'AREA', 'Area', 2, 0, 1)", node + "4, 'N', '', '', 'USE', 'Use', 2, 1, 1)", node + "5, 'N', '', '', 'BUILD', 'Building', 2, 0, 2)",
					node + "3, 'Y', 'Object.Subsidiary', 'S1', '', '', 3, 0, 3)", node + "4, 'Y', 'Object.Subsidiary', 'S2', '', '', 3, 0, 4)",
					node + "5, 'Y', 'Object.Subsidiary', 'C1', '', '', 3, 0, 5)");
			AddInsModel.key(VERSIONS[0], CLASSES[0], YEARS[0], KEY, new String[] { "P1", "S1" }, 1200, 1250.4);
			AddInsModel.key(VERSIONS[0], CLASSES[0], YEARS[0], KEY, new String[] { "P1", "S2" }, 300, 0);
			AddInsModel.key(VERSIONS[0], CLASSES[0], YEARS[0], KEY, new String[] { "P1", "C1" }, 5000, 7000);
			AddInsModel.key(VERSIONS[0], CLASSES[0], YEARS[0], KEY, new String[] { "P2", "S1" }, 800, 900);
			AddInsModel.customReport("OakvilleProjectDetails", 1, OakvilleProjectDetailsReportDatasourceFactory.class.getName(), "", "MAIN_TEMPLATE",
					layouts + ".jasper", "STATISTICS_TEMPLATE", layouts + "Statistics.jasper", "BUDGET_HDR_TEMPLATE", product + "Headers.jasper",
					"BUDGET_GRP_TEMPLATE", product + "Grp.jasper", "BUDGET_SUMM_TEMPLATE", product + "Summ.jasper");
			String text = AddInsModel.printed(false, "OakvilleProjectDetails", VERSIONS[0], YEARS[0]);
			assertTrue("P1's statistics: " + text, text.contains("|Project: P1 Main Street|Department: |Budget|OAK 1975|OAK 1976|||Total|"
					+ "STATISTICS|Area|1,200|1,250|||1,250|Use|300||||||Building|5,000|7,000|||7,000|"));
			assertTrue("P2's: " + text, text.contains("|Project: P2 Lakeshore Park|Department: |Budget|OAK 1975|OAK 1976|||Total|"
					+ "STATISTICS|Area|800|900|||900|Use|||||||Building|"));
		} finally {
			removeProjects();
		}
	}

	/**
	 * The request details' description image (OakvilleRequestDetailsReportDatasource) prints its
	 * first column 733 wide; the model's template keeps its own width for the reports after it.
	 */
	@Test
	public void aDescriptionImageLeavesTheTemplatesColumnWidth() {
		TemplateDefinition template = new TemplateDefinition(4, 2);
		DescriptionImageGenerator image = new OakvilleRequestImageGenerator(template, new ArrayList<TemplateCell>(), 0);
		image.getDimension();
		assertEquals(733, image.getTable().getColumnModel().getColumn(0).getPreferredWidth());
		assertEquals(TemplateColumn.DEFAULT_COLUMN_WIDTH, template.getColumn(0).getColumnWidth());
	}

	private static void removeProjects() throws Exception {
		AddInsModel.sql("delete from free_form_reports where report_id = 'OakvilleProjectDetails'", "delete from cp_projects where element_id = 'OAK PROJECT'",
				"delete from security_user_element_items where element_id = 'OAK PROJECT'", "delete from cp_mapping where target_class_id = 'OAK CAPITAL'",
				"delete from cp_detail_report_columns where caption like 'OAK %'");
		AddInsModel.remove(CLASSES, KEY, VERSIONS, YEARS, TREES, new String[0]);
	}
}
