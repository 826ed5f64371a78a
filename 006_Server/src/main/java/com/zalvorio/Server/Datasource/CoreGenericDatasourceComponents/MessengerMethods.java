/*
 * Static helpers for the messenger. Two of them read and replace the stored messenger params
 * through named statements on the given connection. A third builds a mail message from two users
 * and hands it to SendMail with the application's mail session. The last queues an in-app Message
 * on the application's messenger. No method keeps state of its own.
 */
package com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents;

import com.zalvorio.ClientServer.Data.Messenger.Message;
import com.zalvorio.ClientServer.Data.Messenger.MessengerParams;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBResults;
import com.zalvorio.Server.Database.DBRow;
import com.zalvorio.Server.Database.DBStatement;
import com.zalvorio.Server.Utilities.Mail.SendMail;
import com.zalvorio.Server.Utilities.Mail.SimpleMailMessage;

public class MessengerMethods
{
	///--------------------------------------------------------------------------------------
	/// Returns saved messenger params for this datasource.
	///--------------------------------------------------------------------------------------
	public static MessengerParams getMessengerParams(final Application application, final DBConnection connection) throws Exception
	{
		// These defaults are returned unchanged when the statement yields no result set or no
		// rows.
		MessengerParams params = new MessengerParams(true, 3);
		
		DBStatement stmt = connection.createStatement(0, "MESSENGER_GET_PARAMS");
		DBResults results = stmt.execute();
		if (results.getNoResultSets() == 0)
			return params;
		// Each row overwrites both values, so when several rows come back the last one read wins.
		// Field 0 holds a Y/N flag that is converted to a boolean.
		while (results.getResultSet(0).hasMoreRows())
		{
			DBRow row = results.getResultSet(0).getNextRow();
			params.setEnabled(CommonUtilities.YNToBoolean(row.getField(0).getSData()));
			params.setPollIntervalInSeconds(row.getField(1).getIData());
		}
		return params;
	}

	///--------------------------------------------------------------------------------------
	/// Updates messenger params for the datasource.
	///--------------------------------------------------------------------------------------
	public static void updateMessengerParams(final Application application, final DBConnection connection, final MessengerParams params) throws Exception
	{
		// The stored params are replaced by a delete followed by an insert. The two statements run
		// separately, and nothing here commits or rolls back.
		DBStatement stmt = connection.createStatement(0, "MESSENGER_DELETE_PARAMS");
		stmt.execute();
		
		stmt = connection.createStatement(0, "MESSENGER_INSERT_PARAMS");
		stmt.addParameter(params.isEnabled());
		stmt.addParameter(params.getPollIntervalInSeconds());
		stmt.execute();
	}

	@SuppressWarnings("javadoc")
	public static void sendEMailMessage(Application application, User fromUser, User toUser, String message, String subject) throws Exception
	{
		String fromAddress = fromUser.toString();
		// The sender is looked up in the application's user list by equality, and the listed
		// entry's e-mail is used. If that e-mail is blank, the entry's toString() is used instead.
		// If the user is not listed, fromUser.toString() is kept.
		int i = application.getUserList().indexOf(fromUser);
		if (i >= 0)
		{
			fromAddress = application.getUserList().get(i).getUserEMail();
			if (fromAddress.trim().length() == 0)
				fromAddress = application.getUserList().get(i).toString();
		}
		SimpleMailMessage mmessage = new SimpleMailMessage();
		mmessage.setContent(message);
		mmessage.setFromAddress(fromAddress);
		// The recipient address is taken from toUser as passed, without a lookup in the user list.
		mmessage.setToAddress(toUser.getUserEMail());
		mmessage.setSubject(subject);
		mmessage.setMailSession(application.getParameters().getMailParameters().getMailSession());
		SendMail.sendSimple(application,mmessage);
	}

	@SuppressWarnings("javadoc")
	public static void sendMessengerMessage(Application application, User fromUser, User toUser, String message) throws Exception
	{
		// Only the in-memory messenger receives the message; no statement runs on a connection.
		Message mmessage = new Message(fromUser, toUser, message);
		application.getMessenger().addMessage(mmessage);
	}

}
