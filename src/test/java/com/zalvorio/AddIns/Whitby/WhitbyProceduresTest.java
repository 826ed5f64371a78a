package com.zalvorio.AddIns.Whitby;

import static org.junit.Assert.assertEquals;

import com.zalvorio.AddIns.AddInsModel;
import com.zalvorio.AddIns.Common.CapitalShift.CapitalShiftRunTimeParams;
import com.zalvorio.AddIns.Whitby.CapitalShift.CapitalShiftServer;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Whitby's capital shift, run as a Model admin add-in routine (AddInsModel) over its class
 * Capital Plan keyed by Capital Job Code: the add-in calls whitby_cp_shift_project_sp
 * (db/addins_procedures.sql), whose first year column is the physical column 5 (cell column 6).
 */
public class WhitbyProceduresTest {

	private static final String VERSION = "JUNIT P WHITBY";

	@BeforeClass
	public static void startServer() throws Exception {
		AddInsModel.startServer();
	}

	/** A year back: the second column's amount takes the first's place, the first's is lost, as the screen warns. */
	@Test
	public void anAmountShiftedBeforeTheFirstYearIsDropped() throws Exception {
		String[] vcy = { VERSION + "/1964" };
		try {
			AddInsModel.model(true, "Capital Plan", "Capital Job Code", vcy, VERSION + "/1964/J1/6/10", VERSION + "/1964/J1/7/20");
			CapitalShiftRunTimeParams params = new CapitalShiftRunTimeParams();
			params.getProjects().add(new ElementItem(new Element("Capital Job Code"), "J1"));
			params.setFromCol(6);
			params.setToCol(7);
			params.setFromYear("1964");
			params.setToYear("1965");
			params.setShiftBy(-1);
			String run = AddInsModel.routine(CapitalShiftServer.class.getName(), VERSION, "Capital Plan", "1964", params);
			assertEquals("J1 6 20, J1 7 0", AddInsModel.cells("Capital Plan", VERSION));
			assertEquals(run, true, run.startsWith("2: ") && run.contains("Project J1 shifted"));
		} finally {
			AddInsModel.model(false, "Capital Plan", "Capital Job Code", vcy);
		}
	}
}
