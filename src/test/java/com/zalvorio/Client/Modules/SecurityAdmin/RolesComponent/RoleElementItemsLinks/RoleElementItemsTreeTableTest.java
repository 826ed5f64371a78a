package com.zalvorio.Client.Modules.SecurityAdmin.RolesComponent.RoleElementItemsLinks;

import static org.junit.Assert.assertTrue;

import com.zalvorio.Client.Application;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.SecurityAdmin.Role;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Role / Element Items Links: once an element is shown (the tree table's model gets a new root, as
 * the element combo does), a role's item still edits its levels with the levels' combo.
 */
public class RoleElementItemsTreeTableTest {

	@Test
	public void aLinkedItemsLevelIsEditedWithTheLevelsComboAfterAnElementIsShown() throws Exception {
		final RoleElementItemsTreeTable[] table = new RoleElementItemsTreeTable[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				Application app = new Application();
				RoleElementItemTree tree = new RoleElementItemTree(app, null, null);
				RoleElementItemTreeNode root = (RoleElementItemTreeNode)tree.getModel().getRoot();
				Role role = new Role("R");
				RoleElementItemTreeNode roleNode = new RoleElementItemTreeNode(role);
				root.add(roleNode);
				ElementItem item = new ElementItem(new Element("E"), "100");
				item.getRoleSecurity().add(new ObjectSecurity(role, item, new int[10]));
				roleNode.add(new RoleElementItemTreeNode(item));
				RoleElementItemsTreeTableModel model = new RoleElementItemsTreeTableModel(app, tree, null, null);
				table[0] = new RoleElementItemsTreeTable(app, model);
				model.reload(root);
				table[0].expandAll();
			}
		});
		// the table hears the new root after the events pending
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				assertTrue(table[0].editCellAt(2, 3));
				assertTrue(String.valueOf(table[0].getEditorComponent()), table[0].getEditorComponent() instanceof JComboBox);
			}
		});
	}
}
