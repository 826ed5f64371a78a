package com.zalvorio.Server.Responders.ModelAdmin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.VersionClassYear;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.VersionClassYearDelete;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Operating.Journals.Journal;
import com.zalvorio.ClientServer.Data.Operating.Journals.JournalLine;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Versions.DeleteVersionDataRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Versions.DeleteVersionDataResponse;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Versions.DeleteVersionRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Versions.DeleteVersionResponse;
import com.zalvorio.ClientServer.RequestResponse.Operating.CreateJournalRequest;
import com.zalvorio.ClientServer.RequestResponse.Operating.CreateJournalResponse;
import com.zalvorio.ClientServer.RequestResponse.Operating.PostJournalRequest;
import com.zalvorio.ClientServer.RequestResponse.Operating.PostJournalResponse;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBConnectionTest;
import com.zalvorio.Server.Responders.ModelAdmin.Versions.DeleteVersionDataResponder;
import com.zalvorio.Server.Responders.ModelAdmin.Versions.DeleteVersionResponder;
import com.zalvorio.Server.Responders.Operating.CreateJournalResponder;
import com.zalvorio.Server.Responders.Operating.PostJournalResponder;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Model admin's full delete of a version that holds data, as the client runs it: the version's
 * data goes first (DeleteVersionDataRequest for all its class-years, as VersionsTableModel sends
 * it, since a full delete skips a version that still holds data), then the version itself
 * (DeleteVersionRequest). The version gets cells and a journal through the Operating responders
 * (a journal created and posted); another version of the same class keeps its cell and journal.
 * The model is that of OperatingJournalResponderTest, under its own names ('JUNIT VD ...').
 */
public class VersionDeleteResponderTest {

	private static final String URL = System.getProperty("fmw.db.url", "jdbc:postgresql://127.0.0.1:5432/fmw");

	private static final String[] MODEL = {
		"insert into years (year, is_enabled) values ('JUNIT VD YEAR', 'Y')",
		"insert into elements (element_id, max_length) values ('JUNIT VD DEPT', 10), ('JUNIT VD ACCT', 10)",
		"insert into element_items (element_id, element_item, element_item_description) values ('JUNIT VD DEPT', 'D1', 'Sales'), ('JUNIT VD ACCT', '100', 'Travel'), ('JUNIT VD ACCT', '200', 'Rent')",
		"insert into versions (version_id) values ('JUNIT VD VERSION'), ('JUNIT VD OTHER')",
		"insert into classes (class_id, allow_update_header) values ('JUNIT VD CLASS', 'Y')",
		"insert into class_keys (class_id, element_id, physical_seq_no, display_seq_no) values ('JUNIT VD CLASS', 'JUNIT VD DEPT', 0, 0), ('JUNIT VD CLASS', 'JUNIT VD ACCT', 1, 1)",
		"insert into class_columns (class_id, column_id, physical_col_no, display_col_no, col_type, allow_update_header) values ('JUNIT VD CLASS', 'AMOUNT', 0, 0, 0, 'Y')",
		"insert into class_version_rels values ('JUNIT VD CLASS', 'JUNIT VD VERSION'), ('JUNIT VD CLASS', 'JUNIT VD OTHER')",
		"insert into version_class_years (version_id, class_id, year, allow_balances_update) values ('JUNIT VD VERSION', 'JUNIT VD CLASS', 'JUNIT VD YEAR', 'Y'), ('JUNIT VD OTHER', 'JUNIT VD CLASS', 'JUNIT VD YEAR', 'Y')",
		"insert into views (class_id, view_id) values ('JUNIT VD CLASS', 'JUNIT VD VIEW')",
		"insert into view_version_rels values ('JUNIT VD CLASS', 'JUNIT VD VIEW', 'JUNIT VD VERSION')",
		"insert into view_controls (class_id, view_id, allow_balance_edits) values ('JUNIT VD CLASS', 'JUNIT VD VIEW', 'Y')",
		"insert into view_columns (class_id, view_id, seq_no, column_id, column_type, physical_col_no, rollup_column_amts, updateable_balance) values ('JUNIT VD CLASS', 'JUNIT VD VIEW', 0, 'AMOUNT', 0, 0, 'Y', 'Y')",
		"insert into view_levels (class_id, view_id, seq_no, element_id, summary_type) values ('JUNIT VD CLASS', 'JUNIT VD VIEW', 0, 'JUNIT VD ACCT', 3)",
		"insert into view_selections (class_id, view_id, selection_type, element_id) values ('JUNIT VD CLASS', 'JUNIT VD VIEW', 0, 'JUNIT VD DEPT')",
		"insert into security_user_objects select 'ADMIN', t, o, 7, 7, 7, 7, 7, 7, 7, 7, 7, 0 from (values ('Class', 'JUNIT VD CLASS'), ('Version', 'JUNIT VD VERSION'), ('Version', 'JUNIT VD OTHER'), ('Element', 'JUNIT VD DEPT'), ('Element', 'JUNIT VD ACCT')) v(t, o)",
		"insert into cell_keys (version_id, class_id, year, key_id, description) values ('JUNIT VD VERSION', 'JUNIT VD CLASS', 'JUNIT VD YEAR', 'D1-100', ''), ('JUNIT VD VERSION', 'JUNIT VD CLASS', 'JUNIT VD YEAR', 'D1-200', '')",
		"insert into cell_key_elements values ('JUNIT VD VERSION', 'JUNIT VD CLASS', 'JUNIT VD YEAR', 'D1-100', 'JUNIT VD DEPT', 'D1'), ('JUNIT VD VERSION', 'JUNIT VD CLASS', 'JUNIT VD YEAR', 'D1-100', 'JUNIT VD ACCT', '100'), ('JUNIT VD VERSION', 'JUNIT VD CLASS', 'JUNIT VD YEAR', 'D1-200', 'JUNIT VD DEPT', 'D1'), ('JUNIT VD VERSION', 'JUNIT VD CLASS', 'JUNIT VD YEAR', 'D1-200', 'JUNIT VD ACCT', '200')",
		"insert into cells (version, class, year, key_id, level_no, item_no, column_no, amount) values ('JUNIT VD VERSION', 'JUNIT VD CLASS', 'JUNIT VD YEAR', 'D1-200', 0, 0, 1, 7)",
		"insert into cell_keys (version_id, class_id, year, key_id, description) values ('JUNIT VD OTHER', 'JUNIT VD CLASS', 'JUNIT VD YEAR', 'D1-200', '')",
		"insert into cell_key_elements values ('JUNIT VD OTHER', 'JUNIT VD CLASS', 'JUNIT VD YEAR', 'D1-200', 'JUNIT VD DEPT', 'D1'), ('JUNIT VD OTHER', 'JUNIT VD CLASS', 'JUNIT VD YEAR', 'D1-200', 'JUNIT VD ACCT', '200')",
		"insert into cells (version, class, year, key_id, level_no, item_no, column_no, amount) values ('JUNIT VD OTHER', 'JUNIT VD CLASS', 'JUNIT VD YEAR', 'D1-200', 0, 0, 1, 9)",
		"insert into journals (version, class, year, journal_key, journal_id, description) values ('JUNIT VD OTHER', 'JUNIT VD CLASS', 'JUNIT VD YEAR', 'JE9', 'je9', 'other')",
	};

	private static final String[] TABLES = { "journal_line_cells", "journal_line_elements", "journal_lines", "journals",
		"cell_history", "cells", "cell_key_elements", "cell_keys", "security_user_objects", "view_selections",
		"view_levels", "view_columns", "view_controls", "view_version_rels", "views", "version_vcy_function_locks", "version_class_years",
		"class_version_rels", "class_columns", "class_keys", "classes", "versions", "element_items", "elements", "years" };

	@BeforeClass
	public static void startServer() throws Exception {
		DBConnectionTest.startServer();
		DBConnectionTest.cleanUp();
	}

	@Test
	public void aVersionWithDataIsDeletedAndAnotherKeepsItsData() throws Exception {
		Application application = Application.getInstance();
		DBConnection connection = application.createConnection();
		connection.setAutoCommit(true);
		User admin = application.getUserNoPassword(new User("ADMIN", ""));
		Session session = new Session(1, admin);
		try {
			model(true);
			ClassOutline co = application.getCoreDataSource().getClass(application, connection, admin, new ClassOutline("JUNIT VD CLASS")).cloneStripped();
			Version version = new Version("JUNIT VD VERSION");
			Year year = new Year("JUNIT VD YEAR");
			ElementItem d1 = new ElementItem(new Element("JUNIT VD DEPT"), "D1", "Sales");
			Journal journal = new Journal(version, co, year, "je1");
			journal.setDescription("Travel from rent");
			journal.setPrimaryClassColumn((ClassColumn)co.getClassColumns().firstElement());
			journal.setOriginator(admin);
			journal.setLastUpdatedBy(admin);
			journal.getLines().add(line(journal, co, d1, "100", 5));
			journal.getLines().add(line(journal, co, d1, "200", -5));
			Response response = new CreateJournalResponder().processRequest(
					new CreateJournalRequest(journal, false), application, connection, Locale.US, session);
			assertTrue(journal.getMessage(), ((CreateJournalResponse)response).isSuccessful());
			response = new PostJournalResponder().processRequest(new PostJournalRequest(
					new Journal(version, co, year, "je1")), application, connection, Locale.US, session);
			assertTrue(response.toString(), ((PostJournalResponse)response).isPosted());
			assertTrue(count("cells", "JUNIT VD VERSION") >= 2);
			assertEquals(1, count("journals", "JUNIT VD VERSION"));

			// The version's data, all class-years, as the client asks for it.
			VersionClassYearDelete vcyDelete = new VersionClassYearDelete(new VersionClassYear(version, co, year));
			vcyDelete.setAllClassYears(true);
			response = new DeleteVersionDataResponder().processRequest(new DeleteVersionDataRequest(vcyDelete),
					application, connection, Locale.US, session);
			assertTrue(response.toString(), response instanceof DeleteVersionDataResponse);
			assertFalse(((DeleteVersionDataResponse)response).getVcyDelete().isDataRemainingAfterDelete());

			response = new DeleteVersionResponder().processRequest(new DeleteVersionRequest(new Version("JUNIT VD VERSION")),
					application, connection, Locale.US, session);
			assertTrue(response.toString(), response instanceof DeleteVersionResponse);

			for (String table : new String[] { "versions", "version_class_years", "class_version_rels", "cells",
					"cell_keys", "cell_key_elements", "cell_history", "journals", "journal_lines", "journal_line_cells",
					"journal_line_elements" })
				assertEquals(table, 0, count(table, "JUNIT VD VERSION"));
			assertEquals(1, count("versions", "JUNIT VD OTHER"));
			assertEquals(1, count("cells", "JUNIT VD OTHER"));
			assertEquals(1, count("cell_keys", "JUNIT VD OTHER"));
			assertEquals(1, count("journals", "JUNIT VD OTHER"));
		} finally {
			model(false);
			connection.close();
		}
	}

	/** A class-year locked against deletes keeps its journal when the dialog asks to delete that class-year. */
	@Test
	public void aClassYearLockedAgainstDeletesKeepsItsJournal() throws Exception {
		Application application = Application.getInstance();
		DBConnection connection = application.createConnection();
		Session session = new Session(1, application.getUserNoPassword(new User("ADMIN", "")));
		try {
			model(true);
			Connection c = DriverManager.getConnection(URL, "postgres", "");
			c.createStatement().execute("delete from cells where version = 'JUNIT VD OTHER'; delete from cell_key_elements where version_id = 'JUNIT VD OTHER'; delete from cell_keys where version_id = 'JUNIT VD OTHER'; "
					+ "insert into version_vcy_function_locks values ('JUNIT VD OTHER', 'JUNIT VD CLASS', 'JUNIT VD YEAR', 5)");
			c.close();
			VersionClassYearDelete vcyDelete = new VersionClassYearDelete(new VersionClassYear(new Version("JUNIT VD OTHER"),
					new ClassOutline("JUNIT VD CLASS"), new Year("JUNIT VD YEAR")));
			new DeleteVersionDataResponder().processRequest(new DeleteVersionDataRequest(vcyDelete), application, connection, Locale.US, session);
			assertEquals(1, count("journals", "JUNIT VD OTHER"));
		} finally {
			model(false);
			connection.close();
		}
	}

	/** The rows of the table that belong to the version. */
	private static int count(String table, String versionId) throws Exception {
		Connection c = DriverManager.getConnection(URL, "postgres", "");
		try {
			ResultSet rs = c.createStatement().executeQuery("select count(*) from " + table + " where "
					+ (table.equals("cells") || table.equals("journals") ? "version" : "version_id") + " = '" + versionId + "'");
			rs.next();
			return rs.getInt(1);
		} finally {
			c.close();
		}
	}

	/** A journal line on the key of D1 and the account, with its amount in the primary column. */
	private static JournalLine line(Journal journal, ClassOutline co, ElementItem d1, String account, double amount) {
		JournalLine line = new JournalLine(journal, journal.getLines().size());
		assertTrue(line.getCellKey().addKeySegmentItem(d1.cloneStripped(), co));
		assertTrue(line.getCellKey().addKeySegmentItem(new ElementItem(new Element("JUNIT VD ACCT"), account, ""), co));
		line.getCellKey().updateKeyIdFromItems();
		line.getMainCell().getCell().setPhysicalColNo(journal.getPrimaryClassColumn().getPhysicalColNo());
		line.setAmount(amount);
		line.setLineDescription("move " + account);
		return line;
	}

	/** Writes the model's rows, or removes them (and any left by an earlier run). */
	private static void model(boolean write) throws Exception {
		Connection c = DriverManager.getConnection(URL, "postgres", "");
		try {
			Statement s = c.createStatement();
			for (String table : TABLES)
				s.execute("delete from " + table + " where " + (table.equals("years") ? "year" : table.startsWith("element")
						? "element_id" : table.equals("versions") ? "version_id" : table.startsWith("security") ? "object_id" : table.equals("cells") || table.equals("journals") ? "class" : "class_id") + " like 'JUNIT VD %'");
			if (write)
				for (String sql : MODEL)
					s.execute(sql);
		} finally {
			c.close();
		}
	}
}
