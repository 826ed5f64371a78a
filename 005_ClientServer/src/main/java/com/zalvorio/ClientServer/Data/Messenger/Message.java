package com.zalvorio.ClientServer.Data.Messenger;

import com.zalvorio.ClientServer.Data.General.GoTo;
import com.zalvorio.ClientServer.Data.Session.User;

import java.io.Serializable;

/**
 * A messenger message from one user to another. The server's messenger numbers it when queued;
 * it may carry a GoTo link, and the sender's own copy is marked as from me.
 */
public class Message implements Serializable {

	private static final long serialVersionUID = 50000L;

	private int messageId = -1;
	private User fromUser;
	private User toUser;
	private String message;
	private boolean fromMe = false;
	private boolean goTo = false;
	private GoTo goToLink = new GoTo();

	public Message(User fromUser, User toUser, String message) {
		this.fromUser = fromUser;
		this.toUser = toUser;
		this.message = message;
	}

	public int getMessageId() {
		return messageId;
	}

	public void setMessageId(int messageId) {
		this.messageId = messageId;
	}

	public User getFromUser() {
		return fromUser;
	}

	public User getToUser() {
		return toUser;
	}

	public String getMessage() {
		return message;
	}

	public boolean isFromMe() {
		return fromMe;
	}

	public void setIsFromMe(boolean fromMe) {
		this.fromMe = fromMe;
	}

	public boolean isGoTo() {
		return goTo;
	}

	public void setGoTo(boolean goTo) {
		this.goTo = goTo;
	}

	/**
	 * The link the message carries; it counts only while isGoTo is true.
	 */
	public GoTo getGoTo() {
		return goToLink;
	}
}
