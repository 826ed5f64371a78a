package com.zalvorio.AddIns.KU;

import static org.junit.Assert.assertEquals;

import com.zalvorio.AddIns.AddInsModel;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * KU's GrantsDynamicViewColumns, the on-load add-in of a "Grant Administration" view, registered as
 * System admin registers it and run when the Operating module opens the view on a project: after
 * the data loads it asks ku_grants_minmaxcols_fn (from dual) for the first and last period column
 * that holds the project's data, and hides the period columns outside them (and the first period
 * column, as it always does when the project has data). P1 holds data in 2024 - 02 and 2024 - 03.
 */
public class KUAddInsTest {

	private static final String[] CLASSES = { "Grant Administration" }, ELEMENTS = { "Project", "Grant Transaction Type", "Account" };
	private static final String[] VERSIONS = { "KU VERSION" }, YEARS = { "KU YEAR" }, TREES = { "Grant Accounts" }, ADDINS = { "KU COLUMNS" };

	@BeforeClass
	public static void startServer() throws Exception {
		AddInsModel.startServer();
	}

	@Test
	public void thePeriodColumnsOutsideTheProjectsDataAreHidden() throws Exception {
		try {
			model();
			ViewData data = AddInsModel.open("Grant Administration", "KU VIEW", "KU VERSION", "KU YEAR", "Project", "P1");
			List<Integer> hidden = new ArrayList<Integer>(data.getDynamicHiddenColumns());
			Collections.sort(hidden);
			assertEquals("the view's columns 2024 - 01, 2024 - 04 and 2024 - 05", Arrays.asList(1, 4, 5), hidden);
		} finally {
			AddInsModel.remove(CLASSES, ELEMENTS, VERSIONS, YEARS, TREES, ADDINS);
		}
	}

	/**
	 * The "Grant Administration" class with its six period columns, P1's data in 2024 - 02 and
	 * 2024 - 03, and the view "KU VIEW" whose on-load add-in is KU's (after the rows of an earlier run
	 * are removed).
	 */
	public static void model() throws Exception {
		AddInsModel.remove(CLASSES, ELEMENTS, VERSIONS, YEARS, TREES, ADDINS);
		AddInsModel.model("Grant Administration", "KU VERSION", "KU YEAR", ELEMENTS, "TOTAL", "2024 - 01", "2024 - 02", "2024 - 03", "2024 - 04", "2024 - 05");
		AddInsModel.items("Project", "P1", "Soil study");
		AddInsModel.items("Grant Transaction Type", "1", "Initial Budget");
		AddInsModel.items("Account", "100", "Salaries");
		AddInsModel.sql("insert into trees (tree_id) values ('Grant Accounts')");
		AddInsModel.key("KU VERSION", "Grant Administration", "KU YEAR", ELEMENTS, new String[] { "P1", "1", "100" }, 30, 0, 10, 20, 0, 0);
		AddInsModel.view("Grant Administration", "KU VIEW", "KU VERSION", "Project", "Account", "KU COLUMNS", "com.zalvorio.AddIns.KU.GrantsDynamicViewColumns");
	}
}
