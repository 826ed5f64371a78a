package com.zalvorio.Client.Modules.SecurityAdmin.UsersComponent.UserElementItemsSecurity;

import static org.junit.Assert.assertEquals;

import com.zalvorio.Client.Modules.InProcessClient;
import com.zalvorio.Client.Modules.SecurityAdmin.SecurityAdminDataModel;
import com.zalvorio.Client.Modules.SecurityAdmin.SecurityAdminModule;
import com.zalvorio.Client.Modules.SecurityAdmin.SecurityTable;
import com.zalvorio.Client.UIComponents.Misc.LocalString;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnectionTest;

import java.awt.Component;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;

import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * User / Element Items Security as Security admin builds it, its requests answered by the server
 * in this JVM: a user's saved level on an item shows as the user's own (User-Item) when the user
 * is chosen before the element, after the element's items were first shown for another user.
 */
public class UserElementItemsSecuritySubComponentTest
{
	private static final String URL = System.getProperty("fmw.db.url", "jdbc:postgresql://127.0.0.1:5432/fmw");

	private static final String[] MODEL = {
		"insert into security_users (user_name, password, user_long_name) values ('JUNIT UEI USER', 'x', 'JUNIT UEI')",
		"insert into elements (element_id, max_length) values ('JUNIT UEI DEPT', 10), ('JUNIT UEI ACCT', 10)",
		"insert into element_items (element_id, element_item, element_item_description) values ('JUNIT UEI DEPT', 'D100', 'Sales'), ('JUNIT UEI ACCT', 'A100', 'Travel')",
		"insert into security_user_element_items values ('JUNIT UEI USER', 'JUNIT UEI DEPT', 'D100', 4, 4, 4, 4, 4)" };

	private static Application server;

	@BeforeClass
	public static void startServer() throws Exception
	{
		DBConnectionTest.startServer();
		DBConnectionTest.cleanUp();
		server = Application.getInstance();
	}

	@Test
	public void aUsersItemLevelShowsWhenTheUserIsChosenBeforeTheElement() throws Exception
	{
		try
		{
			model(true);
			final com.zalvorio.Client.Application app = InProcessClient.client(server, new Session(1, server.getUserNoPassword(new User("ADMIN", ""))));
			final Object[] source = new Object[1];
			SwingUtilities.invokeAndWait(new Runnable()
			{
				public void run()
				{
					UserElementItemsSecuritySubComponent sub = new UserElementItemsSecuritySubComponent(app,
						(SecurityAdminModule)app.getModuleManager().getModule("SecurityAdmin"), new SecurityAdminDataModel(app));
					sub.enter();
					List<Component> lists = InProcessClient.find(sub, JList.class);
					choose((JList)lists.get(0), "ADMIN");
					choose((JList)lists.get(1), "JUNIT UEI DEPT");
					choose((JList)lists.get(1), "JUNIT UEI ACCT");
					choose((JList)lists.get(0), "JUNIT UEI USER");
					choose((JList)lists.get(1), "JUNIT UEI DEPT");
					source[0] = ((SecurityTable)InProcessClient.find(sub, SecurityTable.class).get(0)).getModel().getValueAt(0, 2);
				}
			});
			assertEquals("User-Item", ((LocalString)source[0]).getKey());
		}
		finally
		{
			model(false);
		}
	}

	private static void choose(JList list, String id)
	{
		ListModel model = list.getModel();
		for (int i = 0; i < model.getSize(); i++)
		{
			Object o = model.getElementAt(i);
			if (id.equals(o instanceof User ? ((User)o).getId() : ((Element)o).getElementId()))
				list.setSelectedIndex(i);
		}
	}

	/** Writes the rows, or removes them (and any left by an earlier run). */
	private static void model(boolean write) throws Exception
	{
		Connection c = DriverManager.getConnection(URL, "postgres", "");
		try
		{
			Statement s = c.createStatement();
			s.execute("delete from security_user_element_items where user_name = 'JUNIT UEI USER'");
			s.execute("delete from element_items where element_id like 'JUNIT UEI %'");
			s.execute("delete from elements where element_id like 'JUNIT UEI %'");
			s.execute("delete from security_users where user_name = 'JUNIT UEI USER'");
			if (write)
				for (String sql : MODEL)
					s.execute(sql);
		}
		finally
		{
			c.close();
		}
	}
}
