/*
 * Carries the MessengerParams answer. It stores the reference given to the constructor and returns
 * it from getParams, isError is fixed at false, and getIdentifier returns the class's simple name
 * as a literal.
 */
package com.zalvorio.ClientServer.RequestResponse.Messenger;

import com.zalvorio.ClientServer.Data.Messenger.MessengerParams;
import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

/** Messenger response, returns the params */
public class GetMessengerParamsResponse implements Response,Serializable {

	private static final long serialVersionUID = 50000L;

	private MessengerParams params;
	
	public GetMessengerParamsResponse(MessengerParams theParams){
		params = theParams;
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

	/**
	 * Returns an empty string rather than describing params, so logging this object shows nothing
	 * of its content.
	 */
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
		return "GetMessengerParamsResponse";
	}

}
