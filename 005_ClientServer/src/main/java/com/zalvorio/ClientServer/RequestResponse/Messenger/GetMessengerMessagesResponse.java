/*
 * Carries the answer to a message request: the Vector of Message objects and the MessengerParams
 * given to the constructor, handed back unchanged through getters. isError is fixed at false, and
 * the identifier is a literal copy of the class name.
 */
package com.zalvorio.ClientServer.RequestResponse.Messenger;

import com.zalvorio.ClientServer.Data.Messenger.Message;
import com.zalvorio.ClientServer.Data.Messenger.MessengerParams;
import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;
import java.util.Vector;

/** Messenger message response, returns the list of messages and the params */
public class GetMessengerMessagesResponse implements Response,Serializable {

	private static final long serialVersionUID = 50000L;

	private Vector<Message> messages;
	private MessengerParams params;
	
	/**
	 * Stores the given references as they are, so later changes to the Vector show through
	 * getMessages. No check rejects null.
	 */
	public GetMessengerMessagesResponse(Vector<Message> theMessages,MessengerParams theParams){
		messages = theMessages;
		params = theParams;
	}

	
	
	public Vector<Message> getMessages() {
		return messages;
	}

	public MessengerParams getParams() {
		return params;
	}

	@Override
	public String toXML() {
		return "";
	}

	@Override
	public boolean fromXML(String xml) {
		return false;
	}

	@Override
	public String toString() {
		return "";
	}

	@Override
	public boolean isError() {
		return false;
	}

	@Override
	public String getIdentifier() {
		return "GetMessengerMessagesResponse";
	}

}
