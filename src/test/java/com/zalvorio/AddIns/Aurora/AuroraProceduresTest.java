package com.zalvorio.AddIns.Aurora;

import static org.junit.Assert.assertEquals;

import com.zalvorio.AddIns.AddInsModel;
import com.zalvorio.AddIns.Aurora.CapitalShift.CapitalShiftServer;
import com.zalvorio.AddIns.Common.CapitalShift.CapitalShiftRunTimeParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Aurora's capital shift, run as a Model admin add-in routine (AddInsModel) over its class
 * Capital keyed by Capital Project: the add-in calls aurora_cp_shift_project_sp
 * (db/addins_procedures.sql) for each project its screen selected, with the columns chosen (cell
 * columns, physical plus one) and the years to shift by.
 */
public class AuroraProceduresTest {

	private static final String VERSION = "JUNIT P AURORA";

	@BeforeClass
	public static void startServer() throws Exception {
		AddInsModel.startServer();
	}

	/** P1's 1965 and 1966 move a year on (the 1967 amount adds to what it held); P2 is not selected. */
	@Test
	public void theSelectedProjectsAmountsMoveByTheYearsGiven() throws Exception {
		String[] vcy = { VERSION + "/1964" };
		try {
			AddInsModel.model(true, "Capital", "Capital Project", vcy, VERSION + "/1964/P1/6/10", VERSION + "/1964/P1/7/20",
					VERSION + "/1964/P1/8/5", VERSION + "/1964/P2/6/100");
			CapitalShiftRunTimeParams params = new CapitalShiftRunTimeParams();
			params.getProjects().add(new ElementItem(new Element("Capital Project"), "P1"));
			params.setFromCol(6);
			params.setToCol(7);
			params.setFromYear("1965");
			params.setToYear("1966");
			params.setShiftBy(1);
			String run = AddInsModel.routine(CapitalShiftServer.class.getName(), VERSION, "Capital", "1964", params);
			assertEquals("P1 6 0, P1 7 10, P1 8 25, P2 6 100", AddInsModel.cells("Capital", VERSION));
			assertEquals(run, true, run.startsWith("2: ") && run.contains("Project P1 shifted"));
		} finally {
			AddInsModel.model(false, "Capital", "Capital Project", vcy);
		}
	}
}
