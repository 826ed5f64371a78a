package com.zalvorio.AddIns.Milton;

import static org.junit.Assert.assertEquals;

import com.zalvorio.AddIns.AddInsModel;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBConnectionTest;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Milton's JC/FBI export, a Model admin export whose post-processing add-in (MiltonJCFBIExport, type 8)
 * writes the file named in the export: one line per key of the version and year from
 * milton_jcfbi_vw, the key and its amount over the class's columns.
 */
public class MiltonAddInsTest {

	private static final String[] CLASSES = { "MIL CLASS" }, ELEMENTS = { "MIL FUND", "MIL ACCT" }, VERSIONS = { "MIL VERSION" }, YEARS = { "MIL YEAR" };
	private static final String[] ADDINS = { "MIL EXPORT", "MIL EXPORT FILE" };

	@BeforeClass
	public static void startServer() throws Exception {
		DBConnectionTest.startServer();
		DBConnectionTest.cleanUp();
	}

	@Test
	public void theExportWritesOneLinePerKey() throws Exception {
		Application application = Application.getInstance();
		DBConnection connection = application.createConnection();
		connection.setAutoCommit(true);
		Session session = new Session(1, application.getUserNoPassword(new User("ADMIN", "")));
		File file = File.createTempFile("mil-export", ".txt");
		try {
			AddInsModel.remove(CLASSES, ELEMENTS, VERSIONS, YEARS, new String[0], ADDINS);
			AddInsModel.model("MIL CLASS", "MIL VERSION", "MIL YEAR", ELEMENTS, "JAN", "FEB");
			AddInsModel.key("MIL VERSION", "MIL CLASS", "MIL YEAR", ELEMENTS, new String[] { "F1", "200" }, 7, 0);
			AddInsModel.key("MIL VERSION", "MIL CLASS", "MIL YEAR", ELEMENTS, new String[] { "F1", "100" }, 10, 5.25);
			AddInsModel.sql("insert into system_addins (addin_id, addin_type, client_object, server_object) values "
					+ "('MIL EXPORT FILE', 8, '', 'com.zalvorio.AddIns.Milton.MiltonJCFBIExport')");
			AddInsModel.export(application, connection, session, "MIL EXPORT", "MIL EXPORT FILE", file.getPath(), "MIL VERSION", "MIL CLASS", "MIL YEAR");
			assertEquals(Arrays.asList("F1-100,15.25", "F1-200,7.00"), Files.readAllLines(file.toPath()));
		} finally {
			application.getLockManager().releaseLocks(session);
			AddInsModel.remove(CLASSES, ELEMENTS, VERSIONS, YEARS, new String[0], ADDINS);
			connection.close();
			file.delete();
		}
	}
}
