/*
 * Keeps in-memory messages queued for users, along with the messenger settings. start loads the
 * settings through the core data source and commits the given connection; setParams replaces them
 * in memory and writes them back on a fresh connection. addMessage stamps each message with the
 * next counter value and queues it. retrieveMessages hands over and removes every message
 * addressed to one user. Both lock on this instance, so numbering and the find-and-remove step do
 * not interleave. getUsers lists every known user and marks those that currently hold a session.
 */
package com.zalvorio.Server.Messenger;

import com.zalvorio.ClientServer.Data.Messenger.Message;
import com.zalvorio.ClientServer.Data.Messenger.MessengerParams;
import com.zalvorio.ClientServer.Data.Messenger.MessengerUser;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;

import java.util.Vector;

public class Messenger
{   
    private Application application;

    /**
     * Pending messages in arrival order; entries leave only through retrieveMessages or stop.
     */
    private Vector<Message> messages = new Vector<Message>();

    /**
     * Next id to assign. It starts at 0 and stop does not reset it, so ids keep rising across a
     * stop and start of the same instance.
     */
    private int messageId = 0;
    
    private MessengerParams params;

	public Messenger(Application application)
	{
		this.application = application;
	}

	public void start(DBConnection sourceDBConnection) throws Exception
	{
	    params = application.getCoreDataSource().getMessengerParams(application,sourceDBConnection);
	    sourceDBConnection.commit();

	}


	public void stop()
	{
	    // Drops every queued, undelivered message; params and the id counter are kept.
	    messages.removeAllElements();
	}
	
	public void setParams(MessengerParams params, Session session)
	{
	    // The in-memory copy is replaced before the database write, so it stays in effect even
	    // when the write fails and is rolled back.
	    this.params = params;
	    DBConnection dbConnection = null;
	    try
	    {
            dbConnection = application.createConnection();
            // Ties the new connection to the caller's session before the update runs.
            dbConnection.setSessionInfo(session);

            application.getCoreDataSource().updateMessengerParams(application,dbConnection,params);

	        dbConnection.commitAndClose();
	    }
	    catch(Exception ex)
	    {
	        // dbConnection is still null if createConnection itself threw; otherwise the partial
	        // update is undone and closed. The error is logged, not rethrown, so callers see no
	        // failure.
	        if (dbConnection != null)
	        {
	            dbConnection.rollback();
	            dbConnection.close();
	        }
	        application.log(ex);
	    }
	}
	
	public MessengerParams getParams()
	{
	    return params;
	}
	
    public void addMessage(Message message)
    {
        synchronized (this)
        {
            // Example: with messageId at 4, this message gets id 4 and the next one gets 5.
            message.setMessageId(messageId);
            messageId++;
            messages.addElement(message);
        }
    }

    public Vector<Message> retrieveMessages(User forUser)
    {
        Vector<Message> result = new Vector<Message>();

        synchronized (this)
        {
            for (Message message : messages)
            {
                if (message.getToUser().equals(forUser))
                {
                    result.addElement(message);
                }
            }
            // Removal happens after the loop because removing from the Vector during the for-each
            // would throw ConcurrentModificationException.
            messages.removeAll(result);
        }
        return result;
    }
    
    public Vector<MessengerUser> getUsers()
    {
        Vector<Session> sessions = application.getSessionManager().getCurrentSessions();
        
        
        Vector<User> activeUsers = new Vector<User>();
        
        Vector<User> allUsers = application.getUserList();
        Vector<MessengerUser> messengerUsers = new Vector<MessengerUser>();
        
        for (Session session : sessions)
        {
            activeUsers.addElement(session.getUser());
        }
        
        for (User user : allUsers)
        {
            MessengerUser mUser = new MessengerUser(user);
            messengerUsers.addElement(mUser);
            // indexOf compares with equals, so a user counts as connected if any current session's
            // user equals it; a user with several sessions still appears once.
            if (activeUsers.indexOf(user) >= 0)
            {
                mUser.setConnected(true);
            }
            else
            {
                mUser.setConnected(false);
            }
        }
        
        return messengerUsers;
        
    }

}
