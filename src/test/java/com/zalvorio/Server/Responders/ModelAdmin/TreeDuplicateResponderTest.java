package com.zalvorio.Server.Responders.ModelAdmin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewData;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewSelection;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItemNote;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeNote;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.NavigatorTree.NavigatorTree;
import com.zalvorio.ClientServer.Data.NavigatorTree.NavigatorTreeNode;
import com.zalvorio.ClientServer.Data.Operating.Views.ViewDataRow;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.TreeNodes.DeleteTreeNodeRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Trees.DuplicateTreeRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Versions.UpdateVersionFoldersRequest;
import com.zalvorio.ClientServer.RequestResponse.Operating.GetViewSelectionDataRequest;
import com.zalvorio.ClientServer.RequestResponse.Operating.GetViewSelectionDataResponse;
import com.zalvorio.ClientServer.RequestResponse.Operating.UpdateNoteRequest;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBConnectionTest;
import com.zalvorio.Server.Responders.ModelAdmin.TreeNodes.DeleteTreeNodeResponder;
import com.zalvorio.Server.Responders.ModelAdmin.Trees.DuplicateTreeResponder;
import com.zalvorio.Server.Responders.ModelAdmin.Versions.UpdateVersionFoldersResponder;
import com.zalvorio.Server.Responders.Operating.GetViewSelectionDataResponder;
import com.zalvorio.Server.Responders.Operating.UpdateNoteResponder;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Model admin's trees, items and versions (db/model_admin_trees.sql): a tree is duplicated with
 * its nodes and notes and a node of the copy deleted; an Operating view of a tree node shows the
 * items under the node, and of the unallocated node (1) the items placed nowhere in the tree; a
 * node's and an item's notes are saved and cleared; items are archived; a version is moved to a
 * folder. The model is written as plain rows as in OperatingResponderTest: a class keyed by one
 * account element whose view selects a node of the tree, with a key and an amount for each of
 * accounts 100 (under node 2), 200 (under node 1) and 300 (in no node). ADMIN's role may delete
 * nodes (reporting.sql). The server starts as in DBConnectionTest.
 */
public class TreeDuplicateResponderTest {

	private static final String URL = System.getProperty("fmw.db.url", "jdbc:postgresql://127.0.0.1:5432/fmw");
	private static final String V = "'JUNIT TR VERSION', 'JUNIT TR CLASS', 'JUNIT TR YEAR'";

	private static final String[] MODEL = {
		"insert into years (year, is_enabled) values ('JUNIT TR YEAR', 'Y')",
		"insert into elements (element_id, max_length) values ('JUNIT TR ACCT', 10)",
		"insert into element_items (element_id, element_item) values ('JUNIT TR ACCT', '100'), ('JUNIT TR ACCT', '200'), ('JUNIT TR ACCT', '300')",
		"insert into trees (tree_id, default_element_id, node_unique_id_high_water) values ('JUNIT TR TREE', 'JUNIT TR ACCT', 2)",
		"insert into tree_levels (tree_id, level_no, level_description) values ('JUNIT TR TREE', 0, 'Top')",
		"insert into element_tree_rels values ('JUNIT TR ACCT', 'JUNIT TR TREE')",
		"insert into tree_nodes values ('JUNIT TR TREE', 1, 'N', ' ', ' ', 'UNALLOC', 'Unallocated', 0, 1, 0), ('JUNIT TR TREE', 2, 'N', ' ', ' ', 'GROUP', 'Group', 0, 2, 0), "
			+ "('JUNIT TR TREE', 0, 'Y', 'JUNIT TR ACCT', '100', '', '', 1, 1, 2), ('JUNIT TR TREE', 0, 'Y', 'JUNIT TR ACCT', '200', '', '', 1, 1, 1)",
		"insert into tree_node_notes (tree_id, node_unique_id, version_id, year, note) values ('JUNIT TR TREE', 2, '<-->', '<-->', 'group note')",
		"insert into versions (version_id) values ('JUNIT TR VERSION')",
		"insert into classes (class_id) values ('JUNIT TR CLASS')",
		"insert into class_keys (class_id, element_id, physical_seq_no, display_seq_no) values ('JUNIT TR CLASS', 'JUNIT TR ACCT', 1, 1)",
		"insert into class_columns (class_id, column_id, physical_col_no, display_col_no, col_type) values ('JUNIT TR CLASS', 'AMOUNT', 0, 0, 0)",
		"insert into class_version_rels values ('JUNIT TR CLASS', 'JUNIT TR VERSION')",
		"insert into version_class_years (version_id, class_id, year) values (" + V + ")",
		"insert into views (class_id, view_id) values ('JUNIT TR CLASS', 'JUNIT TR VIEW')",
		"insert into view_version_rels values ('JUNIT TR CLASS', 'JUNIT TR VIEW', 'JUNIT TR VERSION')",
		"insert into view_controls (class_id, view_id) values ('JUNIT TR CLASS', 'JUNIT TR VIEW')",
		"insert into view_columns (class_id, view_id, seq_no, column_id, column_type, physical_col_no) values ('JUNIT TR CLASS', 'JUNIT TR VIEW', 0, 'AMOUNT', 0, 0)",
		"insert into view_levels (class_id, view_id, seq_no, element_id, summary_type) values ('JUNIT TR CLASS', 'JUNIT TR VIEW', 0, 'JUNIT TR ACCT', 3)",
		"insert into view_selections (class_id, view_id, selection_type, tree_element_id, tree_id) values ('JUNIT TR CLASS', 'JUNIT TR VIEW', 2, 'JUNIT TR ACCT', 'JUNIT TR TREE')",
		"insert into security_user_objects select 'ADMIN', t, o, 7, 7, 7, 7, 7, 7, 7, 7, 7, 0 from (values ('Class', 'JUNIT TR CLASS'), ('Version', 'JUNIT TR VERSION'), ('Element', 'JUNIT TR ACCT'), ('Tree', 'JUNIT TR TREE')) v(t, o)",
		"insert into cell_keys (version_id, class_id, year, key_id, description) select " + V + ", k, '' from (values ('100'), ('200'), ('300')) v(k)",
		"insert into cell_key_elements select " + V + ", k, 'JUNIT TR ACCT', k from (values ('100'), ('200'), ('300')) v(k)",
		"insert into cells (version, class, year, key_id, level_no, item_no, column_no, amount) select " + V + ", k, 0, 0, 1, 1 from (values ('100'), ('200'), ('300')) v(k)",
	};

	private static final String[] CLEAN = {
		"delete from cells where class = 'JUNIT TR CLASS'", "delete from cell_key_elements where class_id = 'JUNIT TR CLASS'",
		"delete from cell_keys where class_id = 'JUNIT TR CLASS'", "delete from security_user_objects where object_id like 'JUNIT TR %'",
		"delete from view_selections where class_id = 'JUNIT TR CLASS'", "delete from view_levels where class_id = 'JUNIT TR CLASS'",
		"delete from view_columns where class_id = 'JUNIT TR CLASS'", "delete from view_controls where class_id = 'JUNIT TR CLASS'",
		"delete from view_version_rels where class_id = 'JUNIT TR CLASS'", "delete from views where class_id = 'JUNIT TR CLASS'",
		"delete from version_class_years where class_id = 'JUNIT TR CLASS'", "delete from class_version_rels where class_id = 'JUNIT TR CLASS'",
		"delete from class_columns where class_id = 'JUNIT TR CLASS'", "delete from class_keys where class_id = 'JUNIT TR CLASS'",
		"delete from classes where class_id = 'JUNIT TR CLASS'", "delete from versions where version_id = 'JUNIT TR VERSION'",
		"delete from tree_node_log where tree_id like 'JUNIT TR %'", "delete from tree_node_notes where tree_id like 'JUNIT TR %'",
		"delete from tree_nodes where tree like 'JUNIT TR %'", "delete from element_tree_rels where tree_id like 'JUNIT TR %'",
		"delete from tree_levels where tree_id like 'JUNIT TR %'", "delete from trees where tree_id like 'JUNIT TR %'",
		"delete from element_item_log where element_id = 'JUNIT TR ACCT'", "delete from element_item_notes where element_id = 'JUNIT TR ACCT'",
		"delete from element_items_archived where element_id = 'JUNIT TR ACCT'", "delete from element_items where element_id = 'JUNIT TR ACCT'",
		"delete from elements where element_id = 'JUNIT TR ACCT'", "delete from years where year = 'JUNIT TR YEAR'",
	};

	@BeforeClass
	public static void startServer() throws Exception {
		DBConnectionTest.startServer();
		DBConnectionTest.cleanUp();
	}

	private static void sql(String... statements) throws Exception {
		try (Connection c = DriverManager.getConnection(URL, "postgres", "")) {
			for (String s : statements)
				c.createStatement().execute(s);
		}
	}

	private static String first(String query) throws Exception {
		try (Connection c = DriverManager.getConnection(URL, "postgres", "")) {
			ResultSet rs = c.createStatement().executeQuery(query);
			return rs.next() ? rs.getString(1) : null;
		}
	}

	private interface Job { void run(Application application, DBConnection connection, Session session) throws Exception; }

	private static void withModel(Job job) throws Exception {
		Application application = Application.getInstance();
		DBConnection connection = application.createConnection();
		connection.setAutoCommit(true);
		Session session = new Session(1, application.getUserWithPassword(new User("ADMIN", "")));
		try {
			sql(CLEAN);
			sql(MODEL);
			job.run(application, connection, session);
		} finally {
			application.getLockManager().releaseLocks(session);
			sql(CLEAN);
			connection.close();
		}
	}

	@Test
	public void aDuplicatedTreeHasTheSourcesNodesAndANodeOfTheCopyIsDeleted() throws Exception {
		withModel((application, connection, session) -> {
			Response copied = new DuplicateTreeResponder().processRequest(new DuplicateTreeRequest(new Tree("JUNIT TR TREE"),
					new Tree("JUNIT TR COPY")), application, connection, Locale.US, session);
			assertTrue(copied.toString(), !copied.isError());
			assertEquals("JUNIT TR ACCT", first("select default_element_id from trees where tree_id = 'JUNIT TR COPY'"));
			assertEquals("ADMIN", first("select who_last_updated from trees where tree_id = 'JUNIT TR COPY'"));
			assertEquals("4", first("select count(*) from tree_nodes where tree = 'JUNIT TR COPY'"));
			assertEquals("group note", first("select note from tree_node_notes where tree_id = 'JUNIT TR COPY' and node_unique_id = 2"));
			assertEquals("1", first("select count(*) from element_tree_rels where tree_id = 'JUNIT TR COPY'"));

			// the copy's item 100 is taken out of node 2 as the tree editor sends it
			TreeNode node = new TreeNode(new Tree("JUNIT TR COPY"), new ElementItem(new Element("JUNIT TR ACCT"), "100"));
			Response deleted = new DeleteTreeNodeResponder().processRequest(new DeleteTreeNodeRequest(node), application,
					connection, Locale.US, session);
			assertTrue(deleted.toString(), !deleted.isError());
			assertEquals("3", first("select count(*) from tree_nodes where tree = 'JUNIT TR COPY'"));
			assertEquals("4", first("select count(*) from tree_nodes where tree = 'JUNIT TR TREE'"));
			assertNull(first("select 1 from tree_nodes where tree = 'JUNIT TR COPY' and element_item = '100'"));
		});
	}

	@Test
	public void aTreeNodesViewShowsItsItemsAndTheUnallocatedNodeTheItemsPlacedNowhere() throws Exception {
		withModel((application, connection, session) -> {
			assertEquals(Arrays.asList("100"), keys(open(application, connection, session, 2)));
			assertEquals(Arrays.asList("200", "300"), keys(open(application, connection, session, 1)));
		});
	}

	@Test
	public void notesAreSavedAndClearedArchivingIsWrittenAndAVersionMoved() throws Exception {
		withModel((application, connection, session) -> {
			Version all = new Version("<-->");
			Year allYears = new Year("<-->");
			TreeNode node = new TreeNode(new Tree("JUNIT TR TREE"), 2);
			note(application, connection, session, new UpdateNoteRequest(new TreeNodeNote(node, all, allYears, "changed")));
			assertEquals("changed", first("select note from tree_node_notes where tree_id = 'JUNIT TR TREE' and node_unique_id = 2"));
			note(application, connection, session, new UpdateNoteRequest(new TreeNodeNote(node, all, allYears, " ")));
			assertNull(first("select note from tree_node_notes where tree_id = 'JUNIT TR TREE' and node_unique_id = 2"));

			ElementItem item = new ElementItem(new Element("JUNIT TR ACCT"), "100");
			Version version = new Version("JUNIT TR VERSION");
			note(application, connection, session, new UpdateNoteRequest(new ElementItemNote(item, version, allYears, "item note")));
			note(application, connection, session, new UpdateNoteRequest(new ElementItemNote(item, all, allYears, "for all")));
			note(application, connection, session, new UpdateNoteRequest(new ElementItemNote(item, version, allYears, "")));
			assertEquals("for all", first("select string_agg(note, ',') from element_item_notes where element_id = 'JUNIT TR ACCT'"));

			// as the Capital Planning and Requests administration saves pass their archive changes
			ElementItem archived = new ElementItem(new Element("JUNIT TR ACCT"), "200");
			archived.setArchived(true);
			ElementItem restored = new ElementItem(new Element("JUNIT TR ACCT"), "300");
			sql("insert into element_items_archived values ('JUNIT TR ACCT', '300')");
			List<ElementItem> changes = new ArrayList<ElementItem>(Arrays.asList(archived, restored));
			application.getCoreDataSource().updateArchiving(application, connection, changes);
			application.getCoreDataSource().updateArchiving(application, connection, changes);
			assertEquals("200", first("select string_agg(element_item, ',') from element_items_archived where element_id = 'JUNIT TR ACCT'"));

			NavigatorTree folders = new NavigatorTree("Version");
			Version moved = new Version("JUNIT TR VERSION");
			moved.setFolderId(5);
			folders.getNodes().add(new NavigatorTreeNode(folders, moved));
			Response response = new UpdateVersionFoldersResponder().processRequest(new UpdateVersionFoldersRequest(folders),
					application, connection, Locale.US, session);
			assertTrue(response.toString(), !response.isError());
			assertEquals("5", first("select folder_id from versions where version_id = 'JUNIT TR VERSION'"));
		});
	}

	private static void note(Application application, DBConnection connection, Session session, UpdateNoteRequest request) throws Exception {
		Response response = new UpdateNoteResponder().processRequest(request, application, connection, Locale.US, session);
		assertTrue(response.toString(), !response.isError());
	}

	/** GetViewSelectionDataRequest for a node of the tree, as OperatingTransactions builds it. */
	private static ViewData open(Application application, DBConnection connection, Session session, int node) throws Exception {
		View view = new View(new ClassOutline("JUNIT TR CLASS"), "JUNIT TR VIEW");
		ViewSelection selection = view.getViewDefinition().getViewSelection();
		selection.setSelectedTreeNode(new TreeNode(new Tree("JUNIT TR TREE"), node));
		selection.setSelectedYear(new Year("JUNIT TR YEAR"));
		selection.setSelectedVersion(new Version("JUNIT TR VERSION"));
		Response response = new GetViewSelectionDataResponder().processRequest(new GetViewSelectionDataRequest(selection),
				application, connection, Locale.US, session);
		assertTrue(response.toString(), response instanceof GetViewSelectionDataResponse);
		ViewData data = ((GetViewSelectionDataResponse)response).getViewData();
		data.explodeRows();
		return data;
	}

	private static List<String> keys(ViewData data) {
		TreeSet<String> keys = new TreeSet<String>();
		for (ViewDataRow row : data.getRootRow().getAllChildRows())
			if (row.getRowType() == 1 && row.isCellItem())
				keys.add(row.getCellItem().getCellKey().getKeyId());
		return new ArrayList<String>(keys);
	}
}
