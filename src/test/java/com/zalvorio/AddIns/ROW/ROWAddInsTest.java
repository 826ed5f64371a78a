package com.zalvorio.AddIns.ROW;

import static org.junit.Assert.assertEquals;

import com.zalvorio.AddIns.AddInsModel;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * ROW's CapitalViewOnLoadServer, the on-load add-in of a "Capital" view, run when the Operating
 * module opens the view on a project that has no data yet: the project gets a row under its
 * "General" phase for each account of the capital chart's ranges, keyed by its DDU, which getDDU
 * reads from the project's parent node in the "ROW Capital Projects" tree (tree_nodes, by the
 * column names the add-in uses: "02" and the node's id).
 */
public class ROWAddInsTest {

	private static final String[] KEY = { "Project", "Phase", "Account", "DDU", "Project / Account", "Project / Source", "Phase / Source", "Location" };
	private static final String[] CLASSES = { "Capital" }, VERSIONS = { "ROW VERSION" }, YEARS = { "ROW YEAR" };
	private static final String[] TREES = { "ROW Capital Projects" }, ADDINS = { "ROW ROWS" };

	@BeforeClass
	public static void startServer() throws Exception {
		AddInsModel.startServer();
	}

	@Test
	public void aNewProjectGetsARowPerCapitalAccountUnderItsDDU() throws Exception {
		try {
			AddInsModel.remove(CLASSES, KEY, VERSIONS, YEARS, TREES, ADDINS);
			AddInsModel.sql("delete from cp_chart_element_ranges where element_id = 'Account'");
			AddInsModel.model("Capital", "ROW VERSION", "ROW YEAR", KEY, "AMOUNT");
			AddInsModel.items("Project", "P1", "Main Street");
			AddInsModel.items("Account", "7100", "Construction", "8100", "Debentures", "9100", "Transfers");
			AddInsModel.sql("insert into cp_chart_element_ranges (element_id, chart_seq_no, seq_no, from_range, to_range) values ('Account', 0, 0, '7000', '7999'), ('Account', 1, 0, '8000', '8999')",
					"insert into trees (tree_id) values ('ROW Capital Projects')",
					"insert into tree_nodes (tree, node_unique_id, is_element, element, element_item, node_item_id, node_description, level_no, seq_within_parent, parent_unique_id) values "
							+ "('ROW Capital Projects', 1, 'N', ' ', ' ', 'NORTH1', 'North district', 0, 1, 0), ('ROW Capital Projects', 0, 'Y', 'Project', 'P1', '', '', 1, 1, 1)");
			AddInsModel.view("Capital", "ROW VIEW", "ROW VERSION", "Project", "Account", "ROW ROWS", "com.zalvorio.AddIns.ROW.CapitalViewOnLoadServer");
			assertEquals(Arrays.asList("P1-00000-7100-02NORTH1-P17100-EP1-E00000-0000", "P1-00000-8100-02NORTH1-P18100-F8100-F8100-0000"),
					AddInsModel.keys(AddInsModel.open("Capital", "ROW VIEW", "ROW VERSION", "ROW YEAR", "Project", "P1")));
		} finally {
			AddInsModel.sql("delete from cp_chart_element_ranges where element_id = 'Account'");
			AddInsModel.remove(CLASSES, KEY, VERSIONS, YEARS, TREES, ADDINS);
		}
	}
}
