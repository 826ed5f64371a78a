/*
 * Empty acknowledgement of a sent message. It carries no data, never reports an error, and is told
 * apart from other responses only by its identifier string.
 */
package com.zalvorio.ClientServer.RequestResponse.Messenger;

import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

/** Messenger response to a sent message */
public class SendMessengerMessageResponse implements Response,Serializable {
	
	private static final long serialVersionUID = 50000L;
	
	public SendMessengerMessageResponse(){
		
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

	/**
	 * Matches the simple class name.
	 */
	@Override
	public String getIdentifier() {
		return "SendMessengerMessageResponse";
	}

}
