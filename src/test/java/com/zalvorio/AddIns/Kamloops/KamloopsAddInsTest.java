package com.zalvorio.AddIns.Kamloops;

import static org.junit.Assert.assertEquals;

import com.zalvorio.AddIns.AddInsModel;
import com.zalvorio.AddIns.Kamloops.JDEExport.JDEInterfaceParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutine;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Kamloops' JDE export, a Model admin add-in routine (JDEInterfaceServer, type 9) saved over a
 * version, class and year and run from the client with the file's path (ExecuteAddInRoutineRequest):
 * it returns one record per key of that data from kamloops_jde_export_vw, the key as the account,
 * the key's amount over the class's columns and its items' descriptions, which the client writes
 * to the sheet.
 */
public class KamloopsAddInsTest {

	private static final String[] CLASSES = { "KAM CLASS" }, ELEMENTS = { "KAM DEPT", "KAM ACCT" }, VERSIONS = { "KAM VERSION" }, YEARS = { "KAM YEAR" };
	private static final String[] ADDINS = { "KAM JDE", "KAM JDE SERVER" };

	@BeforeClass
	public static void startServer() throws Exception {
		AddInsModel.startServer();
	}

	@Test
	public void theRoutineReturnsOneRecordPerKeyOfTheData() throws Exception {
		try {
			AddInsModel.remove(CLASSES, ELEMENTS, VERSIONS, YEARS, new String[0], ADDINS);
			AddInsModel.model("KAM CLASS", "KAM VERSION", "KAM YEAR", ELEMENTS, "JAN", "FEB");
			AddInsModel.items("KAM DEPT", "D1", "Parks");
			AddInsModel.items("KAM ACCT", "100", "Wages", "200", "Fuel");
			AddInsModel.key("KAM VERSION", "KAM CLASS", "KAM YEAR", ELEMENTS, new String[] { "D1", "200" }, 7, 0);
			AddInsModel.key("KAM VERSION", "KAM CLASS", "KAM YEAR", ELEMENTS, new String[] { "D1", "100" }, 10, 5);
			AddInsModel.sql("insert into system_addins (addin_id, addin_type, client_object, server_object) values "
					+ "('KAM JDE SERVER', 9, '', 'com.zalvorio.AddIns.Kamloops.JDEExport.JDEInterfaceServer')");
			AddInRoutine routine = AddInsModel.routine("KAM JDE", "KAM JDE SERVER", null, null, null, "KAM VERSION", "KAM CLASS", "KAM YEAR");
			JDEInterfaceParams params = new JDEInterfaceParams();
			params.setPath("kam class.xls");
			assertEquals(Arrays.asList("D1-100:::15.0:::Parks - Wages", "D1-200:::7.0:::Parks - Fuel"),
					((JDEInterfaceParams)AddInsModel.run(routine, params)).getRecords());
		} finally {
			AddInsModel.deleteRoutine("KAM JDE");
			AddInsModel.remove(CLASSES, ELEMENTS, VERSIONS, YEARS, new String[0], ADDINS);
		}
	}
}
