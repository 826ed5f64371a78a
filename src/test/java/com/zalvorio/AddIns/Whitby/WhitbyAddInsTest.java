package com.zalvorio.AddIns.Whitby;

import static org.junit.Assert.assertEquals;

import com.zalvorio.AddIns.AddInsModel;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Whitby's RequestFillTemplate, the on-load add-in of a "Plan Requests" view, run when the
 * Operating module opens the view on a request: a job-cost request (PR-Request View JC) of another
 * type than 01 gets a row for each job category of the "PR Other Request" tree and each phase of
 * its job code, the phases that whitby_jc_cells_vw finds in the 'Draft 1' job-cost cells of the
 * year's third column (J1's 10 and 20; J2's 30 is another job's).
 */
public class WhitbyAddInsTest {

	private static final String[] KEY = { "PR-Request ID", "Department", "Account", "Job Code", "Job Phase", "Job Category" };
	private static final String[] CLASSES = { "Plan Requests", "WHI JOBS" }, VERSIONS = { "WHI PLAN", "Draft 1" }, YEARS = { "WHI YEAR" };
	private static final String[] ELEMENTS = { "PR-Request ID", "Department", "Account", "Job Code", "Job Phase", "Job Category", "PR-Request View",
		"PR-Request Type" };
	private static final String[] TREES = { "PR Position Request", "PR Other Request" }, ADDINS = { "WHI TEMPLATE" };

	@BeforeClass
	public static void startServer() throws Exception {
		AddInsModel.startServer();
	}

	@Test
	public void aJobCostRequestGetsARowPerCategoryAndPhaseOfItsJob() throws Exception {
		try {
			AddInsModel.remove(CLASSES, ELEMENTS, VERSIONS, YEARS, TREES, ADDINS);
			AddInsModel.model("Plan Requests", "WHI PLAN", "WHI YEAR", KEY, "AMOUNT");
			AddInsModel.model("WHI JOBS", "Draft 1", "WHI YEAR", new String[] { "Job Code", "Job Phase" }, "HOURS", "RATE", "COST");
			AddInsModel.items("PR-Request ID", "R1", "New pump station");
			AddInsModel.items("Job Code", "J1", "Pump station", "J2", "Reservoir");
			AddInsModel.items("Job Phase", "10", "Design", "20", "Build", "30", "Commission");
			AddInsModel.items("Job Category", "C1", "Contracts");
			AddInsModel.items("PR-Request View", "JC", "Job cost");
			AddInsModel.items("PR-Request Type", "02", "Other");
			AddInsModel.sql("insert into elements (element_id) values ('PR-Request View'), ('PR-Request Type')",
					"insert into element_elem_rels values ('PR-Request ID', 'PR-Request View'), ('PR-Request ID', 'PR-Request Type'), ('PR-Request ID', 'Job Code')",
					"insert into element_item_elem_rels (element_id, element_item, rel_element_id, rel_element_item) values ('PR-Request ID', 'R1', 'PR-Request View', 'JC'), "
							+ "('PR-Request ID', 'R1', 'PR-Request Type', '02'), ('PR-Request ID', 'R1', 'Job Code', 'J1')",
					"insert into trees (tree_id) values ('PR Position Request'), ('PR Other Request')",
					"insert into element_tree_rels values ('Job Category', 'PR Other Request')",
					"insert into tree_nodes (tree, node_unique_id, is_element, element, element_item, node_item_id, node_description, level_no, seq_within_parent, parent_unique_id) values "
							+ "('PR Other Request', 1, 'N', ' ', ' ', 'OTHER', 'Other requests', 0, 1, 0), ('PR Other Request', 2, 'N', ' ', ' ', 'SERVICES', 'Services', 1, 1, 1), "
							+ "('PR Other Request', 0, 'Y', 'Job Category', 'C1', '', '', 2, 1, 2)");
			AddInsModel.key("Draft 1", "WHI JOBS", "WHI YEAR", new String[] { "Job Code", "Job Phase" }, new String[] { "J1", "20" }, 10, 50, 500);
			AddInsModel.key("Draft 1", "WHI JOBS", "WHI YEAR", new String[] { "Job Code", "Job Phase" }, new String[] { "J1", "10" }, 4, 50, 200);
			AddInsModel.key("Draft 1", "WHI JOBS", "WHI YEAR", new String[] { "Job Code", "Job Phase" }, new String[] { "J2", "30" }, 1, 50, 50);
			AddInsModel.view("Plan Requests", "WHI VIEW", "WHI PLAN", "PR-Request ID", "Job Phase", "WHI TEMPLATE", "com.zalvorio.AddIns.Whitby.RequestFillTemplate");
			assertEquals(Arrays.asList("R1-00000-00001-J1-10-C1", "R1-00000-00001-J1-20-C1"), AddInsModel.keys(AddInsModel.open("Plan Requests",
					"WHI VIEW", "WHI PLAN", "WHI YEAR", "PR-Request ID", "R1")));
		} finally {
			AddInsModel.remove(CLASSES, ELEMENTS, VERSIONS, YEARS, TREES, ADDINS);
		}
	}
}
