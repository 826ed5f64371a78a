package com.zalvorio.Server.Responders.ModelAdmin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ClassElementRange;
import com.zalvorio.ClientServer.Data.ModelAdmin.Common.Range;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.VersionClassYear;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.VersionClassYearCopy;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.ProcessMonitor.ProcessRecord;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Versions.CopyVersionDataRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Versions.CopyVersionDataResponse;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBConnectionTest;
import com.zalvorio.Server.Responders.ModelAdmin.Versions.CopyVersionDataResponder;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Model admin's copy of a version's data (db/model_admin_trees.sql, VERSION_COPY_DATA) through the
 * responder of CopyVersionDataRequest: a class keyed by department, whose source version holds
 * D1 (10, with line item 1 of 4 and a note) and D2 (20), and whose target version holds D3 (30).
 * A whole copy that clears the target at 50 percent with line items and notes; a copy limited to
 * department D2 that keeps the target's data. The model is written as plain rows as in
 * OperatingResponderTest, with ADMIN's levels on it. The server starts as in DBConnectionTest.
 */
public class VersionCopyDataResponderTest {

	private static final String URL = System.getProperty("fmw.db.url", "jdbc:postgresql://127.0.0.1:5432/fmw");
	private static final String S = "'JUNIT VC SOURCE', 'JUNIT VC CLASS', 'JUNIT VC YEAR'";
	private static final String T = "'JUNIT VC TARGET', 'JUNIT VC CLASS', 'JUNIT VC YEAR'";

	private static final String[] MODEL = {
		"insert into years (year, is_enabled) values ('JUNIT VC YEAR', 'Y')",
		"insert into elements (element_id, max_length) values ('JUNIT VC DEPT', 10)",
		"insert into element_items (element_id, element_item) values ('JUNIT VC DEPT', 'D1'), ('JUNIT VC DEPT', 'D2'), ('JUNIT VC DEPT', 'D3')",
		"insert into versions (version_id) values ('JUNIT VC SOURCE'), ('JUNIT VC TARGET')",
		"insert into classes (class_id) values ('JUNIT VC CLASS')",
		"insert into class_keys (class_id, element_id, physical_seq_no, display_seq_no) values ('JUNIT VC CLASS', 'JUNIT VC DEPT', 1, 1)",
		"insert into class_columns (class_id, column_id, physical_col_no, display_col_no, col_type) values ('JUNIT VC CLASS', 'AMOUNT', 0, 0, 0)",
		"insert into class_version_rels values ('JUNIT VC CLASS', 'JUNIT VC SOURCE'), ('JUNIT VC CLASS', 'JUNIT VC TARGET')",
		"insert into version_class_years (version_id, class_id, year) values (" + S + "), (" + T + ")",
		"insert into security_user_objects select 'ADMIN', t, o, 7, 7, 7, 7, 7, 7, 7, 7, 7, 0 from (values ('Class', 'JUNIT VC CLASS'), ('Version', 'JUNIT VC SOURCE'), ('Version', 'JUNIT VC TARGET'), ('Element', 'JUNIT VC DEPT')) v(t, o)",
		"insert into cell_keys (version_id, class_id, year, key_id, level_no, item_no, description) values (" + S + ", 'D1', 0, 0, ''), (" + S + ", 'D1', 1, 1, 'line'), (" + S + ", 'D2', 0, 0, ''), (" + T + ", 'D3', 0, 0, '')",
		"insert into cell_key_elements values (" + S + ", 'D1', 'JUNIT VC DEPT', 'D1'), (" + S + ", 'D2', 'JUNIT VC DEPT', 'D2'), (" + T + ", 'D3', 'JUNIT VC DEPT', 'D3')",
		"insert into cells (version, class, year, key_id, level_no, item_no, column_no, amount) values (" + S + ", 'D1', 0, 0, 1, 10), (" + S + ", 'D1', 1, 1, 1, 4), (" + S + ", 'D2', 0, 0, 1, 20), (" + T + ", 'D3', 0, 0, 1, 30)",
		"insert into cell_key_notes (version_id, class_id, year, key_id, note) values (" + S + ", 'D1', 'a note')",
	};

	private static final String[] TABLES = { "cell_key_notes", "cell_history", "cells", "cell_key_elements", "cell_keys", "security_user_objects",
		"version_class_years", "class_version_rels", "class_columns", "class_keys", "classes", "versions", "element_items", "elements", "years" };

	@BeforeClass
	public static void startServer() throws Exception {
		DBConnectionTest.startServer();
		DBConnectionTest.cleanUp();
	}

	@Test
	public void aWholeCopyClearsTheTargetAndCopiesItemsCellsAndNotesAtThePercent() throws Exception {
		VersionClassYearCopy copy = copy();
		copy.setCopyLineItems(true);
		copy.setClearExisting(true);
		copy.setApplyPercent(50);
		copy.setCopyNotes(true);
		run(copy, () -> {
			assertEquals("D1 0 5, D1 1 2, D2 0 10", target());
			assertEquals("a note", first("select note from cell_key_notes where version_id = 'JUNIT VC TARGET' and key_id = 'D1'"));
			assertEquals("D1", first("select element_item from cell_key_elements where version_id = 'JUNIT VC TARGET' and key_id = 'D1'"));
		});
	}

	@Test
	public void aCopyLimitedToARangeCopiesOnlyItsKeysAndKeepsTheTargetsOthers() throws Exception {
		VersionClassYearCopy copy = copy();
		Range range = new Range();
		range.setFromRange("D2");
		range.setToRange("D2");
		copy.getRanges().add(new ClassElementRange(new Element("JUNIT VC DEPT"), false, range));
		run(copy, () -> {
			assertEquals("D2 0 20, D3 0 30", target());
			assertNull("the run's staged keys are cleared", first("select key_id from import_export_staging where import_export_id = 'Copy' and key_id = 'D2'"));
		});
	}

	private interface Check { void run() throws Exception; }

	private static VersionClassYearCopy copy() {
		VersionClassYearCopy copy = new VersionClassYearCopy();
		copy.setSource(new VersionClassYear(new Version("JUNIT VC SOURCE"), new ClassOutline("JUNIT VC CLASS"), new Year("JUNIT VC YEAR")));
		copy.setTarget(new VersionClassYear(new Version("JUNIT VC TARGET"), new ClassOutline("JUNIT VC CLASS"), new Year("JUNIT VC YEAR")));
		return copy;
	}

	/** Sends the copy as ModelAdminTransactions does and runs the checks on what it wrote. */
	private static void run(VersionClassYearCopy copy, Check check) throws Exception {
		Application application = Application.getInstance();
		DBConnection connection = application.createConnection();
		Session session = new Session(1, application.getUserWithPassword(new User("ADMIN", "")));
		try {
			model(true);
			// the class as the client holds it from Model admin's data, with its keys
			ClassOutline co = application.getCoreDataSource().getClass(application, connection, session.getUser(), new ClassOutline("JUNIT VC CLASS"));
			copy.getSource().setClassOutline(co);
			copy.getTarget().setClassOutline(co);
			Response response = new CopyVersionDataResponder().processRequest(new CopyVersionDataRequest(copy), application,
					connection, Locale.US, session);
			assertTrue(response.toString(), response instanceof CopyVersionDataResponse);
			assertTrue("the target holds data", ((CopyVersionDataResponse)response).getVcyCopy().isDataInTargetAfterCopy());
			check.run();
		} finally {
			application.getLockManager().releaseLocks(session);
			for (ProcessRecord record : application.getCoreDataSource().getProcessRecords(application, connection))
				if ("JUNIT VC TARGET".equals(record.getMonitoredObject().getObjectId()))
					application.getProcessMonitor().clearProcessMonitor(record.getUniqueId());
			model(false);
			connection.close();
		}
	}

	/** The target's cells: key, level and amount. */
	private static String target() throws Exception {
		return first("select string_agg(key_id || ' ' || level_no || ' ' || amount, ', ' order by key_id, level_no) from cells where version = 'JUNIT VC TARGET' and column_no = 1");
	}

	private static String first(String query) throws Exception {
		try (Connection c = DriverManager.getConnection(URL, "postgres", "")) {
			ResultSet rs = c.createStatement().executeQuery(query);
			return rs.next() ? rs.getString(1) : null;
		}
	}

	/** Writes the model's rows, or removes them (and any left by an earlier run). */
	private static void model(boolean write) throws Exception {
		try (Connection c = DriverManager.getConnection(URL, "postgres", "")) {
			for (String table : TABLES)
				c.createStatement().execute("delete from " + table + " where " + (table.equals("years") ? "year" : table.startsWith("element")
						? "element_id" : table.equals("versions") ? "version_id" : table.startsWith("security") ? "object_id" : table.equals("cells") || table.equals("journals") ? "class" : "class_id") + " like 'JUNIT VC %'");
			if (write)
				for (String sql : MODEL)
					c.createStatement().execute(sql);
		}
	}
}
