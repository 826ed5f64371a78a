package com.zalvorio.AddIns.CTB;

import static org.junit.Assert.assertEquals;

import com.zalvorio.AddIns.AddInsModel;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutine;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * CTB's SAP export, a Model admin add-in routine (SAPInterfaceServer, type 9) run from the client
 * with the file's path (ExecuteAddInRoutineRequest): it returns one tab-separated record per Cost
 * Center and Cost Element of the version and year from ctb_exp_cell_dat_vw, the amount summed
 * over the keys and columns that hold them, as text the client parses.
 */
public class CTBAddInsTest {

	private static final String[] CLASSES = { "CTB CLASS" }, ELEMENTS = { "CTB PROJECT", "Cost Center", "Cost Element" };
	private static final String[] VERSIONS = { "CTB VERSION" }, YEARS = { "CTB YEAR" }, ADDINS = { "CTB SAP", "CTB SAP SERVER" };

	@BeforeClass
	public static void startServer() throws Exception {
		AddInsModel.startServer();
	}

	@Test
	public void theRoutineReturnsOneRecordPerCostCenterAndCostElement() throws Exception {
		try {
			AddInsModel.remove(CLASSES, ELEMENTS, VERSIONS, YEARS, new String[0], ADDINS);
			AddInsModel.model("CTB CLASS", "CTB VERSION", "CTB YEAR", ELEMENTS, "Q1", "Q2");
			AddInsModel.key("CTB VERSION", "CTB CLASS", "CTB YEAR", ELEMENTS, new String[] { "P1", "CC1", "5000" }, 100.5, 0);
			AddInsModel.key("CTB VERSION", "CTB CLASS", "CTB YEAR", ELEMENTS, new String[] { "P2", "CC1", "5000" }, 5, 15);
			AddInsModel.key("CTB VERSION", "CTB CLASS", "CTB YEAR", ELEMENTS, new String[] { "P1", "CC2", "6000" }, 0, -3);
			AddInsModel.sql("insert into system_addins (addin_id, addin_type, client_object, server_object) values "
					+ "('CTB SAP SERVER', 9, '', 'com.zalvorio.AddIns.CTB.SAPInterfaceServer')");
			AddInRoutine routine = AddInsModel.routine("CTB SAP", "CTB SAP SERVER", null, null, null, "CTB VERSION", "CTB CLASS", "CTB YEAR");
			SAPInterfaceParams params = new SAPInterfaceParams();
			params.setPath("sap.xls");
			assertEquals(Arrays.asList("CC1\t5000\t120.50", "CC2\t6000\t-3.00"), ((SAPInterfaceParams)AddInsModel.run(routine, params)).getRecords());
		} finally {
			AddInsModel.deleteRoutine("CTB SAP");
			AddInsModel.remove(CLASSES, ELEMENTS, VERSIONS, YEARS, new String[0], ADDINS);
		}
	}
}
