package com.zalvorio.Server.Managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Utilities.Encryption.DH;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBConnectionTest;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Sessions as the servlet's responders make and end them (ExchangePublicKeyResponder,
 * GetSessionResponder, ReleaseSessionResponder) and as the Dispatcher checks each request, on the
 * server that DBConnectionTest starts with the shipped parameters.
 */
public class SessionManagerTest {

	@BeforeClass
	public static void startServer() throws Exception {
		DBConnectionTest.startServer();
	}

	/** As the client's SessionManager.connect: the keys exchanged, then the log-in with the key's index. */
	private static Session logIn(Application application, DBConnection connection) throws Exception {
		SessionManager sessions = application.getSessionManager();
		long key = sessions.createSecretKey(new DH(DH.TYPE_DEFAULT_PARAMETERS).getDHPublicKey()).getSecretKeyIndex();
		SessionManager.CreateSession cs = sessions.createSession(application, connection, "ADMIN", "admin", null,
				false, null, false, key, "junit");
		assertTrue(cs.sessionCreated);
		return cs.session;
	}

	/** One session a user and no session log: the user logs in again after File > Exit. */
	@Test
	public void aUsersNextSingleSessionWorksAfterTheLastOneEndedUnlogged() throws Exception {
		Application application = Application.getInstance();
		SessionManager sessions = application.getSessionManager();
		Parameters.SessionParameters parameters = application.getParameters().getSessionParameters();
		Field multiple = Parameters.SessionParameters.class.getDeclaredField("allowMultipleSessionsPerUser");
		Field logged = Parameters.SessionParameters.class.getDeclaredField("logInDB");
		multiple.setAccessible(true);
		logged.setAccessible(true);
		boolean wasMultiple = multiple.getBoolean(parameters), wasLogged = logged.getBoolean(parameters);
		DBConnection connection = application.createConnection();
		try {
			multiple.setBoolean(parameters, false);
			logged.setBoolean(parameters, false);
			Session first = logIn(application, connection);
			sessions.releaseSession(sessions.getSession(new Session(first.getSessionNo(), first.getUser())));
			Session next = logIn(application, connection);
			assertTrue(sessions.validateSession(new Session(next.getSessionNo(), next.getUser()), new int[] {0}));
			sessions.releaseSession(next);
		} finally {
			multiple.setBoolean(parameters, wasMultiple);
			logged.setBoolean(parameters, wasLogged);
			connection.close();
		}
	}

	/** No session log: File > Exit takes the session off the server's current sessions (the Messenger's list). */
	@Test
	public void anEndedUnloggedSessionLeavesTheCurrentSessions() throws Exception {
		Application application = Application.getInstance();
		SessionManager sessions = application.getSessionManager();
		Parameters.SessionParameters parameters = application.getParameters().getSessionParameters();
		Field logged = Parameters.SessionParameters.class.getDeclaredField("logInDB");
		logged.setAccessible(true);
		boolean wasLogged = logged.getBoolean(parameters);
		DBConnection connection = application.createConnection();
		try {
			logged.setBoolean(parameters, false);
			Session session = logIn(application, connection);
			sessions.releaseSession(sessions.getSession(new Session(session.getSessionNo(), session.getUser())));
			assertFalse(sessions.getCurrentSessions().contains(session));
		} finally {
			logged.setBoolean(parameters, wasLogged);
			connection.close();
		}
	}

	@Test
	public void aUsersNextSessionWorksAfterTheLastOneEndedAndTheEndedOneIsLogged() throws Exception {
		Application application = Application.getInstance();
		SessionManager sessions = application.getSessionManager();
		DBConnection connection = application.createConnection();
		try {
			Session first = logIn(application, connection);
			// File > Exit: a ReleaseSessionRequest, with the session that the Dispatcher found
			sessions.releaseSession(sessions.getSession(new Session(first.getSessionNo(), first.getUser())));

			Session next = logIn(application, connection);
			assertTrue("the Dispatcher takes the new session's requests",
					sessions.validateSession(new Session(next.getSessionNo(), next.getUser()), new int[] {0}));

			Session logged = null;
			for (Session s : sessions.getAllSessions()) {
				if (s.getSessionNo() == first.getSessionNo() && s.getDateCreated().getTime() == first.getDateCreated().getTime()) logged = s;
			}
			assertTrue("System admin lists the ended session from the log", logged != null && logged.isWrittenToLog());
			assertFalse(logged.isActive());
			assertEquals(first.getDateRemoved().getTime(), logged.getDateRemoved().getTime());
			sessions.releaseSession(next);
		} finally {
			connection.close();
		}
	}
}
