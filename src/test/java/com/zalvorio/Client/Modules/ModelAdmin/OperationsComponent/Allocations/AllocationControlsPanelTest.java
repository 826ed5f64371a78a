package com.zalvorio.Client.Modules.ModelAdmin.OperationsComponent.Allocations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.InProcessClient;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.Versions.VersionDataCopyUI;
import com.zalvorio.Client.Modules.ModelAdmin.OperationsComponent.Reforecasts.ReforecastControlsPanel;
import com.zalvorio.Client.Modules.ModelAdmin.OperationsComponent.Reforecasts.ReforecastWiredDataModel;
import com.zalvorio.Client.Modules.ModelAdmin.OperationsComponent.Reforecasts.ReforecastsTableModel;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.Allocation;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.Reforecast;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.VersionClassYear;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.Server.Database.DBConnectionTest;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Model admin, with a class that no tree shares a key element with: a new allocation or reforecast
 * of it is shown (setAllocation, setReforecast) and keeps its source class, and the copy version
 * data panel takes the tree node selector's event (which has no command) when it is given no trees.
 * The lines table that a shown lines panel is given in place of the old one is laid out.
 */
public class AllocationControlsPanelTest
{
	private Allocation allocation;
	private Reforecast reforecast;

	@Test
	public void anAllocationAndAReforecastOfAClassWithoutTreesAreShown() throws Exception
	{
		DBConnectionTest.startServer();
		com.zalvorio.Server.Application server = com.zalvorio.Server.Application.getInstance();
		final Application application = InProcessClient.client(server, new Session(1, server.getUserNoPassword(new User("ADMIN", ""))));
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				ModelAdminDataModel dataModel = new ModelAdminDataModel(application);
				ClassOutline co = new ClassOutline("ALLOC CLASS");
				Version version = new Version("ALLOC VERSION");
				version.getClassRelationships().add(co);
				co.getVersionRelationships().add(version);
				Year year = new Year("ALLOC YEAR");
				dataModel.getAllocationSet().getAllClasses().add(co);
				dataModel.getAllocationSet().getAllVersions().add(version);
				dataModel.getAllocationSet().getAllYears().add(year);
				dataModel.getReforecastSet().getAllClasses().add(co);
				dataModel.getReforecastSet().getAllVersions().add(version);
				dataModel.getReforecastSet().getAllYears().add(year);

				allocation = new Allocation("ALLOC");
				allocation.setSourceVersionClassYear(new VersionClassYear(version, co, year));
				allocation.setTargetVersionClassYear(new VersionClassYear(version, co, year));
				AllocationWiredDataModel allocationWiring = new AllocationWiredDataModel(dataModel, new AllocationsTableModel(application, dataModel, null, null));
				new AllocationControlsPanel(application, allocationWiring, dataModel).setAllocation(allocation);

				reforecast = new Reforecast("REFORECAST");
				reforecast.setSourceVersionClassYear(new VersionClassYear(version, co, year));
				reforecast.setToDateVersionClassYear(new VersionClassYear(version, co, year));
				reforecast.setTargetVersionClassYear(new VersionClassYear(version, co, year));
				ReforecastWiredDataModel reforecastWiring = new ReforecastWiredDataModel(dataModel, new ReforecastsTableModel(application, dataModel, null, null));
				new ReforecastControlsPanel(application, reforecastWiring, dataModel).setReforecast(reforecast);

				new VersionDataCopyUI(application, dataModel).actionPerformed(new ActionEvent(this, 0, null));
			}
		});
		assertEquals("ALLOC CLASS", allocation.getSourceVersionClassYear().getClassOutline().getClassId());
		assertEquals("ALLOC CLASS", reforecast.getSourceVersionClassYear().getClassOutline().getClassId());
	}

	private AllocationLinesPanel linesPanel;

	@Test
	public void aShownLinesPanelLaysOutItsNewTable() throws Exception
	{
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				Application application = new Application();
				ModelAdminDataModel dataModel = new ModelAdminDataModel(application);
				linesPanel = new AllocationLinesPanel(application, 0, new AllocationWiredDataModel(dataModel, null), dataModel);
				JFrame frame = new JFrame();
				frame.add(linesPanel);
				frame.pack();
				frame.setVisible(true);
			}
		});
		Thread.sleep(500);
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				linesPanel.resetTable(null);
			}
		});
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
			}
		});
		assertTrue(linesPanel.getComponent(0).getWidth() > 0);
	}
}
