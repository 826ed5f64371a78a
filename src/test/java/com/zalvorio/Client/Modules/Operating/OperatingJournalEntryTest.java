package com.zalvorio.Client.Modules.Operating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalvorio.Client.Modules.InProcessClient;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.Journal.JournalLinesTableModel;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Operating.Journals.Journal;
import com.zalvorio.ClientServer.Data.Operating.Journals.JournalLine;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnectionTest;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Operating's journal entry as JournalPanel drives it: OperatingDataModel's journal calls and the
 * panel's lines model, the client's requests handed to the server's responders in this JVM (as the
 * responder tests call them, behind the licence's check). A journal of two lines moving 5 from
 * account 210 to account 110 is created, its lines keyed and validated, saved by the module's save,
 * reopened, posted (the cells hold the amounts) and deleted. The model is written as in
 * OperatingJournalResponderTest, under its own names ('JUNIT JP ...', keys 'JP1-...').
 */
public class OperatingJournalEntryTest {

	private static final String URL = System.getProperty("fmw.db.url", "jdbc:postgresql://127.0.0.1:5432/fmw");

	private static final String[] MODEL = {
		"insert into years (year, is_enabled) values ('JUNIT JP YEAR', 'Y')",
		"insert into elements (element_id, max_length) values ('JUNIT JP DEPT', 10), ('JUNIT JP ACCT', 10)",
		"insert into element_items (element_id, element_item, element_item_description) values ('JUNIT JP DEPT', 'JP1', 'Sales'), ('JUNIT JP ACCT', '110', 'Travel'), ('JUNIT JP ACCT', '210', 'Rent')",
		"insert into versions (version_id) values ('JUNIT JP VERSION')",
		"insert into classes (class_id, allow_update_header) values ('JUNIT JP CLASS', 'Y')",
		"insert into class_keys (class_id, element_id, physical_seq_no, display_seq_no) values ('JUNIT JP CLASS', 'JUNIT JP DEPT', 0, 0), ('JUNIT JP CLASS', 'JUNIT JP ACCT', 1, 1)",
		"insert into class_columns (class_id, column_id, physical_col_no, display_col_no, col_type, allow_update_header, allow_je) values ('JUNIT JP CLASS', 'AMOUNT', 0, 0, 0, 'Y', 'Y')",
		"insert into class_version_rels values ('JUNIT JP CLASS', 'JUNIT JP VERSION')",
		"insert into version_class_years (version_id, class_id, year, allow_balances_update, allow_je_update) values ('JUNIT JP VERSION', 'JUNIT JP CLASS', 'JUNIT JP YEAR', 'Y', 'Y')",
		"insert into security_user_objects select 'ADMIN', t, o, 7, 7, 7, 7, 7, 7, 7, 7, 7, 0 from (values ('Class', 'JUNIT JP CLASS'), ('Version', 'JUNIT JP VERSION'), ('Element', 'JUNIT JP DEPT'), ('Element', 'JUNIT JP ACCT')) v(t, o)",
		"insert into cell_keys (version_id, class_id, year, key_id, description) values ('JUNIT JP VERSION', 'JUNIT JP CLASS', 'JUNIT JP YEAR', 'JP1-110', ''), ('JUNIT JP VERSION', 'JUNIT JP CLASS', 'JUNIT JP YEAR', 'JP1-210', '')",
		"insert into cell_key_elements values ('JUNIT JP VERSION', 'JUNIT JP CLASS', 'JUNIT JP YEAR', 'JP1-110', 'JUNIT JP DEPT', 'JP1'), ('JUNIT JP VERSION', 'JUNIT JP CLASS', 'JUNIT JP YEAR', 'JP1-110', 'JUNIT JP ACCT', '110'), ('JUNIT JP VERSION', 'JUNIT JP CLASS', 'JUNIT JP YEAR', 'JP1-210', 'JUNIT JP DEPT', 'JP1'), ('JUNIT JP VERSION', 'JUNIT JP CLASS', 'JUNIT JP YEAR', 'JP1-210', 'JUNIT JP ACCT', '210')",
	};

	/** The journal and cell rows go by their journal and key names; the others by the model's names. */
	private static final String[] CLEAN = { "delete from journal_line_cells where journal_key = 'JUNIT JP1'",
		"delete from journal_line_elements where journal_key = 'JUNIT JP1'", "delete from journal_lines where journal_key = 'JUNIT JP1'",
		"delete from journals where journal_key = 'JUNIT JP1'", "delete from cell_history where key_id like 'JP1-%'",
		"delete from cells where key_id like 'JP1-%'" };

	private static final String[] TABLES = { "cell_key_elements", "cell_keys", "security_user_objects", "version_class_years",
		"class_version_rels", "class_columns", "class_keys", "classes", "versions", "element_items", "elements", "years" };

	private static Application server;
	private static Session session;

	@BeforeClass
	public static void startServer() throws Exception {
		DBConnectionTest.startServer();
		DBConnectionTest.cleanUp();
		server = Application.getInstance();
		session = new Session(1, server.getUserNoPassword(new User("ADMIN", "")));
	}

	@Test
	public void aJournalOfTwoLinesIsCreatedSavedReopenedPostedAndDeleted() throws Exception {
		try {
			model(true);
			com.zalvorio.Client.Application app = InProcessClient.client(server, session);
			OperatingDataModel dm = new OperatingDataModel(app);
			dm.loadVersions();
			Version version = dm.getVersionSet().getVersions().get(dm.getVersionSet().getVersions().indexOf(new Version("JUNIT JP VERSION")));
			ClassOutline co = dm.getClassesforJournal(version).firstElement();
			Year year = new Year("JUNIT JP YEAR");
			dm.loadJournals(version, co, year, false);

			// New, as the panel's button makes it: id checked, the class's journal column, created.
			Journal journal = new Journal(version, co, year, "JUNIT JP1");
			journal.setOriginator(session.getUser());
			journal.setPrimaryClassColumn((ClassColumn)co.getColumnsforJournals().firstElement());
			assertTrue(dm.isJournalsAllowed(version, co, year, new StringBuffer()));
			assertTrue(dm.isJournalIdValid(version, co, year, journal, new StringBuffer()));
			assertTrue(journal.getMessage(), dm.createJournal(journal, false));
			StringBuffer messages = new StringBuffer();
			assertTrue(messages.toString(), dm.isJournalEditable(journal, messages));

			// Two lines typed into the lines table: department, account, description, amount.
			JournalLinesTableModel lines = new JournalLinesTableModel(app, dm, journal, true);
			type(lines, 0, "JP1", "110", "travel", "5");
			type(lines, 1, "JP1", "210", "rent", "-5");
			assertEquals("JP1-210", journal.getLines().get(1).getCellKey().getKeyId());
			assertEquals(journal.getLines().get(1).getStatusMessage(), JournalLine.STATUS_VALID, journal.getLines().get(1).getStatus());
			assertTrue(dm.isJournalsDirty());
			assertTrue(dm.save());
			assertFalse(dm.isJournalsDirty());

			// Reopened: the list read again, the journal's lines from the server.
			dm.loadJournals(version, co, year, false);
			Journal read = dm.getJournalsSet(version).getJournals().firstElement();
			dm.getJournalLines(read);
			assertEquals(2, read.getLines().size());
			assertEquals("rent", read.getLines().get(1).getLineDescription());
			assertEquals(-5, read.getLines().get(1).getAmount(), 0);

			messages = new StringBuffer();
			assertTrue(messages.toString(), dm.postJournal(read, messages));
			assertEquals(5, cell("JP1-110"), 0);
			assertEquals(-5, cell("JP1-210"), 0);
			dm.getJournalLines(read);
			assertTrue(read.isPosted());
			assertFalse(dm.isJournalEditable(read, new StringBuffer()));

			dm.deleteJournal(read);
			dm.loadJournals(version, co, year, false);
			assertEquals(0, dm.getJournalsSet(version).getJournals().size());
		} finally {
			model(false);
		}
	}

	private static void type(JournalLinesTableModel lines, int row, String... values) {
		for (int col = 0; col < values.length; col++)
			lines.setValueAt(values[col], row, col);
	}

	private static double cell(String key) throws Exception {
		Connection c = DriverManager.getConnection(URL, "postgres", "");
		try {
			ResultSet rs = c.createStatement().executeQuery("select amount from cells where level_no = 0 and key_id = '" + key + "'");
			rs.next();
			return rs.getDouble(1);
		} finally {
			c.close();
		}
	}

	/** Writes the model's rows, or removes them (and any left by an earlier run). */
	private static void model(boolean write) throws Exception {
		Connection c = DriverManager.getConnection(URL, "postgres", "");
		try {
			Statement s = c.createStatement();
			for (String sql : CLEAN)
				s.execute(sql);
			for (String table : TABLES)
				s.execute("delete from " + table + " where " + (table.equals("years") ? "year" : table.startsWith("element")
						? "element_id" : table.equals("versions") ? "version_id" : table.startsWith("security") ? "object_id" : "class_id") + " like 'JUNIT JP %'");
			if (write)
				for (String sql : MODEL)
					s.execute(sql);
		} finally {
			c.close();
		}
	}
}
