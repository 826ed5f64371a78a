package com.zalvorio.AddIns.Grimsby;

import com.zalvorio.AddIns.AddInsModel;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Grimsby's VADIM budget export, a Model admin export whose post-processing add-in (GrimsbyBudgetVadimExport,
 * type 8) writes the file named in the export: one line per key of the version and year from
 * grimsby_vadim_exp_budget_vw, the key and its amount over the class's columns.
 */
public class GrimsbyAddInsTest {

	@BeforeClass
	public static void startServer() throws Exception {
		AddInsModel.startServer();
	}

	@Test
	public void theExportWritesOneLinePerKey() throws Exception {
		AddInsModel.theExportWritesOneLinePerKey("GRM", "com.zalvorio.AddIns.Grimsby.GrimsbyBudgetVadimExport");
	}
}
