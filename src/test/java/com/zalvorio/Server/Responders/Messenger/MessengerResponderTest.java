package com.zalvorio.Server.Responders.Messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.zalvorio.Client.Modules.InProcessClient;
import com.zalvorio.Client.Modules.SystemAdmin.ParametersComponent.ParametersComponent;
import com.zalvorio.Client.Modules.SystemAdmin.SystemAdminDataModel;
import com.zalvorio.ClientServer.Data.Messenger.Message;
import com.zalvorio.ClientServer.Data.Messenger.MessengerParams;
import com.zalvorio.ClientServer.Data.Messenger.MessengerUser;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.RequestResponse.Messenger.GetMessengerMessagesRequest;
import com.zalvorio.ClientServer.RequestResponse.Messenger.GetMessengerMessagesResponse;
import com.zalvorio.ClientServer.RequestResponse.Messenger.GetMessengerUsersRequest;
import com.zalvorio.ClientServer.RequestResponse.Messenger.GetMessengerUsersResponse;
import com.zalvorio.ClientServer.RequestResponse.Messenger.SendMessengerMessageRequest;
import com.zalvorio.ClientServer.RequestResponse.Messenger.SendMessengerMessageResponse;
import com.zalvorio.ClientServer.RequestResponse.Messenger.SetMessengerParamsRequest;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBConnectionTest;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

import javax.swing.JSpinner;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Messenger as the clients run it: System admin saves its settings (db/messenger.sql), ADMIN
 * picks a second user from the Broadcast tab's list and sends a message, and that user's client
 * polls for it: the poll answers with the message and the settings as the server reads them at
 * its start, and hands the message over once, so the next poll has it no more. With no licence the second user is written through
 * the datasource behind the check, as UsersResponderTest does. The server starts as in
 * DBConnectionTest.
 */
public class MessengerResponderTest {

	private static final String NAME = "JUNIT MESSENGER";
	private static final String URL = System.getProperty("fmw.db.url", "jdbc:postgresql://127.0.0.1:5432/fmw");

	@BeforeClass
	public static void startServer() throws Exception {
		DBConnectionTest.startServer();
		DBConnectionTest.cleanUp();
	}

	@Test
	public void aMessageFromAdminIsFetchedOnceByItsUser() throws Exception {
		Application application = Application.getInstance();
		DBConnection connection = application.createConnection();
		connection.setAutoCommit(true);
		Connection c = DriverManager.getConnection(URL, "postgres", "");
		ResultSet saved = c.createStatement().executeQuery("select is_enabled, poll_interval_secs from messenger_params");
		Vector<Object[]> savedRows = new Vector<Object[]>();
		while (saved.next()) savedRows.add(new Object[] {saved.getString(1), saved.getInt(2)});
		User admin = application.getUserNoPassword(new User("ADMIN", ""));
		Session adminSession = new Session(1, admin);
		User user = new User(NAME, "pw", new Date(), true, User.MAJOR_ROLE_PLANNER, "JUnit", "");
		try {
			application.getCoreDataSource().updateUser(application, connection, user, true);
			application.loadUserList(connection);

			// the settings saved before are replaced
			c.createStatement().execute("insert into messenger_params values ('N', 99)");
			new SetMessengerParamsResponder().processRequest(new SetMessengerParamsRequest(new MessengerParams(true, 7)),
					application, null, Locale.US, adminSession);
			assertEquals("Y 7;", rows(c));
			application.getMessenger().start(connection); // read back as the server reads them at its start

			GetMessengerUsersResponse users = (GetMessengerUsersResponse)new GetMessengerUsersResponder().processRequest(
					new GetMessengerUsersRequest(), application, null, Locale.US, adminSession);
			User to = null;
			for (MessengerUser mu : users.getUsers())
				if (mu.getUser().getUserName().equals(NAME)) to = mu.getUser();
			assertNotNull("the second user is listed", to);
			Response sent = new SendMessengerMessageResponder().processRequest(
					new SendMessengerMessageRequest(new Message(admin, to, "hello from ADMIN")), application, null, Locale.US, adminSession);
			assertTrue(sent instanceof SendMessengerMessageResponse);

			Session userSession = new Session(2, application.getUserNoPassword(new User(NAME, "")));
			GetMessengerMessagesResponse polled = poll(application, userSession);
			assertEquals(1, polled.getMessages().size());
			Message got = polled.getMessages().get(0);
			assertEquals("ADMIN", got.getFromUser().getUserName());
			assertEquals("hello from ADMIN", got.getMessage());
			assertTrue(got.getMessageId() >= 0);
			assertTrue(polled.getParams().isEnabled());
			assertEquals(7, polled.getParams().getPollIntervalInSeconds());
			assertEquals("read: the next poll is empty", 0, poll(application, userSession).getMessages().size());
		} finally {
			application.getMessenger().retrieveMessages(user);
			c.createStatement().execute("delete from messenger_params");
			for (Object[] row : savedRows)
				c.createStatement().execute("insert into messenger_params values ('" + row[0] + "', " + row[1] + ")");
			c.createStatement().execute("delete from security_users where user_name = '" + NAME + "'");
			c.close();
			application.loadUserList(connection);
			application.getMessenger().start(connection);
			connection.close();
		}
	}

	/** System admin's Parameters: a poll interval typed in its spinner, not yet entered, is saved. */
	@Test
	public void aPollIntervalTypedInSystemAdminIsSaved() throws Exception {
		Application application = Application.getInstance();
		Connection c = DriverManager.getConnection(URL, "postgres", "");
		String saved = rows(c);
		final com.zalvorio.Client.Application app = InProcessClient.client(application,
				new Session(1, application.getUserNoPassword(new User("ADMIN", ""))));
		try {
			SwingUtilities.invokeAndWait(() -> {
				ParametersComponent params = new ParametersComponent(app, app.getModuleManager().getModule("SystemAdmin"),
						new SystemAdminDataModel(app), null);
				params.initialize();
				params.enter();
				JSpinner poll = (JSpinner)InProcessClient.find(params, JSpinner.class).get(1);
				((JSpinner.DefaultEditor)poll.getEditor()).getTextField().setText("9");
				params.save();
			});
			assertTrue(rows(c), rows(c).endsWith(" 9;"));
		} finally {
			app.getMessenger().stop();
			c.createStatement().execute("delete from messenger_params");
			PreparedStatement insert = c.prepareStatement("insert into messenger_params values (?, ?)");
			for (String row : saved.split(";"))
				if (!row.isEmpty()) {
					insert.setString(1, row.split(" ")[0]);
					insert.setInt(2, Integer.parseInt(row.split(" ")[1]));
					insert.execute();
				}
			c.close();
			DBConnection connection = application.createConnection();
			application.getMessenger().start(connection);
			connection.close();
		}
	}

	private static String rows(Connection c) throws Exception {
		String rows = "";
		ResultSet rs = c.createStatement().executeQuery("select is_enabled, poll_interval_secs from messenger_params");
		while (rs.next()) rows += rs.getString(1) + " " + rs.getInt(2) + ";";
		return rows;
	}

	/** The poll of the user's client, as MessengerTransactions.getMessages sends it. */
	private static GetMessengerMessagesResponse poll(Application application, Session session) throws Exception {
		return (GetMessengerMessagesResponse)new GetMessengerMessagesResponder().processRequest(
				new GetMessengerMessagesRequest(session.getUser()), application, null, Locale.US, session);
	}
}
