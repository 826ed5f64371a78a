/*
 * Holds the message history with one other user and, optionally, the ConversationPanel that shows
 * it. getMessages returns the live vector, so panels and table models read and append to the same
 * list. equals compares only the other user, so two conversations with the same user are equal
 * whatever their messages.
 */
package com.zalvorio.Client.Messenger;

import com.zalvorio.ClientServer.Data.Messenger.Message;
import com.zalvorio.ClientServer.Data.Session.User;

import java.util.Vector;

/**
 * A class that represents a conversation with another user
 *
 */

public class Conversation
{
	private User 				fromUser;
	/**
	 * One shared list: ConversationPanel adds its local echoes to it, and ConversationTableModel
	 * reads rows from it.
	 */
	private Vector<Message> 	messages = new Vector<Message>();
	private ConversationPanel	conversationPanel;
	
	public Conversation(User fromUser)
	{
		this.fromUser = fromUser;
	}
	
	public boolean equals(Object o)
	{
		if (!(o instanceof Conversation)) return false;
		Conversation other = (Conversation)o;
		
		return other.getFromUser().equals(getFromUser());		
	}
	

	public void addMessage(Message message)
	{
		getMessages().addElement(message);
	}
	

	public Vector<Message> getMessages()
	{
		return messages;
	}


	public User getFromUser()
	{
		return fromUser;
	}


	
	public ConversationPanel getConversationPanel()
	{
		return conversationPanel;
	}

	public void setConversationPanel(ConversationPanel conversationPanel)
	{
		this.conversationPanel = conversationPanel;
	}	
}
