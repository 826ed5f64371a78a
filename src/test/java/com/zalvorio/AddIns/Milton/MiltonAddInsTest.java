package com.zalvorio.AddIns.Milton;

import com.zalvorio.AddIns.AddInsModel;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Milton's JC/FBI export, a Model admin export whose post-processing add-in (MiltonJCFBIExport, type 8)
 * writes the file named in the export: one line per key of the version and year from
 * milton_jcfbi_vw, the key and its amount over the class's columns.
 */
public class MiltonAddInsTest {

	@BeforeClass
	public static void startServer() throws Exception {
		AddInsModel.startServer();
	}

	@Test
	public void theExportWritesOneLinePerKey() throws Exception {
		AddInsModel.theExportWritesOneLinePerKey("MIL", "com.zalvorio.AddIns.Milton.MiltonJCFBIExport");
	}
}
