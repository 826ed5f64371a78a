package com.zalvorio.Client.Modules.Requests;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.SessionManager;
import com.zalvorio.Client.Modules.Requests.Administration.AdministrationComponent;
import com.zalvorio.Client.Modules.Requests.Administration.Mapping.ReqMappingPanel;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;

import java.awt.Component;
import java.awt.Container;
import java.lang.reflect.Field;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Plan Requests as the client builds it, once the user has logged in (no server: the model is the
 * module's own before it loads): Administration's first sub-component, the request mapping.
 */
public class RequestModuleTest
{
	@Test
	public void theRequestMappingIsEnteredAndLeft() throws Exception
	{
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				try
				{
					Application app = new Application();
					Field field = SessionManager.class.getDeclaredField("connectedSession");
					field.setAccessible(true);
					field.set(app.getSessionManager(), new Session(1, new User("ADMIN", "")));
					AdministrationComponent administration = new AdministrationComponent(app,
						(RequestModule) app.getModuleManager().getModule("Request"), new RequestDataModel(app));
					administration.initialize();
					ReqMappingPanel panel = find(administration);
					// entered on the module's first entry, left, and entered again
					panel.enter();
					panel.exit();
					panel.enter();
				}
				catch (Exception ex)
				{
					throw new RuntimeException(ex);
				}
			}
		});
	}

	private static ReqMappingPanel find(Component c)
	{
		if (c instanceof ReqMappingPanel)
			return (ReqMappingPanel) c;
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents())
				if (find(child) != null)
					return find(child);
		return null;
	}
}
