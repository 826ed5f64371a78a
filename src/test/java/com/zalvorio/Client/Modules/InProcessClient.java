package com.zalvorio.Client.Modules;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.SessionManager;
import com.zalvorio.Client.Transactions.ClientToServerPipe;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.ClientServer.RequestResponse.ResponseBatch;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.ClientPipe;
import com.zalvorio.Server.Responders.Responder;

import java.awt.Component;
import java.awt.Container;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.SwingUtilities;

/** The client of the modules' tests: its session's requests go to the server's responders in this JVM. */
public final class InProcessClient {

	private InProcessClient() {
	}

	/**
	 * The client, its session (the server's, logged in) connected through a pipe to the server's
	 * responders, called as the responder tests call them, behind the licence's check.
	 */
	public static Application client(final com.zalvorio.Server.Application server, final Session session) throws Exception {
		final Application[] app = new Application[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				app[0] = new Application(new String[] { "FMW Documents" }, false, null, false, false);
			}
		});
		SessionManager manager = app[0].getSessionManager();
		set(manager, "mainPipe", new ClientToServerPipe(app[0], "") {
			public ResponseBatch sendRequestBatch(RequestBatch batch) {
				try {
					ResponseBatch responses = new ResponseBatch(false);
					DBConnection connection = server.createConnection();
					connection.setAutoCommit(true);
					try {
						for (Request request : ClientPipe.sent(batch).getRequests()) {
							Response response = Class.forName(request.getResponderClass()).asSubclass(Responder.class)
									.newInstance().processRequest(request, server, connection, Locale.US, session);
							responses.addResponse(response, response.isError());
						}
					} finally {
						connection.close();
					}
					return ClientPipe.sent(responses);
				} catch (Exception ex) {
					throw new RuntimeException(ex);
				}
			}
		});
		set(manager, "isConnected", true);
		set(manager, "connectedUser", session.getUser());
		set(manager, "connectedUserName", session.getUser().getUserName());
		set(manager, "connectedSessionNo", session.getSessionNo());
		set(manager, "connectedSession", session);
		set(manager, "connectedLocale", Locale.US);
		return app[0];
	}

	private static void set(Object object, String name, Object value) throws Exception {
		Field field = object.getClass().getDeclaredField(name);
		field.setAccessible(true);
		field.set(object, value);
	}

	/** The components of the type in a component's tree, the component first. */
	public static List<Component> find(Component c, Class<?> type) {
		List<Component> found = new ArrayList<Component>();
		if (type.isInstance(c))
			found.add(c);
		if (c instanceof Container)
			for (Component child : ((Container)c).getComponents())
				found.addAll(find(child, type));
		return found;
	}
}
