package com.zalvorio.AddIns.Viewpoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalvorio.AddIns.AddInsModel;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Viewpoint's data import routine keeps its parameters through its persistence add-in
 * (TxnParamsPersistence, type 11, beside the routine's client add-in and its database
 * procedure) when Model admin saves
 * the routine (UpdateAddInRoutinesRequest) and reads them back when it lists it: the table
 * vp_txn_nat_types holds one row, which each save deletes ("delete vp_txn_nat_types", run by the
 * database layer as "delete from") and writes again.
 */
public class ViewpointAddInsTest {

	private static final String[] CLASSES = { "VP CLASS" }, ELEMENTS = { "VP ACCOUNT" }, VERSIONS = { "VP VERSION" }, YEARS = { "VP YEAR" };
	private static final String[] ADDINS = { "VP IMPORT", "VP IMPORT SERVER", "VP IMPORT UI", "VP IMPORT PARAMS" };

	@BeforeClass
	public static void startServer() throws Exception {
		AddInsModel.startServer();
	}

	@Test
	public void theRoutinesParametersAreSavedAndReadBack() throws Exception {
		try {
			AddInsModel.remove(CLASSES, ELEMENTS, VERSIONS, YEARS, new String[0], ADDINS);
			AddInsModel.model("VP CLASS", "VP VERSION", "VP YEAR", ELEMENTS, "AMOUNT");
			AddInsModel.sql("insert into system_addins (addin_id, addin_type, client_object, server_object, data_object) values "
					+ "('VP IMPORT SERVER', 9, '', '', 'vp_import'), ('VP IMPORT UI', 10, 'com.zalvorio.AddIns.Viewpoint.TxnParamsUI', '', ''), "
					+ "('VP IMPORT PARAMS', 11, '', 'com.zalvorio.AddIns.Viewpoint.TxnParamsPersistence', '')");
			TxnParamsStaticParams params = new TxnParamsStaticParams();
			for (int summaryType = 2; summaryType <= 3; summaryType++) {
				params.setSummaryType(summaryType);
				params.setRevenue(true);
				params.setExpense(summaryType == 2);
				params.setStatistical(true);
				AddInsModel.routine("VP IMPORT", "VP IMPORT SERVER", "VP IMPORT UI", "VP IMPORT PARAMS", params, "VP VERSION", "VP CLASS", "VP YEAR");
			}
			assertEquals("1", AddInsModel.text("select count(*) from vp_txn_nat_types"));
			TxnParamsStaticParams listed = (TxnParamsStaticParams)AddInsModel.listed("VP IMPORT").getStaticParams();
			assertEquals(3, listed.getSummaryType());
			assertTrue(listed.isRevenue() && listed.isStatistical());
			assertFalse(listed.isExpense() || listed.isEquity() || listed.isAsset() || listed.isLiability());
		} finally {
			AddInsModel.deleteRoutine("VP IMPORT");
			AddInsModel.remove(CLASSES, ELEMENTS, VERSIONS, YEARS, new String[0], ADDINS);
			AddInsModel.sql("delete from vp_txn_nat_types");
		}
	}
}
