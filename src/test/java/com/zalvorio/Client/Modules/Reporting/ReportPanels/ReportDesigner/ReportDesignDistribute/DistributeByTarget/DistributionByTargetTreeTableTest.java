package com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignDistribute.DistributeByTarget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.Table.Editors.CheckBoxCellEditor;
import com.zalvorio.Client.UIComponents.Table.Renderers.SimpleCheckBoxRenderer;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeContainer;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.Reporting.Report;

import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;

import org.junit.Test;

/**
 * A report's Distribution: once a page tree is set and the events it sends are handled, the table
 * shows its page and the "Distributed?" column still has the check box the table gives it, and its
 * width.
 */
public class DistributionByTargetTreeTableTest
{
	private DistributionByTargetTreeTable table;

	@Test
	public void distributedColumnKeepsItsCheckBoxAfterTheTreeIsSet() throws Exception
	{
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				table = new DistributionByTargetTreeTable(new Application(), new Report("RP"), null);
				Tree tree = new Tree("ACCOUNTS");
				tree.getRoot().add(new TreeNodeContainer(new TreeNode(tree, 1)));
				table.setTree(tree);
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
		assertTrue(column.getCellEditor() instanceof CheckBoxCellEditor);
		assertTrue(column.getCellRenderer() instanceof SimpleCheckBoxRenderer);
		assertEquals(70, column.getPreferredWidth());
	}
}
