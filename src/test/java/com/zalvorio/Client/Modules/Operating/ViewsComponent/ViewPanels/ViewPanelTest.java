package com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewPanels;

import static com.zalvorio.Client.Modules.InProcessClient.find;
import static org.junit.Assert.assertTrue;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.SessionManager;
import com.zalvorio.Client.Modules.Operating.OperatingDataModel;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewsComponent;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.lang.reflect.Field;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * A version's view panel as Operating builds it (no server), little wider than its row of view,
 * year and selection (in the client's first frame, 1024 pixels wide, the row of a view's names
 * leaves less room than the tool bar needs): the tool bar, with "Switch to Journal Entry", is laid
 * out where it shows.
 */
public class ViewPanelTest
{
	private ViewPanel panel;

	@Test
	public void theToolBarShowsInANarrowPanel() throws Exception
	{
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				Application app = new Application();
				try
				{
					Field field = SessionManager.class.getDeclaredField("connectedSession");
					field.setAccessible(true);
					field.set(app.getSessionManager(), new Session(1, new User("ADMIN", "")));
				}
				catch (Exception ex)
				{
					throw new RuntimeException(ex);
				}
				OperatingDataModel dm = new OperatingDataModel(app);
				ViewsComponent views = new ViewsComponent(app, app.getModuleManager().getModule("Operating"), dm, new BorderLayout());
				panel = new ViewPanel(app, new Version("JUNIT VP VERSION"), views, dm);
				panel.setSize(2000, 500);
				layout(panel);
				ViewSelector selector = (ViewSelector)find(panel, ViewSelector.class).get(0);
				panel.setSize(SwingUtilities.convertRectangle(selector.getParent(), selector.getBounds(), panel).x + selector.getWidth() + 20, 500);
				layout(panel);
			}
		});
		JButton journal = null;
		for (Component c : find(panel, JButton.class))
			if ("Switch to Journal Entry".equals(((JButton)c).getToolTipText()))
				journal = (JButton)c;
		for (Component c = journal; c != panel; c = c.getParent())
			assertTrue(c.getParent().getClass().getName() + " holds " + c.getBounds(),
					new Rectangle(c.getParent().getSize()).contains(c.getBounds()));
	}

	private static void layout(Component c)
	{
		c.doLayout();
		if (c instanceof Container)
			for (Component child : ((Container)c).getComponents())
				layout(child);
	}
}
