package com.zalvorio.AddIns.Lambton;

import static org.junit.Assert.assertEquals;

import com.zalvorio.AddIns.AddInsModel;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Lambton's LambtonCapitalViewOnLoadServer, the on-load add-in of a "Capital Plan" view, run when
 * the Operating module opens the view on a project: a project whose Capital Project Ref. is not 01
 * (a multi-municipal one) gets a row for each funding SRN (starting with 3) under the financing
 * activity, and one for each Activity and SRN combination that lambton_mm_combos_vw finds in the
 * project's keys of the year (here in another class's actuals), but the funding ones.
 */
public class LambtonAddInsTest {

	private static final String[] CLASSES = { "Capital Plan", "LAM GL" }, ELEMENTS = { "Project", "Activity", "SRN", "REL-Capital Project Ref." };
	private static final String[] VERSIONS = { "LAM PLAN", "LAM ACTUALS" }, YEARS = { "LAM YEAR" }, ADDINS = { "LAM ROWS" };
	private static final String[] KEY = { "Project", "Activity", "SRN" };

	@BeforeClass
	public static void startServer() throws Exception {
		AddInsModel.startServer();
	}

	@Test
	public void aMultiMunicipalProjectGetsItsFundingAndItsCombinations() throws Exception {
		try {
			AddInsModel.remove(CLASSES, ELEMENTS, VERSIONS, YEARS, new String[0], ADDINS);
			AddInsModel.model("Capital Plan", "LAM PLAN", "LAM YEAR", KEY, "AMOUNT");
			AddInsModel.model("LAM GL", "LAM ACTUALS", "LAM YEAR", KEY, "AMOUNT");
			AddInsModel.items("Project", "P1", "Lakeshore bridge");
			AddInsModel.items("Activity", "ZZ-CAPFND", "Financing", "A10", "Design", "A20", "Build");
			AddInsModel.items("SRN", "30001", "Reserve", "40001", "Roads", "40002", "Bridges");
			AddInsModel.items("REL-Capital Project Ref.", "02", "Multi-municipal");
			AddInsModel.sql("insert into elements (element_id) values ('REL-Capital Project Ref.')",
					"insert into element_elem_rels values ('Project', 'REL-Capital Project Ref.')",
					"insert into element_item_elem_rels (element_id, element_item, rel_element_id, rel_element_item) values ('Project', 'P1', 'REL-Capital Project Ref.', '02')");
			AddInsModel.key("LAM ACTUALS", "LAM GL", "LAM YEAR", KEY, new String[] { "P1", "A10", "40001" }, 12);
			AddInsModel.key("LAM ACTUALS", "LAM GL", "LAM YEAR", KEY, new String[] { "P1", "A20", "40002" }, 30);
			AddInsModel.key("LAM ACTUALS", "LAM GL", "LAM YEAR", KEY, new String[] { "P1", "ZZ-CAPFND", "30001" }, -42);
			AddInsModel.view("Capital Plan", "LAM VIEW", "LAM PLAN", "Project", "SRN", "LAM ROWS", "com.zalvorio.AddIns.Lambton.LambtonCapitalViewOnLoadServer");
			assertEquals(Arrays.asList("P1-A10-40001", "P1-A20-40002", "P1-ZZ-CAPFND-30001"), AddInsModel.keys(AddInsModel.open("Capital Plan",
					"LAM VIEW", "LAM PLAN", "LAM YEAR", "Project", "P1")));
		} finally {
			AddInsModel.remove(CLASSES, ELEMENTS, VERSIONS, YEARS, new String[0], ADDINS);
		}
	}
}
