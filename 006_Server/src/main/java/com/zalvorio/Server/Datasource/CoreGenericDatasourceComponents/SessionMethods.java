package com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents;

import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBResults;
import com.zalvorio.Server.Database.DBRow;
import com.zalvorio.Server.Database.DBStatement;

import java.util.Enumeration;
import java.util.Vector;

///--------------------------------------------------------------------------------------
/// Contains all methods used to operate data access for sessions.
///--------------------------------------------------------------------------------------
public class SessionMethods
{

	/**
	 * Writes only sessions not yet logged, all in one transaction committed at the end, or rolled
	 * back on a failure; autocommit is on again afterwards.
	 */
	public static void logSessions(Application application, final DBConnection connection, final Vector sessions) throws Exception
	{
		Session session;
		DBStatement stmt;
		Enumeration e = sessions.elements();
		Vector<Session> written = new Vector<Session>();

		// Autocommit is turned off so the whole batch is committed together.
		connection.setAutoCommit(false);

		try
		{
			while (e.hasMoreElements())
			{
				session = (Session) e.nextElement();

				if (session.isWrittenToLog())
					continue;

				stmt = connection.createStatement(0, "SYSTEM_SESSION_LOG_UPDATE");
				stmt.addParameter(session.getSessionNo());
				stmt.addParameter(session.getUser().getUserName());
				stmt.addParameter(session.getDateCreated());
				if (session.getDateRemoved() != null)
					stmt.addParameter(session.getDateRemoved());
				else
					stmt.addNullParameter(91);	// java.sql.Types.TIMESTAMP
				stmt.execute();
				// Marked only after the whole batch is committed, so a failure leaves all unmarked for a
				// later attempt.
				written.addElement(session);
			}

			connection.commit();
		}
		catch (Exception ex)
		{
			connection.rollback();
			throw ex;
		}
		finally
		{
			// Autocommit is turned back on so later work on the connection is not left in a
			// transaction.
			connection.setAutoCommit(true);
		}
		for (Session s : written)
			s.setIsWrittenToLog(true);
	}

	public static Vector<Session> getSessionsLog(Application application, final DBConnection connection) throws Exception
	{
		Session session;
		DBStatement stmt;
		DBRow row;
		DBResults results;
		User user;
		Vector<Session> v = new Vector<Session>();

		stmt = connection.createStatement(0, "SYSTEM_SESSION_LOG_RETRIEVE");

		results = stmt.execute();

		if(results == null || results.getNoResultSets() <= 0)
			return v;

		while (results.getResultSet(0).hasMoreRows())
		{
			row = results.getResultSet(0).getNextRow();

			// A user name not found in the user list keeps a placeholder user with an empty second
			// field.
			user = new User(row.getField(1).getSData(), "");
			int i = application.getUserList().indexOf(user);
			if (i >= 0)
				user = application.getUserList().elementAt(i);
			session = new Session(row.getField(0).getIData(), user);
			// Sessions read back are treated as logged and inactive.
			session.setIsWrittenToLog(true);
			session.setIsActive(false);
			session.setDateCreated(row.getField(2).getTsData());
			session.setDateRemoved(row.getField(3).getTsData());

			v.addElement(session);
		}
		return v;
	}

	public static void deleteLoggedSession(Application application, final DBConnection connection, final Session session) throws Exception
	{
		// A logged session is identified by number, user name and creation date together.
		DBStatement stmt = connection.createStatement(0, "SYSTEM_SESSION_LOG_DELETE");
		stmt.addParameter(session.getSessionNo());
		stmt.addParameter(session.getUser().getUserName());
		stmt.addParameter(session.getDateCreated());
		stmt.execute();
	}

}
