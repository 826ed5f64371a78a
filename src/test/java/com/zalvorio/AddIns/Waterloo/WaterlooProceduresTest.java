package com.zalvorio.AddIns.Waterloo;

import static org.junit.Assert.assertEquals;

import com.zalvorio.AddIns.AddInsModel;
import com.zalvorio.AddIns.Waterloo.BudgetRollover.BudgetRollParams;
import com.zalvorio.AddIns.Waterloo.BudgetRollover.BudgetRollServer;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Waterloo's budget rollover, run as a Model admin add-in routine (AddInsModel) over its class
 * Budget: the add-in calls waterloo_budget_roll_sp (db/addins_procedures.sql) with the source
 * version its screen chose; the source year is the year before the routine's.
 */
public class WaterlooProceduresTest {

	private static final String SOURCE = "JUNIT P ACTUALS", TARGET = "JUNIT P BUDGET";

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
}
