package com.zalvorio.Server.Responders.ModelAdmin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItemNote;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeNote;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Interfaces.ErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.ElementItems.GetElementItemRelationshipInfoRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.ElementItems.GetElementItemRelationshipInfoResponse;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.ElementItems.GetElementItemsRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.ElementItems.GetElementItemsResponse;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.ElementItems.UpdateElementItemRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Elements.UpdateElementRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.TreeNodes.GetTreeNodesRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.TreeNodes.GetTreeNodesResponse;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.TreeNodes.UpdateTreeNodeRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Trees.UpdateTreeRequest;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBConnectionTest;
import com.zalvorio.Server.Responders.ModelAdmin.ElementItems.GetElementItemRelationshipInfoResponder;
import com.zalvorio.Server.Responders.ModelAdmin.ElementItems.GetElementItemsResponder;
import com.zalvorio.Server.Responders.ModelAdmin.ElementItems.UpdateElementItemResponder;
import com.zalvorio.Server.Responders.ModelAdmin.Elements.UpdateElementResponder;
import com.zalvorio.Server.Responders.ModelAdmin.TreeNodes.GetTreeNodesResponder;
import com.zalvorio.Server.Responders.ModelAdmin.TreeNodes.UpdateTreeNodeResponder;
import com.zalvorio.Server.Responders.ModelAdmin.Trees.UpdateTreeResponder;
import com.zalvorio.Server.Responders.Responder;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The reads of the element items panel and the tree editor (db/model_admin_items.sql): as ADMIN an
 * element with two items, one with a note and a related item, and a tree with a noted node that
 * one item is placed under are saved through the responders, then read back as the client reads
 * them (GetElementItems with notes, GetElementItemRelationshipInfo, GetTreeNodes with the items).
 * The server starts as in ModelAdminResponderTest; the rows are removed at the end.
 */
public class ElementItemsResponderTest {

	private static final String URL = System.getProperty("fmw.db.url", "jdbc:postgresql://127.0.0.1:5432/fmw");
	private static final String EL = "JUNIT EI ELEMENT";
	private static final String TR = "JUNIT EI TREE";

	@BeforeClass
	public static void startServer() throws Exception {
		DBConnectionTest.startServer();
		DBConnectionTest.cleanUp();
	}

	@Test
	public void itemsNotesRelationsAndTreeNodesAreReadBack() throws Exception {
		Application application = Application.getInstance();
		DBConnection connection = application.createConnection();
		connection.setAutoCommit(false);
		User admin = application.getUserNoPassword(new User("ADMIN", ""));
		Session session = new Session(1, admin);
		int[] levels = { 6, 7, 6, 7, 7, 7, 7, 7, 7, 0 };
		try {
			clean();
			Element element = new Element(EL);
			element.setMaxLength(10);
			element.getUserSecurity().addElement(new ObjectSecurity(admin, element, levels));
			run(new UpdateElementResponder(), new UpdateElementRequest(element), application, connection, session);

			Tree tree = new Tree(TR);
			tree.getElementRelationships().add(new Element(EL));
			tree.getUserSecurity().addElement(new ObjectSecurity(admin, tree, levels));
			run(new UpdateTreeResponder(), new UpdateTreeRequest(tree), application, connection, session);
			TreeNode node = new TreeNode(tree, 2);
			node.setNodeId("N2");
			node.setNodeDescription("Staff");
			node.setLevelNo(1);
			node.setParentUniqueId(0);
			node.getTreeNotes().add(new TreeNodeNote(node, Version.createGeneralVersion(admin), Year.createGeneralYear(), "node note"));
			node.setNotesChanged(true);
			run(new UpdateTreeNodeResponder(), new UpdateTreeNodeRequest(node), application, connection, session);

			ElementItem other = new ElementItem(element.cloneStripped(), "E200", "Benefits");
			run(new UpdateElementItemResponder(), new UpdateElementItemRequest(other), application, connection, session);
			ElementItem item = new ElementItem(element.cloneStripped(), "E100", "Wages");
			item.getNotes().add(new ElementItemNote(item, Version.createGeneralVersion(admin), Year.createGeneralYear(), "item note"));
			item.setNotesChanged(true);
			item.getElementItemRelationships().add(new ElementItem(new Element(EL), "E200"));
			item.setElementRelationshipsChanged(true);
			item.getElementTreeRelationships().add(node);
			item.setTreeRelationshipsChanged(true);
			run(new UpdateElementItemResponder(), new UpdateElementItemRequest(item), application, connection, session);

			// the items panel (as ElementItemsSubComponent asks: with the items in use): items with their notes
			Element panel = new Element(EL);
			panel.setLoadDependenciesForItems(true);
			Element read = ((GetElementItemsResponse)run(new GetElementItemsResponder(),
					new GetElementItemsRequest(panel, false, true, false, 3), application, connection, session)).getElement();
			assertEquals(2, read.getElementItems().size());
			ElementItem readItem = read.getElementItems().get(read.getElementItems().indexOf(new ElementItem(read, "E100")));
			assertEquals("Wages", readItem.getElementItemDescription());
			assertEquals(1, readItem.getNotes().size());
			assertEquals("item note", readItem.getNotes().get(0).getNote());

			// the item's relationships: the tree node it is placed under and its related item
			ElementItem info = ((GetElementItemRelationshipInfoResponse)run(new GetElementItemRelationshipInfoResponder(),
					new GetElementItemRelationshipInfoRequest(readItem), application, connection, session)).getElementItem();
			assertEquals(1, info.getElementTreeRelationships().size());
			assertEquals(TR, info.getElementTreeRelationships().get(0).getTree().getTreeId());
			assertEquals(2, info.getElementTreeRelationships().get(0).getNodeUniqueId());
			assertEquals(1, info.getElementItemRelationships().size());
			assertEquals("E200", info.getElementItemRelationships().get(0).getElementItem());

			// the tree editor: the node with its note, E100 under it, E200 unallocated
			Tree readTree = ((GetTreeNodesResponse)run(new GetTreeNodesResponder(),
					new GetTreeNodesRequest(new Tree(TR), true, new Element(EL)), application, connection, session)).getTree();
			TreeNode readNode = null, e100 = null, e200 = null;
			for (TreeNode n : readTree.getNodes()) {
				if (!n.isElementItem() && n.getNodeUniqueId() == 2) readNode = n;
				else if (n.isElementItem() && "E100".equals(n.getElementItem().getElementItem())) e100 = n;
				else if (n.isElementItem() && "E200".equals(n.getElementItem().getElementItem())) e200 = n;
			}
			assertTrue(readNode != null && e100 != null && e200 != null);
			assertEquals("Staff", readNode.getNodeDescription());
			assertEquals(1, readNode.getTreeNotes().size());
			assertEquals("node note", readNode.getTreeNotes().get(0).getNote());
			assertEquals(2, e100.getParentUniqueId());
			assertEquals(1, e200.getParentUniqueId());
			assertFalse(readTree.getNodes().isEmpty());
		} finally {
			connection.rollback();
			connection.close();
			clean();
		}
	}

	/** Runs the request as the server runs a batch's request, committing after it. */
	private static Response run(Responder responder, Request request, Application application, DBConnection connection,
			Session session) throws Exception {
		Response response = responder.processRequest(request, application, connection, Locale.US, session);
		assertFalse(response.toString(), response instanceof ErrorResponse);
		connection.commit();
		return response;
	}

	/** Removes the rows of this test (and any left by an earlier run). */
	private static void clean() throws Exception {
		Connection c = DriverManager.getConnection(URL, "postgres", "");
		try {
			Statement s = c.createStatement();
			s.execute("delete from element_item_notes where element_id = '" + EL + "'");
			s.execute("delete from element_item_elem_rels where element_id = '" + EL + "'");
			s.execute("delete from element_items where element_id = '" + EL + "'");
			s.execute("delete from element_item_log where element_id = '" + EL + "'");
			s.execute("delete from element_tree_rels where element_id = '" + EL + "' or tree_id = '" + TR + "'");
			s.execute("delete from elements where element_id = '" + EL + "'");
			s.execute("delete from tree_node_notes where tree_id = '" + TR + "'");
			s.execute("delete from tree_node_log where tree_id = '" + TR + "'");
			s.execute("delete from tree_nodes where tree = '" + TR + "'");
			s.execute("delete from tree_levels where tree_id = '" + TR + "'");
			s.execute("delete from trees where tree_id = '" + TR + "'");
			s.execute("delete from security_user_objects where object_id in ('" + EL + "', '" + TR + "')");
		} finally {
			c.close();
		}
	}
}
