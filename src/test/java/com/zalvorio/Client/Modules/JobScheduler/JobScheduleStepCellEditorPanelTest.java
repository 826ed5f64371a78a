package com.zalvorio.Client.Modules.JobScheduler;

import static org.junit.Assert.assertFalse;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.InProcessClient;
import com.zalvorio.Client.UIComponents.Dialogs.StdDialog;
import com.zalvorio.ClientServer.Data.JobScheduler.JobScheduleItems;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** The dialog of a job step's Scheduled Object cell: a tree of schedulable types and their items. */
public class JobScheduleStepCellEditorPanelTest
{
	@Test
	public void okIsOffOnceTheKeysMoveFromAnItemToItsType() throws Exception
	{
		final StdDialog[] dialog = new StdDialog[1];
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				Application app = new Application();
				JobSchedulerDataModel dm = new JobSchedulerDataModel(app);
				JobScheduleItems reports = new JobScheduleItems("Report", false);
				reports.addItem(new String[] { "SALES" });
				dm.getJobSchedulables().add(reports);
				JobScheduleStepCellEditorPanel panel = new JobScheduleStepCellEditorPanel(app, dm, new JobScheduleStepsTableModel(app, dm, null));
				dialog[0] = new StdDialog(null, app, true);
				panel.setDialog(dialog[0]);
				JTree tree = (JTree) InProcessClient.find(panel, JTree.class).get(0);
				// the user clicks the item SALES, then presses the up arrow to its type
				tree.expandRow(1);
				tree.setSelectionRow(2);
				Rectangle r = tree.getRowBounds(2);
				panel.mousePressed(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, 0, 0, r.x + 1, r.y + 1, 1, false));
				tree.setSelectionRow(1);
			}
		});
		assertFalse(dialog[0].getOkButton().isEnabled());
	}
}
