package com.zalvorio.Client.Modules.ModelAdmin.OperationsComponent.Workflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.UIComponents.ComboBox.SearchableComboBox;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeContainer;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.ModelAdmin.Workflow.WorkflowMapping;

import javax.swing.DefaultCellEditor;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;

import org.junit.Test;

/**
 * Model admin > Workflow > Mapping: once a mapping's tree is set and the events it sends are
 * handled, the table shows its node and the routing column still has the routings list as its
 * editor, its renderer and its width.
 */
public class MappingTreeTableTest
{
	private MappingTreeTable table;

	@Test
	public void routingColumnKeepsItsRoutingsListAfterTheTreeIsSet() throws Exception
	{
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				Application application = new Application();
				table = new MappingTreeTable(application, new ModelAdminDataModel(application), null);
				Tree tree = new Tree("ORG");
				tree.getRoot().add(new TreeNodeContainer(new TreeNode(tree, 1)));
				WorkflowMapping mapping = new WorkflowMapping(new Element("DEPT"));
				mapping.setTree(tree);
				table.setTree(tree, mapping);
			}
		});
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
			}
		});
		assertEquals(1, table.getRowCount());
		TableColumn column = table.getColumnModel().getColumn(1);
		assertTrue(((DefaultCellEditor) column.getCellEditor()).getComponent() instanceof SearchableComboBox);
		assertTrue(column.getCellRenderer() instanceof MappingTreeTableRenderer);
		assertEquals(200, column.getPreferredWidth());
	}
}
