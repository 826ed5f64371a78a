package com.zalvorio.Client.Messenger;

/**
 * A line in a panel that represents a conversation with another user. The isMe
 * flag marks lines sent by the local user.
 *
 */

public class ConversationLine
{
	private boolean		isMe;
	private String		message;

	/**
	 * isMe is true for lines echoed from the local user's own sent messages.
	 */
	public ConversationLine(boolean isMe, String message)
	{
		this.isMe = isMe;
		this.message = message;
	}

	public String toString()
	{
		return getMessage();
	}
	
	public boolean isMe()
	{
		return isMe;
	}

	public String getMessage()
	{
		return message;
	}		
}
