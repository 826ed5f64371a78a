/*
 * Empty acknowledgement returned after the params are set. Besides the serialization id it holds
 * no fields, it never reports an error, and it identifies itself by the literal class name.
 */
package com.zalvorio.ClientServer.RequestResponse.Messenger;

import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

/** Messenger response to setting the params */
public class SetMessengerParamsResponse implements Response,Serializable {
	
	private static final long serialVersionUID = 50000L;
	
	public SetMessengerParamsResponse(){
		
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
		return "SetMessengerParamsResponse";
	}

}
