package com.zalvorio.AddIns.Whitby.CapitalPopup;

import static org.junit.Assert.assertEquals;

import com.zalvorio.AddIns.AddInsModel;
import com.zalvorio.AddIns.Common.CapitalPopupDescriptor;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.Attribute;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The capital project popup's setup on the server, one add-in instance a request: a setup lists
 * under each asset category of the "Capital Project Types by Function" tree only the parent
 * projects that its own popup offers, not those of another session's setup.
 */
public class WhitbyCapitalProjectServerTest {

	private static final String TREE = "Capital Project Types by Function";

	@BeforeClass
	public static void startServer() throws Exception {
		AddInsModel.startServer();
	}

	@Test
	public void aSetupListsNoParentProjectOfAnotherSetup() throws Exception {
		AddInsModel.sql("delete from tree_nodes where tree = '" + TREE + "'", "delete from trees where tree_id = '" + TREE + "'");
		try {
			AddInsModel.items("Capital Job Code", "ABPG0101", "Main St");
			AddInsModel.sql("insert into trees (tree_id) values ('" + TREE + "')",
					"insert into tree_nodes (tree, node_unique_id, is_element, element, element_item, node_item_id, node_description, level_no, seq_within_parent, parent_unique_id) values "
							+ "('" + TREE + "', 1, 'N', ' ', ' ', 'ALL', 'All', 0, 1, 0), ('" + TREE + "', 2, 'N', ' ', ' ', 'RD', 'Roads', 1, 1, 1), "
							+ "('" + TREE + "', 3, 'N', ' ', ' ', 'PG', 'Paving', 2, 1, 2), ('" + TREE + "', 0, 'Y', 'Capital Job Code', 'ABPG0101', '', '', 3, 1, 3)");
			Element projects = new Element("Capital Job Code");
			projects.getElementItems().add(new ElementItem(projects, "ABPG0101"));
			CapitalPopupDescriptor other = new CapitalPopupDescriptor(new Attribute("15"));
			other.setElement(projects);
			new WhitbyCapitalProjectServer().addSpecificCharacteristics(null, null, null, new Attribute("15"), other);

			Application application = Application.getInstance();
			DBConnection connection = application.createConnection();
			connection.setAutoCommit(true);
			try {
				WhitbyCapitalProjectUISetupParams params = (WhitbyCapitalProjectUISetupParams)new WhitbyCapitalProjectServer().getProjectSetupParameters(
						application, connection, new Session(1, application.getUserNoPassword(new User("ADMIN", ""))), null);
				List<ElementItem> listed = new ArrayList<ElementItem>();
				params.getAssetCatsToParentProjects().values().forEach(listed::addAll);
				assertEquals(new ArrayList<ElementItem>(), listed);
			} finally {
				connection.close();
			}
		} finally {
			AddInsModel.sql("delete from tree_nodes where tree = '" + TREE + "'", "delete from trees where tree_id = '" + TREE + "'",
					"delete from element_items where element_id = 'Capital Job Code' and element_item = 'ABPG0101'");
		}
	}
}
