package com.zalvorio.AddIns.ULethbridge;

import static org.junit.Assert.assertTrue;

import com.zalvorio.AddIns.AddInsModel;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * ULethbridge's revised budget feed, a Model admin export whose post-processing add-in
 * (ExportRevisedBudget, type 8) writes the Banner feed beside the file named in the export: the
 * budget lines of the version and year (leth_sp_budget_vw, one per Fund, Organization, Program and
 * Account) less those of the version before it in its folder (leth_sp_version_rel_vw). Expense
 * account 5000 went from 100 to 150, revenue account 4000 is new at -80 (a credit, which the feed
 * turns positive) and asset account 1000's 40 is an opening balance adjustment; the header carries
 * the total of the lines.
 */
public class ULethbridgeAddInsTest {

	private static final String[] CLASSES = { "ULE CLASS" }, ELEMENTS = { "Fund", "Organization", "Program", "Account" };
	private static final String[] VERSIONS = { "ULE A", "ULE B" }, YEARS = { "ULE YEAR" }, ADDINS = { "ULE FEED", "ULE FEED FILE" };

	@BeforeClass
	public static void startServer() throws Exception {
		AddInsModel.startServer();
	}

	@Test
	public void theFeedCarriesTheChangesSinceThePreviousVersion() throws Exception {
		File dir = Files.createTempDirectory("uleth").toFile();
		try {
			AddInsModel.remove(CLASSES, ELEMENTS, VERSIONS, YEARS, new String[0], ADDINS);
			AddInsModel.model("ULE CLASS", "ULE B", "ULE YEAR", ELEMENTS, "AMOUNT");
			AddInsModel.sql("insert into versions (version_id) values ('ULE A')", "update versions set folder_id = 77 where version_id in ('ULE A', 'ULE B')",
					"insert into element_items (element_id, element_item, nat_account_type) values ('Account', '5000', 'Expense'), ('Account', '4000', 'Revenue'), ('Account', '1000', 'Asset')");
			AddInsModel.key("ULE A", "ULE CLASS", "ULE YEAR", ELEMENTS, new String[] { "F1", "O1", "P1", "5000" }, 100);
			AddInsModel.key("ULE A", "ULE CLASS", "ULE YEAR", ELEMENTS, new String[] { "F1", "O1", "P1", "1000" }, 30);
			AddInsModel.key("ULE B", "ULE CLASS", "ULE YEAR", ELEMENTS, new String[] { "F1", "O1", "P1", "5000" }, 150);
			AddInsModel.key("ULE B", "ULE CLASS", "ULE YEAR", ELEMENTS, new String[] { "F1", "O1", "P1", "4000" }, -80);
			AddInsModel.key("ULE B", "ULE CLASS", "ULE YEAR", ELEMENTS, new String[] { "F1", "O1", "P1", "1000" }, 40);
			AddInsModel.sql("insert into system_addins (addin_id, addin_type, client_object, server_object) values "
					+ "('ULE FEED FILE', 8, '', 'com.zalvorio.AddIns.ULethbridge.ExportRevisedBudget')");
			AddInsModel.export("ULE FEED", "ULE FEED FILE", new File(dir, "feed.xml").getPath(), "ULE B", "ULE CLASS", "ULE YEAR");
			String feed = new String(Files.readAllBytes(new File(dir, "ULE ULE YEAR feed.xml").toPath()), "UTF-8").replaceAll("\\s+", "");
			assertTrue(feed, feed.contains("<GURFEED_TRANS_AMT>170.00</GURFEED_TRANS_AMT>"));
			assertTrue(feed, feed.contains("<GURFEED_TRANS_AMT>50.00</GURFEED_TRANS_AMT><GURFEED_TRANS_DESC>FMWBudgetFeedULEBULEYEAR</GURFEED_TRANS_DESC>"
					+ "<GURFEED_DR_CR_IND>+</GURFEED_DR_CR_IND><GURFEED_COAS_CODE>9</GURFEED_COAS_CODE><GURFEED_FUND_CODE>F1</GURFEED_FUND_CODE>"
					+ "<GURFEED_ORGN_CODE>O1</GURFEED_ORGN_CODE><GURFEED_ACCT_CODE>5000</GURFEED_ACCT_CODE>"));
			assertTrue(feed, feed.contains("<GURFEED_TRANS_AMT>80.00</GURFEED_TRANS_AMT><GURFEED_TRANS_DESC>FMWBudgetFeedULEBULEYEAR</GURFEED_TRANS_DESC>"
					+ "<GURFEED_DR_CR_IND>+</GURFEED_DR_CR_IND><GURFEED_COAS_CODE>9</GURFEED_COAS_CODE><GURFEED_FUND_CODE>F1</GURFEED_FUND_CODE>"
					+ "<GURFEED_ORGN_CODE>O1</GURFEED_ORGN_CODE><GURFEED_ACCT_CODE>4000</GURFEED_ACCT_CODE>"));
			assertTrue(feed, feed.contains("<GURFEED_TRANS_AMT>40.00</GURFEED_TRANS_AMT>"));
		} finally {
			AddInsModel.remove(CLASSES, ELEMENTS, VERSIONS, YEARS, new String[0], ADDINS);
			for (File f : dir.listFiles())
				f.delete();
			dir.delete();
		}
	}
}
