package com.zalvorio.AddIns.Oakville;

import static org.junit.Assert.assertEquals;

import com.zalvorio.AddIns.AddInsModel;
import com.zalvorio.AddIns.Common.CapitalShift.CapitalShiftRunTimeParams;
import com.zalvorio.AddIns.Oakville.CapitalShift.CapitalShiftServer;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Oakville's capital shift, run as a Model admin add-in routine (AddInsModel) over its class
 * Capital Plan keyed by Project: the add-in calls addin_oak_shift_project_sp
 * (db/addins_procedures.sql) once for each project its screen selected.
 */
public class OakvilleProceduresTest {

	private static final String VERSION = "JUNIT P OAKVILLE";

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
}
