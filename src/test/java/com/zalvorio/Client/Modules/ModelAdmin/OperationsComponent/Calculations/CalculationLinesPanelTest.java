package com.zalvorio.Client.Modules.ModelAdmin.OperationsComponent.Calculations;

import static org.junit.Assert.assertTrue;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.SessionManager;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;

import java.lang.reflect.Field;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Model admin's calculations: the lines table that a shown lines panel is given in place of the
 * old one is laid out.
 */
public class CalculationLinesPanelTest
{
	private CalculationLinesPanel linesPanel;

	@Test
	public void aShownLinesPanelLaysOutItsNewTable() throws Exception
	{
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				Application application = new Application();
				try
				{
					Field field = SessionManager.class.getDeclaredField("connectedSession");
					field.setAccessible(true);
					field.set(application.getSessionManager(), new Session(1, new User("ADMIN", "")));
				}
				catch (Exception ex)
				{
					throw new RuntimeException(ex);
				}
				ModelAdminDataModel dataModel = new ModelAdminDataModel(application);
				linesPanel = new CalculationLinesPanel(application, 0, new CalculationWiredDataModel(dataModel, new CalculationsTableModel(application, dataModel, null, null)), dataModel);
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
