package com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignDistribute.DistributeByTarget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignDistribute.DistributeByPage.DistributionTargetByPageTableModel;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignWiredDataModel;
import com.zalvorio.Client.Modules.Reporting.ReportingDataModel;
import com.zalvorio.Client.UIComponents.Table.Editors.CheckBoxCellEditor;
import com.zalvorio.Client.UIComponents.Table.Renderers.SimpleCheckBoxRenderer;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeContainer;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.Reporting.Report;
import com.zalvorio.ClientServer.Data.Session.User;

import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;

import org.junit.Test;

/**
 * A report's Distribution: once a page tree is set and the events it sends are handled, the table
 * shows its page and the "Distributed?" column still has the check box the table gives it, and its
 * width. A name typed over a target's listed user that matches no user leaves the listed user as it
 * was.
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

	@Test
	public void anUnknownNameTypedOverAListedUserLeavesThatUserAlone() throws Exception
	{
		final User smith = new User("SMITH", "");
		final DistributionTargetByPageTableModel[] model = new DistributionTargetByPageTableModel[1];
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				Application app = new Application();
				ReportingDataModel dm = new ReportingDataModel(app, app.getModuleManager().getModule("Reporting"));
				dm.getReportSet().getReportDesignElements().getAllUsers().add(smith);
				model[0] = new DistributionTargetByPageTableModel(app, new ReportDesignWiredDataModel(app, new Report("RP"), dm), null);
				model[0].appendRow(0);
				model[0].setValueAt(smith, 0, 0);
				model[0].setValueAt("Jones", 0, 0);
			}
		});
		assertEquals("SMITH", smith.getUserName());
		assertEquals("JONES", model[0].getTarget(0).getUser().getUserName());
	}
}
