package com.zalvorio.AddIns.Grimsby;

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
 * Grimsby's VADIM budget export, a Model admin export whose post-processing add-in (GrimsbyBudgetVadimExport,
 * type 8) writes the file named in the export: one line per key of the version and year from
 * grimsby_vadim_exp_budget_vw, the key and its amount over the class's columns.
 */
public class GrimsbyAddInsTest {

	private static final String[] CLASSES = { "GRM CLASS" }, ELEMENTS = { "GRM FUND", "GRM ACCT" }, VERSIONS = { "GRM VERSION" }, YEARS = { "GRM YEAR" };
	private static final String[] ADDINS = { "GRM EXPORT", "GRM EXPORT FILE" };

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
		File file = File.createTempFile("grm-export", ".txt");
		try {
			AddInsModel.remove(CLASSES, ELEMENTS, VERSIONS, YEARS, new String[0], ADDINS);
			AddInsModel.model("GRM CLASS", "GRM VERSION", "GRM YEAR", ELEMENTS, "JAN", "FEB");
			AddInsModel.key("GRM VERSION", "GRM CLASS", "GRM YEAR", ELEMENTS, new String[] { "F1", "200" }, 7, 0);
			AddInsModel.key("GRM VERSION", "GRM CLASS", "GRM YEAR", ELEMENTS, new String[] { "F1", "100" }, 10, 5.25);
			AddInsModel.sql("insert into system_addins (addin_id, addin_type, client_object, server_object) values "
					+ "('GRM EXPORT FILE', 8, '', 'com.zalvorio.AddIns.Grimsby.GrimsbyBudgetVadimExport')");
			AddInsModel.export(application, connection, session, "GRM EXPORT", "GRM EXPORT FILE", file.getPath(), "GRM VERSION", "GRM CLASS", "GRM YEAR");
			assertEquals(Arrays.asList("F1-100,15.25", "F1-200,7.00"), Files.readAllLines(file.toPath()));
		} finally {
			application.getLockManager().releaseLocks(session);
			AddInsModel.remove(CLASSES, ELEMENTS, VERSIONS, YEARS, new String[0], ADDINS);
			connection.close();
			file.delete();
		}
	}
}
