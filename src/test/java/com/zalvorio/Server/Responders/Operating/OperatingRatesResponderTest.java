package com.zalvorio.Server.Responders.Operating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewData;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewSelection;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Operating.Views.Cell;
import com.zalvorio.ClientServer.Data.Operating.Views.CellData;
import com.zalvorio.ClientServer.Data.Operating.Views.CellItem;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Data.Operating.Views.ViewDataRow;
import com.zalvorio.ClientServer.Data.Operating.Views.ViewTransaction;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Data.Operating.Views.CellTransaction;
import com.zalvorio.ClientServer.RequestResponse.Operating.GetCellDataRequest;
import com.zalvorio.ClientServer.RequestResponse.Operating.GetCellDataResponse;
import com.zalvorio.ClientServer.RequestResponse.Operating.GetCellTransactionsRequest;
import com.zalvorio.ClientServer.RequestResponse.Operating.GetCellTransactionsResponse;
import com.zalvorio.ClientServer.RequestResponse.Operating.GetViewCellsForKeysRequest;
import com.zalvorio.ClientServer.RequestResponse.Operating.GetViewCellsForKeysResponse;
import com.zalvorio.ClientServer.RequestResponse.Operating.GetViewNewRowsRequest;
import com.zalvorio.ClientServer.RequestResponse.Operating.GetViewNewRowsResponse;
import com.zalvorio.ClientServer.RequestResponse.Operating.GetViewSelectionDataRequest;
import com.zalvorio.ClientServer.RequestResponse.Operating.GetViewSelectionDataResponse;
import com.zalvorio.ClientServer.RequestResponse.Operating.UpdateCellTransactionsRequest;
import com.zalvorio.ClientServer.RequestResponse.Operating.UpdateViewTransactionsRequest;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBConnectionTest;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Operating module's rates, reads by key and deletes (db/operating_rates.sql), through the
 * responders as OperatingTransactions sends the requests. The model is written as plain rows as in
 * OperatingResponderTest: a class keyed by department and account with an amount column and a
 * view of department D1 that adds two lookup columns on a rate class keyed by account (one by the
 * account item, one by the best fitting key), ADMIN's levels on the classes, version and elements,
 * and keys D1-100 (5, with line item 1 of 2) and D1-200 (7); the rates are 1.5 for 100 and 2.5 for
 * 200. New rows of the class, once it has combo control, are kept only when they are valid
 * combinations. The server starts as in DBConnectionTest.
 */
public class OperatingRatesResponderTest {

	private static final String URL = System.getProperty("fmw.db.url", "jdbc:postgresql://127.0.0.1:5432/fmw");
	private static final String V = "'JUNIT RT VERSION', 'JUNIT RT CLASS', 'JUNIT RT YEAR'";
	private static final String R = "'JUNIT RT VERSION', 'JUNIT RT RATES', 'JUNIT RT YEAR'";

	private static final String[] MODEL = {
		"insert into years (year, is_enabled) values ('JUNIT RT YEAR', 'Y')",
		"insert into elements (element_id, max_length) values ('JUNIT RT DEPT', 10), ('JUNIT RT ACCT', 10)",
		"insert into element_items (element_id, element_item) values ('JUNIT RT DEPT', 'D1'), ('JUNIT RT ACCT', '100'), ('JUNIT RT ACCT', '200'), ('JUNIT RT ACCT', '300'), ('JUNIT RT ACCT', '400')",
		"insert into versions (version_id) values ('JUNIT RT VERSION')",
		"insert into classes (class_id, allow_update_header, allow_update_lines) values ('JUNIT RT CLASS', 'Y', 'Y'), ('JUNIT RT RATES', 'Y', 'Y')",
		"insert into class_keys (class_id, element_id, physical_seq_no, display_seq_no) values ('JUNIT RT CLASS', 'JUNIT RT DEPT', 0, 0), ('JUNIT RT CLASS', 'JUNIT RT ACCT', 1, 1), ('JUNIT RT RATES', 'JUNIT RT ACCT', 0, 0)",
		"insert into class_columns (class_id, column_id, physical_col_no, display_col_no, col_type, allow_update_header) values ('JUNIT RT CLASS', 'AMOUNT', 0, 0, 0, 'Y'), ('JUNIT RT RATES', 'RATE', 0, 0, 0, 'Y')",
		"insert into class_version_rels values ('JUNIT RT CLASS', 'JUNIT RT VERSION'), ('JUNIT RT RATES', 'JUNIT RT VERSION')",
		"insert into version_class_years (version_id, class_id, year, allow_balances_update, allow_lines_update) values (" + V + ", 'Y', 'Y'), (" + R + ", 'Y', 'Y')",
		"insert into views (class_id, view_id) values ('JUNIT RT CLASS', 'JUNIT RT VIEW')",
		"insert into view_version_rels values ('JUNIT RT CLASS', 'JUNIT RT VIEW', 'JUNIT RT VERSION')",
		"insert into view_controls (class_id, view_id, allow_balance_edits) values ('JUNIT RT CLASS', 'JUNIT RT VIEW', 'Y')",
		"insert into view_columns (class_id, view_id, seq_no, column_id, column_type, physical_col_no, lookup_type, lookup_same_version, lookup_class_id, lookup_same_year, lookup_element_id, lookup_physical_col_no) values "
			+ "('JUNIT RT CLASS', 'JUNIT RT VIEW', 0, 'AMOUNT', 0, 0, 0, 'N', '', 'N', '', -1), "
			+ "('JUNIT RT CLASS', 'JUNIT RT VIEW', 1, 'BY ITEM', 3, -1, 1, 'Y', 'JUNIT RT RATES', 'Y', 'JUNIT RT ACCT', 0), "
			+ "('JUNIT RT CLASS', 'JUNIT RT VIEW', 2, 'BY KEY', 3, -1, 2, 'Y', 'JUNIT RT RATES', 'Y', '', 0)",
		"insert into view_levels (class_id, view_id, seq_no, element_id, summary_type) values ('JUNIT RT CLASS', 'JUNIT RT VIEW', 0, 'JUNIT RT ACCT', 3)",
		"insert into view_selections (class_id, view_id, selection_type, element_id) values ('JUNIT RT CLASS', 'JUNIT RT VIEW', 0, 'JUNIT RT DEPT')",
		"insert into security_user_objects select 'ADMIN', t, o, 7, 7, 7, 7, 7, 7, 7, 7, 7, 0 from (values ('Class', 'JUNIT RT CLASS'), ('Class', 'JUNIT RT RATES'), ('Version', 'JUNIT RT VERSION'), ('Element', 'JUNIT RT DEPT'), ('Element', 'JUNIT RT ACCT')) v(t, o)",
		"insert into cell_keys (version_id, class_id, year, key_id, level_no, item_no, description) values (" + V + ", 'D1-100', 0, 0, ''), (" + V + ", 'D1-100', 1, 1, 'line'), (" + V + ", 'D1-200', 0, 0, ''), (" + R + ", '100', 0, 0, ''), (" + R + ", '200', 0, 0, '')",
		"insert into cell_key_elements values (" + V + ", 'D1-100', 'JUNIT RT DEPT', 'D1'), (" + V + ", 'D1-100', 'JUNIT RT ACCT', '100'), (" + V + ", 'D1-200', 'JUNIT RT DEPT', 'D1'), (" + V + ", 'D1-200', 'JUNIT RT ACCT', '200'), (" + R + ", '100', 'JUNIT RT ACCT', '100'), (" + R + ", '200', 'JUNIT RT ACCT', '200')",
		"insert into cells (version, class, year, key_id, level_no, item_no, column_no, amount) values (" + V + ", 'D1-100', 0, 0, 1, 5), (" + V + ", 'D1-100', 1, 1, 1, 2), (" + V + ", 'D1-200', 0, 0, 1, 7), (" + R + ", '100', 0, 0, 1, 1.5), (" + R + ", '200', 0, 0, 1, 2.5)",
	};

	private static final String[] TABLES = { "class_valid_combos", "cell_history", "cells", "cell_key_elements", "cell_keys", "security_user_objects", "view_selections",
		"view_levels", "view_columns", "view_controls", "view_version_rels", "views", "version_class_years",
		"class_version_rels", "class_columns", "class_keys", "classes", "versions", "element_items", "elements", "years" };

	@BeforeClass
	public static void startServer() throws Exception {
		DBConnectionTest.startServer();
		DBConnectionTest.cleanUp();
	}

	private interface Job { void run(Application application, DBConnection connection, Session session) throws Exception; }

	private static void withModel(Job job) throws Exception {
		Application application = Application.getInstance();
		DBConnection connection = application.createConnection();
		connection.setAutoCommit(true);
		Session session = new Session(1, application.getUserNoPassword(new User("ADMIN", "")));
		try {
			model(true);
			job.run(application, connection, session);
		} finally {
			application.getSessionManager().releaseCachedItems(session);
			application.getLockManager().releaseLocks(session);
			model(false);
			connection.close();
		}
	}

	@Test
	public void aViewsLookupColumnsShowTheRatesByItemAndByKey() throws Exception {
		withModel((application, connection, session) -> {
			ViewData data = open(application, connection, session);
			assertEquals(1.5, row(data, "D1-100").getValueAt(1), 0);
			assertEquals(2.5, row(data, "D1-200").getValueAt(1), 0);
			assertEquals(1.5, row(data, "D1-100").getValueAt(2), 0);
			assertEquals(2.5, row(data, "D1-200").getValueAt(2), 0);
		});
	}

	@Test
	public void theCellsOfHeldKeysAndAllKeysAreReadAgain() throws Exception {
		withModel((application, connection, session) -> {
			Vector<ElementItem> d1 = new Vector<ElementItem>();
			d1.add(new ElementItem(new Element("JUNIT RT DEPT"), "D1"));
			GetCellDataResponse held = (GetCellDataResponse)new GetCellDataResponder().processRequest(new GetCellDataRequest(
					new Version("JUNIT RT VERSION"), new ClassOutline("JUNIT RT CLASS"), new Year("JUNIT RT YEAR"), d1),
					application, connection, Locale.US, session);
			sql("update cells set amount = 9 where class = 'JUNIT RT CLASS' and key_id = 'D1-200'");
			Response again = new GetViewCellsForKeysResponder().processRequest(new GetViewCellsForKeysRequest(held.getCellData()),
					application, connection, Locale.US, session);
			CellData cells = ((GetViewCellsForKeysResponse)again).getCellData();
			assertEquals(9, balance(cells, "D1-200"), 0);
			assertEquals(5, balance(cells, "D1-100"), 0);

			// all the data of the version, class and year, as the report extract's pages of type 3 read it
			ClassOutline co = application.getCoreDataSource().getClass(application, connection, session.getUser(), new ClassOutline("JUNIT RT CLASS"));
			CellData all = application.getCoreDataSource().getCellData(application, connection, session, new Version("JUNIT RT VERSION"),
					co, new Year("JUNIT RT YEAR"), new Vector<ElementItem>(), true, true, false, true, false);
			List<String> keys = new ArrayList<String>();
			for (CellKey key : all.getCellKeysList())
				keys.add(key.getKeyId() + ":" + key.getSegmentItem(new Element("JUNIT RT ACCT")).getElementItem());
			assertEquals("[D1-100:100, D1-200:200]", new TreeSet<String>(keys).toString());
			assertEquals(9, balance(all, "D1-200"), 0);
		});
	}

	@Test
	public void aDeletedLineItemAndADeletedRowGoWithTheirCellsAndLeaveTheirHistory() throws Exception {
		withModel((application, connection, session) -> {
			ViewData data = open(application, connection, session);
			View view = new View(new ClassOutline("JUNIT RT CLASS"), "JUNIT RT VIEW");
			CellKey key100 = row(data, "D1-100").getCellItem().getCellKey();
			CellItem line = new CellItem(key100, 1, 1, 0);
			save(application, connection, session, ViewTransaction.createLineItemDeleteTransaction(view, line, "JUNIT", "line gone"));
			assertEquals("1", first("select count(*) from cell_keys where class_id = 'JUNIT RT CLASS' and key_id = 'D1-100'"));
			assertEquals("1", first("select count(*) from cells where class = 'JUNIT RT CLASS' and key_id = 'D1-100'"));
			assertEquals("2", first("select amount_before from cell_history where class_id = 'JUNIT RT CLASS' and key_id = 'D1-100' and level_no = 1 and col_no = 1"));

			CellKey key200 = row(data, "D1-200").getCellItem().getCellKey();
			save(application, connection, session, ViewTransaction.createKeyDeleteTransaction(view, key200, "JUNIT", "row gone"));
			for (String table : new String[] {"cells", "cell_keys", "cell_key_elements"})
				assertEquals(table, "0", first("select count(*) from " + table + " where " + (table.equals("cells") ? "class" : "class_id") + " = 'JUNIT RT CLASS' and key_id = 'D1-200'"));
			assertEquals("7", first("select amount_before from cell_history where class_id = 'JUNIT RT CLASS' and key_id = 'D1-200' and col_no = 1"));
			assertEquals("row gone", first("select string_agg(distinct update_description, ',') from cell_history where class_id = 'JUNIT RT CLASS' and key_id = 'D1-200'"));

			data = open(application, connection, session);
			assertEquals(5, row(data, "D1-100").getValueAt(0), 0);
			assertNull(find(data, "D1-200"));

			// the deleted line item's change, its description edited in the history panel
			Cell cell = new Cell(line, 0);
			GetCellTransactionsResponse history = (GetCellTransactionsResponse)new GetCellTransactionsResponder().processRequest(
					new GetCellTransactionsRequest(cell), application, connection, Locale.US, session);
			assertEquals(1, history.getTransactions().size());
			CellTransaction change = history.getTransactions().get(0);
			assertEquals("line gone", change.getUpdateDescription());
			change.setUpdateDescription("edited");
			Vector<CellTransaction> changes = new Vector<CellTransaction>();
			changes.add(change);
			new UpdateCellTransactionsResponder().processRequest(new UpdateCellTransactionsRequest(changes), application,
					connection, Locale.US, session);
			assertEquals("edited", first("select update_description from cell_history where class_id = 'JUNIT RT CLASS' and key_id = 'D1-100' and level_no = 1 and col_no = 1"));
			assertEquals("line gone", first("select update_description from cell_history where class_id = 'JUNIT RT CLASS' and key_id = 'D1-100' and level_no = 1 and col_no = 0"));
		});
	}

	@Test
	public void newRowsOfAComboControlledClassAreOnlyTheValidCombinations() throws Exception {
		withModel((application, connection, session) -> {
			sql("update classes set combo_control = 'Y' where class_id = 'JUNIT RT CLASS'");
			sql("insert into class_valid_combos values ('JUNIT RT CLASS', 'D1-300')");
			// the new rows as ViewRowManager.createDataFromDialog builds them from the class the client holds
			ClassOutline co = application.getCoreDataSource().getClass(application, connection, session.getUser(), new ClassOutline("JUNIT RT CLASS")).cloneStripped();
			CellData cellData = new CellData(new Version("JUNIT RT VERSION"), co, new Year("JUNIT RT YEAR"));
			for (String account : new String[] {"300", "400"}) {
				CellKey key = new CellKey(new Version("JUNIT RT VERSION"), co, new Year("JUNIT RT YEAR"), "");
				for (ElementItem item : new ElementItem[] {new ElementItem(new Element("JUNIT RT ACCT"), account), new ElementItem(new Element("JUNIT RT DEPT"), "D1")}) {
					assertTrue(key.addKeySegmentItem(item, co));
					cellData.addElementItem(item);
				}
				key.updateKeyIdFromItems();
				cellData.addCellKey(key);
			}
			Response response = new GetViewNewRowsResponder().processRequest(new GetViewNewRowsRequest(cellData,
					new View(co.cloneStripped(), "JUNIT RT VIEW"), new ArrayList<CellKey>()), application, connection, Locale.US, session);
			ViewData rows = ((GetViewNewRowsResponse)response).getViewData();
			assertEquals(rows.getMessages().toString(), 1, rows.getCellData().getKeyCount());
			assertEquals("D1-300", rows.getCellData().getCellKeysList().iterator().next().getKeyId());
			assertTrue(rows.getMessages().toString(), rows.getMessages().toString().contains("D1-400"));
		});
	}

	private static void save(Application application, DBConnection connection, Session session, ViewTransaction txn) throws Exception {
		Vector<ViewTransaction> txns = new Vector<ViewTransaction>();
		txns.add(txn);
		Response response = new UpdateViewTransactionsResponder().processRequest(new UpdateViewTransactionsRequest(txns),
				application, connection, Locale.US, session);
		assertTrue(response.toString(), !response.isError());
	}

	private static double balance(CellData data, String key) {
		CellKey cellKey = data.getCellKey(new CellKey(new Version("JUNIT RT VERSION"), new ClassOutline("JUNIT RT CLASS"), new Year("JUNIT RT YEAR"), key));
		for (Cell cell : cellKey.getCellItemBalance().getCells())
			if (cell.getPhysicalColNo() == 0)
				return cell.getAmount();
		throw new AssertionError("no amount on " + key);
	}

	/** GetViewSelectionDataRequest for department D1, as OperatingTransactions builds it. */
	private static ViewData open(Application application, DBConnection connection, Session session) throws Exception {
		View view = new View(new ClassOutline("JUNIT RT CLASS"), "JUNIT RT VIEW");
		ViewSelection selection = view.getViewDefinition().getViewSelection();
		selection.setSelectedElementItem(new ElementItem(new Element("JUNIT RT DEPT"), "D1"));
		selection.setSelectedYear(new Year("JUNIT RT YEAR"));
		selection.setSelectedVersion(new Version("JUNIT RT VERSION"));
		Response response = new GetViewSelectionDataResponder().processRequest(new GetViewSelectionDataRequest(selection),
				application, connection, Locale.US, session);
		assertTrue(response.toString(), response instanceof GetViewSelectionDataResponse);
		ViewData data = ((GetViewSelectionDataResponse)response).getViewData();
		data.explodeRows();
		return data;
	}

	private static ViewDataRow find(ViewData data, String key) {
		for (ViewDataRow row : data.getRootRow().getAllChildRows())
			if (row.getRowType() == 1 && row.isCellItem() && row.getCellItem().getCellKey().getKeyId().equals(key))
				return row;
		return null;
	}

	private static ViewDataRow row(ViewData data, String key) {
		ViewDataRow row = find(data, key);
		if (row == null)
			throw new AssertionError("no row of key " + key + " in " + data.getRootRow().getAllChildRows());
		return row;
	}

	private static void sql(String statement) throws Exception {
		try (Connection c = DriverManager.getConnection(URL, "postgres", "")) {
			c.createStatement().execute(statement);
		}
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
						? "element_id" : table.equals("versions") ? "version_id" : table.startsWith("security") ? "object_id" : table.equals("cells") || table.equals("journals") ? "class" : "class_id") + " like 'JUNIT RT %'");
			if (write)
				for (String sql : MODEL)
					c.createStatement().execute(sql);
		}
	}
}
