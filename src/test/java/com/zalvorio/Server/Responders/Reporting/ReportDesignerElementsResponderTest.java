package com.zalvorio.Server.Responders.Reporting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.VersionClassYear;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Reporting.ReportDesignerElements;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.RequestResponse.Reporting.GetReportDesignerElementsRequest;
import com.zalvorio.ClientServer.RequestResponse.Reporting.GetReportDesignerElementsResponse;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBConnectionTest;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;
import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Entering the Reporting module: the responder of GetReportDesignerElementsRequest answers with
 * the Model admin data of db/model_admin.sql. A small model is written as plain rows (the Model
 * admin updates have no statements yet): a year, an element with an item, a period-rollup tree
 * on it, a version, and a class keyed by the element with a column that rolls up on the tree, a
 * version-class-year and two views, of which one is used for reporting. The server starts as in
 * ReportingResponderTest.
 */
public class ReportDesignerElementsResponderTest {

	private static final String URL = System.getProperty("fmw.db.url", "jdbc:postgresql://127.0.0.1:5432/fmw");

	private static final String[] MODEL = {
		"insert into years (year, is_enabled) values ('JUNIT YEAR', 'Y')",
		"insert into elements (element_id, max_length) values ('JUNIT ELEMENT', 10)",
		"insert into element_items (element_id, element_item) values ('JUNIT ELEMENT', 'A100')",
		"insert into trees (tree_id, default_element_id, is_period_rollup, node_unique_id_high_water) values ('JUNIT TREE', 'JUNIT ELEMENT', 'Y', 2)",
		"insert into tree_levels (tree_id, level_no, level_description) values ('JUNIT TREE', 1, 'Quarter')",
		"insert into tree_nodes (tree, node_unique_id, node_item_id, node_description, level_no, parent_unique_id) values ('JUNIT TREE', 2, 'Q1', 'First quarter', 1, 0)",
		"insert into element_tree_rels values ('JUNIT ELEMENT', 'JUNIT TREE')",
		"insert into versions (version_id, version_comment) values ('JUNIT VERSION', 'budget')",
		"insert into classes (class_id, class_comment) values ('JUNIT CLASS', 'operating')",
		"insert into class_keys (class_id, element_id, physical_seq_no) values ('JUNIT CLASS', 'JUNIT ELEMENT', 1)",
		"insert into class_columns (class_id, column_id, physical_col_no, col_type, period_rollup_tree_id, period_rollup_unique_id) values ('JUNIT CLASS', 'AMOUNT', 1, 0, 'JUNIT TREE', 2)",
		"insert into class_version_rels values ('JUNIT CLASS', 'JUNIT VERSION')",
		"insert into version_class_years (version_id, class_id, year, allow_balances_update) values ('JUNIT VERSION', 'JUNIT CLASS', 'JUNIT YEAR', 'Y')",
		"insert into views (class_id, view_id) values ('JUNIT CLASS', 'JUNIT VIEW'), ('JUNIT CLASS', 'JUNIT ENTRY VIEW')",
		"insert into view_controls (class_id, view_id, use_for_reporting) values ('JUNIT CLASS', 'JUNIT VIEW', 'Y'), ('JUNIT CLASS', 'JUNIT ENTRY VIEW', 'N')",
		"insert into view_columns (class_id, view_id, seq_no, column_id, physical_col_no) values ('JUNIT CLASS', 'JUNIT VIEW', 1, 'AMOUNT', 1)",
	};

	private static final String[] TABLES = { "view_columns", "view_controls", "views", "version_class_years",
		"class_version_rels", "class_columns", "class_keys", "classes", "versions", "element_tree_rels", "tree_nodes",
		"tree_levels", "trees", "element_items", "elements", "years" };

	@BeforeClass
	public static void startServer() throws Exception {
		DBConnectionTest.startServer();
		DBConnectionTest.cleanUp();
	}

	@Test
	public void theDesignerElementsHoldTheModel() throws Exception {
		Application application = Application.getInstance();
		DBConnection connection = application.createConnection();
		connection.setAutoCommit(true);
		User admin = application.getUserNoPassword(new User("ADMIN", ""));
		Session session = new Session(1, admin);
		try {
			model(true);
			Response response = new GetReportDesignerElementsResponder().processRequest(
					new GetReportDesignerElementsRequest(), application, connection, Locale.US, session);
			assertTrue(response.toString(), response instanceof GetReportDesignerElementsResponse);
			ReportDesignerElements elements = ((GetReportDesignerElementsResponse)response).getReportDesignerElements();

			Year year = find(elements.getYears(), new Year("JUNIT YEAR"));
			Element element = find(elements.getElements(), new Element("JUNIT ELEMENT"));
			assertEquals(1, element.getItemCount());
			assertEquals(10, element.getMaxLength());
			Tree tree = find(elements.getTrees(), new Tree("JUNIT TREE"));
			assertTrue(tree.isPeriodRollup());
			assertEquals("Quarter", tree.getLevels().firstElement().getLevelDescription());
			assertEquals("JUNIT ELEMENT", tree.getElementRelationships().firstElement().getElementId());

			ClassOutline co = find(elements.getClasses(), new ClassOutline("JUNIT CLASS"));
			assertEquals("operating", co.getComment());
			assertEquals("JUNIT ELEMENT", co.getKeyElements().firstElement().getElementId());
			assertEquals("AMOUNT", co.getClassColumns().firstElement().getColumnId());
			assertEquals("First quarter", co.getClassColumns().firstElement().getPeriodRollupTreeNode().getNodeDescription());
			assertEquals("only the view used for reporting", 1, co.getViews().size());
			View view = co.getViews().firstElement();
			assertEquals("JUNIT VIEW", view.getViewId());
			assertSame(co.getClassColumns().firstElement(), view.getViewDefinition().getViewColumns().firstElement().getClassColumn());

			Version version = find(elements.getVersions(), new Version("JUNIT VERSION"));
			assertEquals("budget", version.getComment());
			assertEquals("JUNIT CLASS", version.getClassRelationships().firstElement().getClassId());
			VersionClassYear vcy = version.getVersionClassYears().firstElement();
			assertEquals(year, vcy.getYear());
			assertSame(co, vcy.getClassOutline());
			assertTrue(vcy.isAllowBalancesUpdate());
		} finally {
			model(false);
			connection.close();
		}
	}

	private static <T> T find(List<? super T> list, T key) {
		int i = list.indexOf(key);
		assertTrue(key + " is in the answer", i >= 0);
		@SuppressWarnings("unchecked")
		T found = (T)list.get(i);
		assertNotNull(found);
		return found;
	}

	/** Writes the model's rows, or removes them (and any left by an earlier run). */
	private static void model(boolean write) throws Exception {
		Connection c = DriverManager.getConnection(URL, "postgres", "");
		try {
			Statement s = c.createStatement();
			for (String table : TABLES)
				s.execute("delete from " + table + " where " + (table.equals("years") ? "year" : table.equals("elements")
						|| table.equals("element_items") || table.equals("element_tree_rels") ? "element_id"
						: table.equals("tree_nodes") ? "tree" : table.startsWith("tree") ? "tree_id" : table.equals("versions") ? "version_id" : "class_id")
						+ " like 'JUNIT %'");
			if (write)
				for (String sql : MODEL)
					s.execute(sql);
		} finally {
			c.close();
		}
	}
}
