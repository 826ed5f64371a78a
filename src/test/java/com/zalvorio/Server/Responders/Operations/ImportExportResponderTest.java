package com.zalvorio.Server.Responders.Operations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Interfaces.Export;
import com.zalvorio.ClientServer.Data.ModelAdmin.Interfaces.ExportSet;
import com.zalvorio.ClientServer.Data.ModelAdmin.Interfaces.Import;
import com.zalvorio.ClientServer.Data.ModelAdmin.Interfaces.ImportSet;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.VersionClassYear;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Interfaces.ExecuteExportRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Interfaces.ExecuteExportResponse;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Interfaces.ExecuteImportRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Interfaces.ExecuteImportResponse;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Interfaces.GetExportsRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Interfaces.GetExportsResponse;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Interfaces.GetImportsRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Interfaces.GetImportsResponse;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Interfaces.UpdateExportsRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Interfaces.UpdateExportsResponse;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Interfaces.UpdateImportsRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Interfaces.UpdateImportsResponse;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBConnectionTest;
import com.zalvorio.Server.Responders.ModelAdmin.Interfaces.ExecuteExportResponder;
import com.zalvorio.Server.Responders.ModelAdmin.Interfaces.ExecuteImportResponder;
import com.zalvorio.Server.Responders.ModelAdmin.Interfaces.GetExportsResponder;
import com.zalvorio.Server.Responders.ModelAdmin.Interfaces.GetImportsResponder;
import com.zalvorio.Server.Responders.ModelAdmin.Interfaces.UpdateExportsResponder;
import com.zalvorio.Server.Responders.ModelAdmin.Interfaces.UpdateImportsResponder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Model admin's exports and imports, through their responders as ModelAdminTransactions sends the
 * requests (db/operations_interfaces.sql, operations.sql): an export of the source version's cells
 * to a flat file and an import of that file into the target version are saved
 * (UpdateExportsRequest, UpdateImportsRequest), listed (GetExportsRequest, GetImportsRequest) and
 * run (ExecuteExportRequest: EXPORT_EXECUTE into the staging table, then the file;
 * ExecuteImportRequest: the file into the staging table, then IMPORT_EXECUTE), after which the
 * target holds the source's amounts. The model is the plain rows of OperationsModel.
 */
public class ImportExportResponderTest {

	@BeforeClass
	public static void startServer() throws Exception {
		DBConnectionTest.startServer();
		DBConnectionTest.cleanUp();
	}

	@Test
	public void anExportAndAnImportAreSavedListedAndRunThroughAFlatFile() throws Exception {
		Application application = Application.getInstance();
		DBConnection connection = application.createConnection();
		connection.setAutoCommit(true);
		Session session = new Session(1, application.getUserNoPassword(new User("ADMIN", "")));
		File file = File.createTempFile("ops-export", ".txt");
		try {
			OperationsModel.write(true);
			ExportSet exports = exports(application, connection, session);
			Export export = new Export("OPS EXPORT");
			export.getUserSecurity().add(new ObjectSecurity(session.getUser(), export, new int[] { 6, 7, 6, 7, 7, 7, 7, 7, 7, 0 }));
			export.setVersionClassYear(vcy(exports.getAllVersions(), exports.getAllClasses(), exports.getAllYears(), "OPS VERSION"));
			export.setFlatFile(true);
			export.setFlatPath(file.getPath());
			export.setOutputCellsAndRelated(true);
			export.setChanged(true);
			Response response = new UpdateExportsResponder().processRequest(new UpdateExportsRequest(new ArrayList<Export>(),
					new ArrayList<Export>(Collections.singletonList(export))), application, connection, Locale.US, session);
			assertTrue(response.toString(), response instanceof UpdateExportsResponse);
			exports = exports(application, connection, session);
			Export listed = exports.getExports().get(exports.getExports().indexOf(export));
			assertTrue(listed.isFlatFile() && listed.isOutputCellsAndRelated());
			assertEquals(file.getPath(), listed.getFlatPath());

			ImportSet imports = imports(application, connection, session);
			Import imp = new Import("OPS IMPORT");
			imp.getUserSecurity().add(new ObjectSecurity(session.getUser(), imp, new int[] { 6, 7, 6, 7, 7, 7, 7, 7, 7, 0 }));
			imp.setVersionClassYear(vcy(imports.getAllVersions(), imports.getAllClasses(), imports.getAllYears(), "OPS TARGET"));
			imp.setPreProcessingOption(Import.IMPORT_PREPROCESSING_FLAT);
			imp.setFlatPath(file.getPath());
			imp.setChanged(true);
			response = new UpdateImportsResponder().processRequest(new UpdateImportsRequest(new ArrayList<Import>(),
					new ArrayList<Import>(Collections.singletonList(imp))), application, connection, Locale.US, session);
			assertTrue(response.toString(), response instanceof UpdateImportsResponse);
			imports = imports(application, connection, session);
			assertEquals(Import.IMPORT_PREPROCESSING_FLAT, imports.getImports().get(imports.getImports().indexOf(imp)).getPreProcessingOption());

			response = new ExecuteExportResponder().processRequest(new ExecuteExportRequest(new Export("OPS EXPORT")), application, connection,
					Locale.US, session);
			assertTrue(response.toString(), response instanceof ExecuteExportResponse);
			assertTrue(file.length() > 0);
			response = new ExecuteImportResponder().processRequest(new ExecuteImportRequest(new Import("OPS IMPORT")), application, connection,
					Locale.US, session);
			assertTrue(response.toString(), response instanceof ExecuteImportResponse);
			assertEquals(10, OperationsModel.amount("OPS TARGET", "D1-100"), 0);
			assertEquals(7, OperationsModel.amount("OPS TARGET", "D1-200"), 0);
			assertEquals(2, OperationsModel.count("select count(*) from cell_key_elements where version_id = 'OPS TARGET' and key_id = 'D1-200'"));
			assertEquals(0, OperationsModel.count("select count(*) from import_export_staging where import_export_id like 'OPS %'"));
		} finally {
			application.getLockManager().releaseLocks(session);
			new UpdateExportsResponder().processRequest(new UpdateExportsRequest(new ArrayList<Export>(Collections.singletonList(new Export("OPS EXPORT"))),
					new ArrayList<Export>()), application, connection, Locale.US, session);
			new UpdateImportsResponder().processRequest(new UpdateImportsRequest(new ArrayList<Import>(Collections.singletonList(new Import("OPS IMPORT"))),
					new ArrayList<Import>()), application, connection, Locale.US, session);
			OperationsModel.write(false);
			connection.close();
			file.delete();
		}
	}

	private static VersionClassYear vcy(List<Version> versions, List<ClassOutline> classes, List<Year> years, String version) {
		return new VersionClassYear(versions.get(versions.indexOf(new Version(version))), classes.get(classes.indexOf(new ClassOutline("OPS CLASS"))),
				years.get(years.indexOf(new Year("OPS YEAR"))));
	}

	private static ExportSet exports(Application application, DBConnection connection, Session session) throws Exception {
		Response response = new GetExportsResponder().processRequest(new GetExportsRequest(), application, connection, Locale.US, session);
		assertTrue(response.toString(), response instanceof GetExportsResponse);
		return ((GetExportsResponse)response).getExportSet();
	}

	private static ImportSet imports(Application application, DBConnection connection, Session session) throws Exception {
		Response response = new GetImportsResponder().processRequest(new GetImportsRequest(), application, connection, Locale.US, session);
		assertTrue(response.toString(), response instanceof GetImportsResponse);
		return ((GetImportsResponse)response).getImportSet();
	}
}
