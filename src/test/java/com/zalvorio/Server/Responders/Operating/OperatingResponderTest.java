package com.zalvorio.Server.Responders.Operating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewData;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewSelection;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Operating.Views.Cell;
import com.zalvorio.ClientServer.Data.Operating.Views.CellItem;
import com.zalvorio.ClientServer.Data.Operating.Views.ViewDataCell;
import com.zalvorio.ClientServer.Data.Operating.Views.ViewDataRow;
import com.zalvorio.ClientServer.Data.Operating.Views.ViewTransaction;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.RequestResponse.Operating.GetViewSelectionDataRequest;
import com.zalvorio.ClientServer.RequestResponse.Operating.GetViewSelectionDataResponse;
import com.zalvorio.ClientServer.RequestResponse.Operating.GetViewSelectionItemsRequest;
import com.zalvorio.ClientServer.RequestResponse.Operating.GetViewSelectionItemsResponse;
import com.zalvorio.ClientServer.RequestResponse.Operating.UpdateViewTransactionsRequest;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBConnectionTest;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Locale;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Operating module's central job, through its responders as the client sends the requests
 * (OperatingTransactions): a view of a class is opened for a version and year (its selection list,
 * then its data), an amount is edited into a cell and saved, and the view opened again shows the
 * amount and the level's total. The model is written as plain rows as in
 * ReportDesignerElementsResponderTest: a class keyed by department and account with one amount
 * column, a view that selects a department and lists its accounts with a total, ADMIN's levels on
 * the class, version and elements (the security checks stay in force), and two keys of department
 * D1 (operating.sql's tables) of which account 200 holds 7. The server starts as in
 * ReportDesignerElementsResponderTest.
 */
public class OperatingResponderTest {

	private static final String URL = System.getProperty("fmw.db.url", "jdbc:postgresql://127.0.0.1:5432/fmw");

	private static final String[] MODEL = {
		"insert into years (year, is_enabled) values ('JUNIT YEAR', 'Y')",
		"insert into elements (element_id, max_length) values ('JUNIT DEPT', 10), ('JUNIT ACCT', 10)",
		"insert into element_items (element_id, element_item, element_item_description) values ('JUNIT DEPT', 'D1', 'Sales'), ('JUNIT ACCT', '100', 'Travel'), ('JUNIT ACCT', '200', 'Rent')",
		"insert into versions (version_id) values ('JUNIT VERSION')",
		"insert into classes (class_id, allow_update_header) values ('JUNIT CLASS', 'Y')",
		"insert into class_keys (class_id, element_id, physical_seq_no, display_seq_no) values ('JUNIT CLASS', 'JUNIT DEPT', 1, 1), ('JUNIT CLASS', 'JUNIT ACCT', 2, 2)",
		"insert into class_columns (class_id, column_id, physical_col_no, display_col_no, col_type, allow_update_header) values ('JUNIT CLASS', 'AMOUNT', 0, 0, 0, 'Y')",
		"insert into class_version_rels values ('JUNIT CLASS', 'JUNIT VERSION')",
		"insert into version_class_years (version_id, class_id, year, allow_balances_update) values ('JUNIT VERSION', 'JUNIT CLASS', 'JUNIT YEAR', 'Y')",
		"insert into views (class_id, view_id) values ('JUNIT CLASS', 'JUNIT VIEW')",
		"insert into view_version_rels values ('JUNIT CLASS', 'JUNIT VIEW', 'JUNIT VERSION')",
		"insert into view_controls (class_id, view_id, allow_balance_edits) values ('JUNIT CLASS', 'JUNIT VIEW', 'Y')",
		"insert into view_columns (class_id, view_id, seq_no, column_id, column_type, physical_col_no, rollup_column_amts, updateable_balance) values ('JUNIT CLASS', 'JUNIT VIEW', 0, 'AMOUNT', 0, 0, 'Y', 'Y')",
		"insert into view_levels (class_id, view_id, seq_no, element_id, summary_type) values ('JUNIT CLASS', 'JUNIT VIEW', 0, 'JUNIT ACCT', 3)",
		"insert into view_selections (class_id, view_id, selection_type, element_id) values ('JUNIT CLASS', 'JUNIT VIEW', 0, 'JUNIT DEPT')",
		"insert into security_user_objects select 'ADMIN', t, o, 7, 7, 7, 7, 7, 7, 7, 7, 7, 0 from (values ('Class', 'JUNIT CLASS'), ('Version', 'JUNIT VERSION'), ('Element', 'JUNIT DEPT'), ('Element', 'JUNIT ACCT')) v(t, o)",
		"insert into cell_keys (version_id, class_id, year, key_id, description) values ('JUNIT VERSION', 'JUNIT CLASS', 'JUNIT YEAR', 'D1-100', ''), ('JUNIT VERSION', 'JUNIT CLASS', 'JUNIT YEAR', 'D1-200', '')",
		"insert into cell_key_elements values ('JUNIT VERSION', 'JUNIT CLASS', 'JUNIT YEAR', 'D1-100', 'JUNIT DEPT', 'D1'), ('JUNIT VERSION', 'JUNIT CLASS', 'JUNIT YEAR', 'D1-100', 'JUNIT ACCT', '100'), ('JUNIT VERSION', 'JUNIT CLASS', 'JUNIT YEAR', 'D1-200', 'JUNIT DEPT', 'D1'), ('JUNIT VERSION', 'JUNIT CLASS', 'JUNIT YEAR', 'D1-200', 'JUNIT ACCT', '200')",
		"insert into cells (version, class, year, key_id, level_no, item_no, column_no, amount) values ('JUNIT VERSION', 'JUNIT CLASS', 'JUNIT YEAR', 'D1-200', 0, 0, 1, 7)",
	};

	private static final String[] TABLES = { "cell_history", "cells", "cell_key_elements", "cell_keys", "security_user_objects", "view_selections",
		"view_levels", "view_columns", "view_controls", "view_version_rels", "views", "version_class_years",
		"class_version_rels", "class_columns", "class_keys", "classes", "versions", "element_items", "elements", "years" };

	@BeforeClass
	public static void startServer() throws Exception {
		DBConnectionTest.startServer();
		DBConnectionTest.cleanUp();
	}

	@Test
	public void anAmountSavedInAViewIsThereWhenTheViewIsOpenedAgain() throws Exception {
		Application application = Application.getInstance();
		DBConnection connection = application.createConnection();
		connection.setAutoCommit(true);
		User admin = application.getUserNoPassword(new User("ADMIN", ""));
		Session session = new Session(1, admin);
		try {
			model(true);
			// The view as the client holds it from the Model admin data (its definition and selection).
			View view = new View(new ClassOutline("JUNIT CLASS"), "JUNIT VIEW");
			application.getCoreDataSource().getViewDetails(application, connection, admin, view, false);
			ViewSelection selection = view.getViewDefinition().getViewSelection();
			assertEquals("JUNIT DEPT", selection.getElement().getElementId());

			// Opening the view: its selection list (sent with a view of the ids only), then the data
			// of the item selected.
			selection.setView(new View(new ClassOutline("JUNIT CLASS"), view.getViewId()));
			Response response = new GetViewSelectionItemsResponder().processRequest(
					new GetViewSelectionItemsRequest(selection), application, connection, Locale.US, session);
			assertTrue(response.toString(), response instanceof GetViewSelectionItemsResponse);
			selection = ((GetViewSelectionItemsResponse)response).getViewSelection();
			ElementItem d1 = selection.getElement().getElementItems().firstElement();
			assertEquals("D1", d1.getElementItem());

			ViewData data = open(application, connection, session, view, d1);
			assertEquals(0, amount(row(data, "100")), 0);
			assertEquals(7, amount(row(data, "200")), 0);
			assertEquals(7, amount(total(data)), 0);

			// The edit of account 100's amount, saved as the client does (UpdateViewTransactionsRequest).
			save(application, connection, session, view, row(data, "100"), 5);
			data = open(application, connection, session, view, d1);
			assertEquals(5, amount(row(data, "100")), 0);
			assertEquals(7, amount(row(data, "200")), 0);
			assertEquals(12, amount(total(data)), 0);

			// A second edit of the same cell updates it.
			save(application, connection, session, view, row(data, "100"), 6);
			data = open(application, connection, session, view, d1);
			assertEquals(6, amount(row(data, "100")), 0);
			assertEquals(13, amount(total(data)), 0);
		} finally {
			model(false);
			connection.close();
		}
	}

	/** GetViewSelectionDataRequest as OperatingTransactions.getViewSelectionData builds it. */
	private static ViewData open(Application application, DBConnection connection, Session session, View view,
			ElementItem item) throws Exception {
		View rview = new View(new ClassOutline("JUNIT CLASS"), view.getViewId());
		ViewSelection selection = rview.getViewDefinition().getViewSelection();
		selection.setSelectedElementItem(item);
		selection.setSelectedYear(new Year("JUNIT YEAR"));
		selection.setSelectedVersion(new Version("JUNIT VERSION"));
		Response response = new GetViewSelectionDataResponder().processRequest(
				new GetViewSelectionDataRequest(selection), application, connection, Locale.US, session);
		assertTrue(response.toString(), response instanceof GetViewSelectionDataResponse);
		ViewData data = ((GetViewSelectionDataResponse)response).getViewData();
		data.explodeRows();
		return data;
	}

	/** The edit as ViewBalanceTableModel makes it and OperatingDataModel.saveTransactions sends it. */
	private static void save(Application application, DBConnection connection, Session session, View view,
			ViewDataRow row, double amount) throws Exception {
		ViewDataCell cell = row.getViewCell(0);
		if (cell == null) {
			cell = new ViewDataCell(row, 0);
			cell.getDataCell(0);
			row.addViewCell(cell, true);
		}
		Cell prior = cell.getDataCell().clone(cell.getDataCell().getCellItem().clone(cell.getDataCell().getCellItem().getCellKey()));
		assertTrue(cell.setValue(amount, 0));
		Cell current = cell.getDataCell().clone(prior.getCellItem());
		ViewTransaction txn = ViewTransaction.createKeyCellChangeTransaction(view, prior, current, "JUNIT", "edit");
		Vector<ViewTransaction> txns = new Vector<ViewTransaction>();
		txns.add(txn);
		Response response = new UpdateViewTransactionsResponder().processRequest(
				new UpdateViewTransactionsRequest(txns), application, connection, Locale.US, session);
		assertNotNull(response);
	}

	/** The balance row of the key of department D1 and the account, under the account's row. */
	private static ViewDataRow row(ViewData data, String account) {
		for (ViewDataRow row : data.getRootRow().getAllChildRows()) {
			CellItem item = row.isCellItem() ? row.getCellItem() : null;
			if (row.getRowType() == 1 && item != null && item.getCellKey().getKeyId().equals("D1-" + account))
				return row;
		}
		throw new AssertionError("no row of key D1-" + account + " in " + data.getRootRow().getAllChildRows());
	}

	/** The total of the view's level for the selected department ("TOTAL D1 Sales"). */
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
						? "element_id" : table.equals("versions") ? "version_id" : table.startsWith("security") ? "object_id" : table.equals("cells") || table.equals("journals") ? "class" : "class_id") + " like 'JUNIT %'");
			if (write)
				for (String sql : MODEL)
					s.execute(sql);
		} finally {
			c.close();
		}
	}
}
