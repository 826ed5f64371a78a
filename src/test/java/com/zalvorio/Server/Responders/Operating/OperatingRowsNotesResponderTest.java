package com.zalvorio.Server.Responders.Operating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewData;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewSelection;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItemNote;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Operating.Views.Cell;
import com.zalvorio.ClientServer.Data.Operating.Views.CellData;
import com.zalvorio.ClientServer.Data.Operating.Views.CellItem;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Data.Operating.Views.CellTransaction;
import com.zalvorio.ClientServer.Data.Operating.Views.ViewDataCell;
import com.zalvorio.ClientServer.Data.Operating.Views.ViewDataRow;
import com.zalvorio.ClientServer.Data.Operating.Views.ViewTransaction;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.RequestResponse.Operating.GetCellTransactionsRequest;
import com.zalvorio.ClientServer.RequestResponse.Operating.GetCellTransactionsResponse;
import com.zalvorio.ClientServer.RequestResponse.Operating.GetViewNewRowsRequest;
import com.zalvorio.ClientServer.RequestResponse.Operating.GetViewNewRowsResponse;
import com.zalvorio.ClientServer.RequestResponse.Operating.GetViewSelectionDataRequest;
import com.zalvorio.ClientServer.RequestResponse.Operating.GetViewSelectionDataResponse;
import com.zalvorio.ClientServer.RequestResponse.Operating.UpdateNoteRequest;
import com.zalvorio.ClientServer.RequestResponse.Operating.UpdateNoteResponse;
import com.zalvorio.ClientServer.RequestResponse.Operating.UpdateViewTransactionsRequest;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBConnectionTest;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Operating module's next steps on an open view, through its responders as the client sends
 * the requests (OperatingTransactions): a row is added for a new key (GetViewNewRowsRequest, as
 * ViewRowManager builds it), an amount is saved on it with the key's insert
 * (UpdateViewTransactionsRequest), a note is written on the key (UpdateNoteRequest, as
 * OperatingDataModel.updateKeyNote and saveNotes send it), and the view opened again shows the row
 * and the note, and the cell's history lists the change (GetCellTransactionsRequest). The model
 * is that of OperatingResponderTest under its own names: department D1 holds account 200 (7);
 * account 100 is the new row. A row item's note (element_item_notes, for all versions and years)
 * comes with the view's data.
 */
public class OperatingRowsNotesResponderTest {

	private static final String URL = System.getProperty("fmw.db.url", "jdbc:postgresql://127.0.0.1:5432/fmw");

	private static final String[] MODEL = {
		"insert into years (year, is_enabled) values ('JUNIT RN YEAR', 'Y')",
		"insert into elements (element_id, max_length) values ('JUNIT RN DEPT', 10), ('JUNIT RN ACCT', 10)",
		"insert into element_items (element_id, element_item, element_item_description) values ('JUNIT RN DEPT', 'D1', 'Sales'), ('JUNIT RN ACCT', '100', 'Travel'), ('JUNIT RN ACCT', '200', 'Rent')",
		"insert into versions (version_id) values ('JUNIT RN VERSION')",
		"insert into classes (class_id, allow_update_header) values ('JUNIT RN CLASS', 'Y')",
		"insert into class_keys (class_id, element_id, physical_seq_no, display_seq_no) values ('JUNIT RN CLASS', 'JUNIT RN DEPT', 0, 0), ('JUNIT RN CLASS', 'JUNIT RN ACCT', 1, 1)",
		"insert into class_columns (class_id, column_id, physical_col_no, display_col_no, col_type, allow_update_header) values ('JUNIT RN CLASS', 'AMOUNT', 0, 0, 0, 'Y')",
		"insert into class_version_rels values ('JUNIT RN CLASS', 'JUNIT RN VERSION')",
		"insert into version_class_years (version_id, class_id, year, allow_balances_update) values ('JUNIT RN VERSION', 'JUNIT RN CLASS', 'JUNIT RN YEAR', 'Y')",
		"insert into views (class_id, view_id) values ('JUNIT RN CLASS', 'JUNIT RN VIEW')",
		"insert into view_version_rels values ('JUNIT RN CLASS', 'JUNIT RN VIEW', 'JUNIT RN VERSION')",
		"insert into view_controls (class_id, view_id, allow_balance_edits) values ('JUNIT RN CLASS', 'JUNIT RN VIEW', 'Y')",
		"insert into view_columns (class_id, view_id, seq_no, column_id, column_type, physical_col_no, rollup_column_amts, updateable_balance) values ('JUNIT RN CLASS', 'JUNIT RN VIEW', 0, 'AMOUNT', 0, 0, 'Y', 'Y')",
		"insert into view_levels (class_id, view_id, seq_no, element_id, summary_type) values ('JUNIT RN CLASS', 'JUNIT RN VIEW', 0, 'JUNIT RN ACCT', 3)",
		"insert into view_selections (class_id, view_id, selection_type, element_id) values ('JUNIT RN CLASS', 'JUNIT RN VIEW', 0, 'JUNIT RN DEPT')",
		"insert into security_user_objects select 'ADMIN', t, o, 7, 7, 7, 7, 7, 7, 7, 7, 7, 0 from (values ('Class', 'JUNIT RN CLASS'), ('Version', 'JUNIT RN VERSION'), ('Element', 'JUNIT RN DEPT'), ('Element', 'JUNIT RN ACCT')) v(t, o)",
		"insert into cell_keys (version_id, class_id, year, key_id, description) values ('JUNIT RN VERSION', 'JUNIT RN CLASS', 'JUNIT RN YEAR', 'D1-200', '')",
		"insert into cell_key_elements values ('JUNIT RN VERSION', 'JUNIT RN CLASS', 'JUNIT RN YEAR', 'D1-200', 'JUNIT RN DEPT', 'D1'), ('JUNIT RN VERSION', 'JUNIT RN CLASS', 'JUNIT RN YEAR', 'D1-200', 'JUNIT RN ACCT', '200')",
		"insert into cells (version, class, year, key_id, level_no, item_no, column_no, amount) values ('JUNIT RN VERSION', 'JUNIT RN CLASS', 'JUNIT RN YEAR', 'D1-200', 0, 0, 1, 7)",
		"insert into element_item_notes (element_id, element_item, version_id, year, note) values ('JUNIT RN ACCT', '200', '<-->', '<-->', 'JUNIT rent'), ('JUNIT RN ACCT', '100', '<-->', '<-->', 'JUNIT travel')",
	};

	private static final String[] TABLES = { "cell_key_notes", "cell_history", "cells", "cell_key_elements", "cell_keys", "security_user_objects",
		"view_selections", "view_levels", "view_columns", "view_controls", "view_version_rels", "views", "version_class_years",
		"class_version_rels", "class_columns", "class_keys", "classes", "versions", "element_item_notes", "element_items", "elements", "years" };

	@BeforeClass
	public static void startServer() throws Exception {
		DBConnectionTest.startServer();
		DBConnectionTest.cleanUp();
	}

	@Test
	public void aRowAddedWithAnAmountAndANoteIsThereWithItsHistory() throws Exception {
		Application application = Application.getInstance();
		DBConnection connection = application.createConnection();
		connection.setAutoCommit(true);
		User admin = application.getUserNoPassword(new User("ADMIN", ""));
		Session session = new Session(1, admin);
		try {
			model(true);
			View view = new View(new ClassOutline("JUNIT RN CLASS"), "JUNIT RN VIEW");
			application.getCoreDataSource().getViewDetails(application, connection, admin, view, false);
			ElementItem d1 = new ElementItem(new Element("JUNIT RN DEPT"), "D1", "Sales");
			ViewData data = open(application, connection, session, view, d1);
			assertEquals(7, amount(total(data)), 0);

			// The new row of account 100 under D1, as ViewRowManager.createDataFromDialog builds it
			// from the class the client holds (its keys).
			ClassOutline co = application.getCoreDataSource().getClass(application, connection, admin, new ClassOutline("JUNIT RN CLASS")).cloneStripped();
			Version version = new Version("JUNIT RN VERSION");
			Year year = new Year("JUNIT RN YEAR");
			CellData cellData = new CellData(version, co, year);
			CellKey newKey = new CellKey(version, co, year, "");
			for (ElementItem item : new ElementItem[] { new ElementItem(new Element("JUNIT RN ACCT"), "100", "Travel"), d1.cloneStripped() }) {
				assertTrue(newKey.addKeySegmentItem(item, co));
				cellData.addElementItem(item);
			}
			newKey.updateKeyIdFromItems();
			assertEquals("D1-100", newKey.getKeyId());
			cellData.addCellKey(newKey);
			View sourceView = new View(co.cloneStripped(), view.getViewId());
			Response response = new GetViewNewRowsResponder().processRequest(
					new GetViewNewRowsRequest(cellData, sourceView, new ArrayList<CellKey>()), application, connection, Locale.US, session);
			assertTrue(response.toString(), response instanceof GetViewNewRowsResponse);
			ViewData rows = ((GetViewNewRowsResponse)response).getViewData();
			assertEquals(rows.getMessages().toString(), 1, rows.getCellData().getKeyCount());
			rows.explodeRows();

			// The key's insert (OperatingDataModel.createBalanceRows), then the amount typed into it.
			Vector<ViewTransaction> txns = new Vector<ViewTransaction>();
			CellKey added = rows.getCellData().getCellKeysList().iterator().next();
			txns.add(ViewTransaction.createKeyInsertTransaction(sourceView, added, "JUNIT", "row"));
			txns.add(edit(sourceView, row(rows, "100"), 5));
			response = new UpdateViewTransactionsResponder().processRequest(
					new UpdateViewTransactionsRequest(txns), application, connection, Locale.US, session);
			assertNotNull(response);

			// The key's note (OperatingDataModel.updateKeyNote, sent stripped by saveNotes), written
			// and then written again: the second replaces the first.
			CellKey note = new CellKey(version, co, year, "D1-100");
			for (String text : new String[] { "JUNIT draft", "JUNIT travel budget" }) {
				note.setNote(text);
				response = new UpdateNoteResponder().processRequest(new UpdateNoteRequest(note.cloneStripped()), application, connection, Locale.US, session);
				assertTrue(response.toString(), response instanceof UpdateNoteResponse);
			}

			// Opened again: the new row, its amount in the total, and its note.
			data = open(application, connection, session, view, d1);
			assertEquals(5, amount(row(data, "100")), 0);
			assertEquals(12, amount(total(data)), 0);
			String read = null;
			for (CellKey key : data.getComboNotes().values())
				if (key.getKeyId().equals("D1-100"))
					read = key.getNote();
			assertEquals("JUNIT travel budget", read);

			// The cell's history (HistoryManager): the one change, from 0 to 5, by ADMIN.
			Cell cell = row(data, "100").getViewCell(0).getDataCell();
			response = new GetCellTransactionsResponder().processRequest(new GetCellTransactionsRequest(cell), application, connection, Locale.US, session);
			assertTrue(response.toString(), response instanceof GetCellTransactionsResponse);
			Vector<CellTransaction> history = ((GetCellTransactionsResponse)response).getTransactions();
			assertEquals(1, history.size());
			assertEquals(0, history.get(0).getCellAmountBefore(), 0);
			assertEquals(5, history.get(0).getCell().getAmount(), 0);
			assertEquals("ADMIN", history.get(0).getUser().getUserName());
			assertEquals("JUNIT", history.get(0).getUpdateSource());
		} finally {
			model(false);
			connection.close();
		}
	}

	@Test
	public void aRowItemsNoteComesWithTheViewsData() throws Exception {
		Application application = Application.getInstance();
		DBConnection connection = application.createConnection();
		connection.setAutoCommit(true);
		Session session = new Session(1, application.getUserNoPassword(new User("ADMIN", "")));
		try {
			model(true);
			ViewData data = open(application, connection, session, new View(new ClassOutline("JUNIT RN CLASS"), "JUNIT RN VIEW"),
					new ElementItem(new Element("JUNIT RN DEPT"), "D1", "Sales"));
			// The note of account 200, whose row D1 holds (as OperatingDataModel.getElementItemNotes
			// reads it); account 100 has no key under D1.
			ArrayList<ElementItemNote> notes = data.getItemNotes().get(new ElementItem(new Element("JUNIT RN ACCT"), "200"));
			assertNotNull(data.getItemNotes().toString(), notes);
			assertEquals(1, notes.size());
			assertEquals("JUNIT rent", notes.get(0).getNote());
			assertNull(data.getItemNotes().get(new ElementItem(new Element("JUNIT RN ACCT"), "100")));
		} finally {
			model(false);
			connection.close();
		}
	}

	/** GetViewSelectionDataRequest as OperatingTransactions.getViewSelectionData builds it. */
	private static ViewData open(Application application, DBConnection connection, Session session, View view,
			ElementItem item) throws Exception {
		View rview = new View(new ClassOutline("JUNIT RN CLASS"), view.getViewId());
		ViewSelection selection = rview.getViewDefinition().getViewSelection();
		selection.setSelectedElementItem(item);
		selection.setSelectedYear(new Year("JUNIT RN YEAR"));
		selection.setSelectedVersion(new Version("JUNIT RN VERSION"));
		Response response = new GetViewSelectionDataResponder().processRequest(
				new GetViewSelectionDataRequest(selection), application, connection, Locale.US, session);
		assertTrue(response.toString(), response instanceof GetViewSelectionDataResponse);
		ViewData data = ((GetViewSelectionDataResponse)response).getViewData();
		data.explodeRows();
		return data;
	}

	/** The edit of a row's amount as ViewBalanceTableModel makes it. */
	private static ViewTransaction edit(View view, ViewDataRow row, double amount) {
		ViewDataCell cell = row.getViewCell(0);
		if (cell == null) {
			cell = new ViewDataCell(row, 0);
			cell.getDataCell(0);
			row.addViewCell(cell, true);
		}
		Cell prior = cell.getDataCell().clone(cell.getDataCell().getCellItem().clone(cell.getDataCell().getCellItem().getCellKey()));
		assertTrue(cell.setValue(amount, 0));
		Cell current = cell.getDataCell().clone(prior.getCellItem());
		return ViewTransaction.createKeyCellChangeTransaction(view, prior, current, "JUNIT", "edit");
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
						? "element_id" : table.equals("versions") ? "version_id" : table.startsWith("security") ? "object_id" : table.equals("cells") || table.equals("journals") ? "class" : "class_id") + " like 'JUNIT RN %'");
			if (write)
				for (String sql : MODEL)
					s.execute(sql);
		} finally {
			c.close();
		}
	}
}
