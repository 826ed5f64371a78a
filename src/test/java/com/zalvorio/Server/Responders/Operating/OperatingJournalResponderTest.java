package com.zalvorio.Server.Responders.Operating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewData;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewSelection;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Operating.Journals.Journal;
import com.zalvorio.ClientServer.Data.Operating.Journals.JournalLine;
import com.zalvorio.ClientServer.Data.Operating.Journals.JournalsSet;
import com.zalvorio.ClientServer.Data.Operating.Views.CellItem;
import com.zalvorio.ClientServer.Data.Operating.Views.ViewDataRow;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.RequestResponse.Operating.CreateJournalRequest;
import com.zalvorio.ClientServer.RequestResponse.Operating.CreateJournalResponse;
import com.zalvorio.ClientServer.RequestResponse.Operating.GetJournalLinesRequest;
import com.zalvorio.ClientServer.RequestResponse.Operating.GetJournalLinesResponse;
import com.zalvorio.ClientServer.RequestResponse.Operating.GetJournalsRequest;
import com.zalvorio.ClientServer.RequestResponse.Operating.GetJournalsResponse;
import com.zalvorio.ClientServer.RequestResponse.Operating.GetViewSelectionDataRequest;
import com.zalvorio.ClientServer.RequestResponse.Operating.GetViewSelectionDataResponse;
import com.zalvorio.ClientServer.RequestResponse.Operating.PostJournalRequest;
import com.zalvorio.ClientServer.RequestResponse.Operating.PostJournalResponse;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBConnectionTest;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Operating module's journal on an open view, through its responders as OperatingTransactions
 * sends the requests: a journal moving 5 from account 200 (holding 7) to account 100 of
 * department D1 is created (CreateJournalRequest), read back with its lines
 * (GetJournalLinesRequest), posted (PostJournalRequest) and listed (GetJournalsRequest); the view
 * opened again shows 5 and 2, the total still 7. The model is written as in
 * OperatingResponderTest, under its own names ('JUNIT JE ...'; class keys in 0-based physical
 * order, as CellKey.isKeyValid checks them when the journal's lines are validated).
 */
public class OperatingJournalResponderTest {

	private static final String URL = System.getProperty("fmw.db.url", "jdbc:postgresql://127.0.0.1:5432/fmw");

	private static final String[] MODEL = {
		"insert into years (year, is_enabled) values ('JUNIT JE YEAR', 'Y')",
		"insert into elements (element_id, max_length) values ('JUNIT JE DEPT', 10), ('JUNIT JE ACCT', 10)",
		"insert into element_items (element_id, element_item, element_item_description) values ('JUNIT JE DEPT', 'D1', 'Sales'), ('JUNIT JE ACCT', '100', 'Travel'), ('JUNIT JE ACCT', '200', 'Rent')",
		"insert into versions (version_id) values ('JUNIT JE VERSION')",
		"insert into classes (class_id, allow_update_header) values ('JUNIT JE CLASS', 'Y')",
		"insert into class_keys (class_id, element_id, physical_seq_no, display_seq_no) values ('JUNIT JE CLASS', 'JUNIT JE DEPT', 0, 0), ('JUNIT JE CLASS', 'JUNIT JE ACCT', 1, 1)",
		"insert into class_columns (class_id, column_id, physical_col_no, display_col_no, col_type, allow_update_header) values ('JUNIT JE CLASS', 'AMOUNT', 0, 0, 0, 'Y')",
		"insert into class_version_rels values ('JUNIT JE CLASS', 'JUNIT JE VERSION')",
		"insert into version_class_years (version_id, class_id, year, allow_balances_update) values ('JUNIT JE VERSION', 'JUNIT JE CLASS', 'JUNIT JE YEAR', 'Y')",
		"insert into views (class_id, view_id) values ('JUNIT JE CLASS', 'JUNIT JE VIEW')",
		"insert into view_version_rels values ('JUNIT JE CLASS', 'JUNIT JE VIEW', 'JUNIT JE VERSION')",
		"insert into view_controls (class_id, view_id, allow_balance_edits) values ('JUNIT JE CLASS', 'JUNIT JE VIEW', 'Y')",
		"insert into view_columns (class_id, view_id, seq_no, column_id, column_type, physical_col_no, rollup_column_amts, updateable_balance) values ('JUNIT JE CLASS', 'JUNIT JE VIEW', 0, 'AMOUNT', 0, 0, 'Y', 'Y')",
		"insert into view_levels (class_id, view_id, seq_no, element_id, summary_type) values ('JUNIT JE CLASS', 'JUNIT JE VIEW', 0, 'JUNIT JE ACCT', 3)",
		"insert into view_selections (class_id, view_id, selection_type, element_id) values ('JUNIT JE CLASS', 'JUNIT JE VIEW', 0, 'JUNIT JE DEPT')",
		"insert into security_user_objects select 'ADMIN', t, o, 7, 7, 7, 7, 7, 7, 7, 7, 7, 0 from (values ('Class', 'JUNIT JE CLASS'), ('Version', 'JUNIT JE VERSION'), ('Element', 'JUNIT JE DEPT'), ('Element', 'JUNIT JE ACCT')) v(t, o)",
		"insert into cell_keys (version_id, class_id, year, key_id, description) values ('JUNIT JE VERSION', 'JUNIT JE CLASS', 'JUNIT JE YEAR', 'D1-100', ''), ('JUNIT JE VERSION', 'JUNIT JE CLASS', 'JUNIT JE YEAR', 'D1-200', '')",
		"insert into cell_key_elements values ('JUNIT JE VERSION', 'JUNIT JE CLASS', 'JUNIT JE YEAR', 'D1-100', 'JUNIT JE DEPT', 'D1'), ('JUNIT JE VERSION', 'JUNIT JE CLASS', 'JUNIT JE YEAR', 'D1-100', 'JUNIT JE ACCT', '100'), ('JUNIT JE VERSION', 'JUNIT JE CLASS', 'JUNIT JE YEAR', 'D1-200', 'JUNIT JE DEPT', 'D1'), ('JUNIT JE VERSION', 'JUNIT JE CLASS', 'JUNIT JE YEAR', 'D1-200', 'JUNIT JE ACCT', '200')",
		"insert into cells (version, class, year, key_id, level_no, item_no, column_no, amount) values ('JUNIT JE VERSION', 'JUNIT JE CLASS', 'JUNIT JE YEAR', 'D1-200', 0, 0, 1, 7)",
	};

	private static final String[] TABLES = { "journal_line_cells", "journal_line_elements", "journal_lines", "journals",
		"cell_history", "cells", "cell_key_elements", "cell_keys", "security_user_objects", "view_selections",
		"view_levels", "view_columns", "view_controls", "view_version_rels", "views", "version_class_years",
		"class_version_rels", "class_columns", "class_keys", "classes", "versions", "element_items", "elements", "years" };

	@BeforeClass
	public static void startServer() throws Exception {
		DBConnectionTest.startServer();
		DBConnectionTest.cleanUp();
	}

	@Test
	public void aPostedJournalMovesTheAmountBetweenTheCells() throws Exception {
		Application application = Application.getInstance();
		DBConnection connection = application.createConnection();
		connection.setAutoCommit(true);
		User admin = application.getUserNoPassword(new User("ADMIN", ""));
		Session session = new Session(1, admin);
		try {
			model(true);
			View view = new View(new ClassOutline("JUNIT JE CLASS"), "JUNIT JE VIEW");
			application.getCoreDataSource().getViewDetails(application, connection, admin, view, false);
			ElementItem d1 = new ElementItem(new Element("JUNIT JE DEPT"), "D1", "Sales");
			ViewData data = open(application, connection, session, view, d1);
			assertEquals(0, amount(row(data, "100")), 0);
			assertEquals(7, amount(row(data, "200")), 0);

			// The journal as the client holds it: the class it has loaded, the primary (amount)
			// column, one line per key (account 100 +5, account 200 -5).
			ClassOutline co = application.getCoreDataSource().getClass(application, connection, admin, new ClassOutline("JUNIT JE CLASS")).cloneStripped();
			Version version = new Version("JUNIT JE VERSION");
			Year year = new Year("JUNIT JE YEAR");
			Journal journal = new Journal(version, co, year, "je1");
			journal.setDescription("Travel from rent");
			journal.setPrimaryClassColumn((ClassColumn)co.getClassColumns().firstElement());
			journal.setOriginator(admin);
			journal.setLastUpdatedBy(admin);
			journal.getLines().add(line(journal, co, d1, "100", 5));
			journal.getLines().add(line(journal, co, d1, "200", -5));
			Response response = new CreateJournalResponder().processRequest(
					new CreateJournalRequest(journal, false), application, connection, Locale.US, session);
			assertTrue(response.toString(), response instanceof CreateJournalResponse);
			assertTrue(journal.getMessage(), ((CreateJournalResponse)response).isSuccessful());

			// Read back with its lines (the ID in another case is the same journal).
			response = new GetJournalLinesResponder().processRequest(new GetJournalLinesRequest(
					new Journal(version, co, year, "JE1")), application, connection, Locale.US, session);
			Journal read = ((GetJournalLinesResponse)response).getJournal();
			assertEquals("Travel from rent", read.getDescription());
			assertEquals(2, read.getLines().size());
			assertEquals("D1-100", read.getLines().get(0).getCellKey().getKeyId());
			assertEquals(5, read.getLines().get(0).getAmount(), 0);
			assertEquals("D1-200", read.getLines().get(1).getCellKey().getKeyId());
			assertEquals(-5, read.getLines().get(1).getAmount(), 0);
			assertEquals(read.getLines().get(1).getStatusMessage(), 2, read.getLines().get(1).getStatus());

			// With the open view's locks released, a key locked by another session stops the post,
			// which then leaves none of its own locks behind; the view is opened again for the post.
			Session other = new Session(2, admin);
			application.getLockManager().releaseLocks(session);
			application.getLockManager().createObjectLock(read.getLines().get(1).getCellKey().cloneStripped(), other, false);
			response = new PostJournalResponder().processRequest(new PostJournalRequest(
					new Journal(version, co, year, "je1")), application, connection, Locale.US, session);
			assertFalse(((PostJournalResponse)response).isPosted());
			assertTrue(application.getLockManager().createObjectLock(read.getLines().get(0).getCellKey().cloneStripped(), other, false));
			application.getLockManager().releaseLocks(other);
			open(application, connection, session, view, d1);

			response = new PostJournalResponder().processRequest(new PostJournalRequest(
					new Journal(version, co, year, "je1")), application, connection, Locale.US, session);
			assertTrue(response.toString() + " " + ((PostJournalResponse)response).getMessages(), ((PostJournalResponse)response).isPosted());

			// Both cells and the level's total, as the view shows them now.
			data = open(application, connection, session, view, d1);
			assertEquals(5, amount(row(data, "100")), 0);
			assertEquals(2, amount(row(data, "200")), 0);
			assertEquals(7, amount(total(data)), 0);

			// The journals list of the class for the version and year: the one journal, posted.
			response = new GetJournalsResponder().processRequest(new GetJournalsRequest(version, co, year, false),
					application, connection, Locale.US, session);
			JournalsSet set = ((GetJournalsResponse)response).getJournalsSet();
			assertEquals(1, set.getJournals().size());
			assertEquals("je1", set.getJournals().get(0).getJournalId());
			assertTrue(set.getJournals().get(0).isPosted());
			assertEquals("ADMIN", set.getJournals().get(0).getPostedBy().getUserName());
		} finally {
			model(false);
			connection.close();
		}
	}

	/** A journal line on the key of D1 and the account, with its amount in the primary column. */
	private static JournalLine line(Journal journal, ClassOutline co, ElementItem d1, String account, double amount) {
		JournalLine line = new JournalLine(journal, journal.getLines().size());
		assertTrue(line.getCellKey().addKeySegmentItem(d1.cloneStripped(), co));
		assertTrue(line.getCellKey().addKeySegmentItem(new ElementItem(new Element("JUNIT JE ACCT"), account, ""), co));
		line.getCellKey().updateKeyIdFromItems();
		line.getMainCell().getCell().setPhysicalColNo(journal.getPrimaryClassColumn().getPhysicalColNo());
		line.setAmount(amount);
		line.setLineDescription("move " + account);
		return line;
	}

	/** GetViewSelectionDataRequest as OperatingTransactions.getViewSelectionData builds it. */
	private static ViewData open(Application application, DBConnection connection, Session session, View view,
			ElementItem item) throws Exception {
		View rview = new View(new ClassOutline("JUNIT JE CLASS"), view.getViewId());
		ViewSelection selection = rview.getViewDefinition().getViewSelection();
		selection.setSelectedElementItem(item);
		selection.setSelectedYear(new Year("JUNIT JE YEAR"));
		selection.setSelectedVersion(new Version("JUNIT JE VERSION"));
		Response response = new GetViewSelectionDataResponder().processRequest(
				new GetViewSelectionDataRequest(selection), application, connection, Locale.US, session);
		assertTrue(response.toString(), response instanceof GetViewSelectionDataResponse);
		ViewData data = ((GetViewSelectionDataResponse)response).getViewData();
		data.explodeRows();
		return data;
	}

	/** The balance row of the key of department D1 and the account. */
	private static ViewDataRow row(ViewData data, String account) {
		for (ViewDataRow row : data.getRootRow().getAllChildRows()) {
			CellItem item = row.isCellItem() ? row.getCellItem() : null;
			if (row.getRowType() == 1 && item != null && item.getCellKey().getKeyId().equals("D1-" + account))
				return row;
		}
		throw new AssertionError("no row of key D1-" + account + " in " + data.getRootRow().getAllChildRows());
	}

	/** The total of the view's level for the selected department. */
	private static ViewDataRow total(ViewData data) {
		for (ViewDataRow row : data.getRootRow().getAllChildRows())
			if (row.getRowType() == 6 && row.getParentRow() == data.getRootRow())
				return row;
		throw new AssertionError("no total row in " + data.getRootRow().getAllChildRows());
	}

	private static double amount(ViewDataRow row) {
		return row.getValueAt(0);
	}

	/** Writes the model's rows, or removes them (and any left by an earlier run). */
	private static void model(boolean write) throws Exception {
		Connection c = DriverManager.getConnection(URL, "postgres", "");
		try {
			Statement s = c.createStatement();
			for (String table : TABLES)
				s.execute("delete from " + table + " where " + (table.equals("years") ? "year" : table.startsWith("element")
						? "element_id" : table.equals("versions") ? "version_id" : table.startsWith("security") ? "object_id" : table.equals("cells") || table.equals("journals") ? "class" : "class_id") + " like 'JUNIT JE %'");
			if (write)
				for (String sql : MODEL)
					s.execute(sql);
		} finally {
			c.close();
		}
	}
}
