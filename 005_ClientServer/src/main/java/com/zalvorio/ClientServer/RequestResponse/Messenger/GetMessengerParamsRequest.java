/*
 * Payload-free request asking for the MessengerParams. Apart from holding the RequestBatch, it
 * only declares its checks: a valid session and user are required, the role requirement is 3, and
 * the application area is 0. The responder is named by a string, so the compiler does not catch a
 * rename or move of that class.
 */
package com.zalvorio.ClientServer.RequestResponse.Messenger;

import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

/** Client request to receive the MessengerParams */
public class GetMessengerParamsRequest implements Request,Serializable {
	
	private RequestBatch batch;
	
	private static final long serialVersionUID = 50000L;

	public GetMessengerParamsRequest(){
				
	}
    
	@Override
	public String getResponderClass() {
		return "com.zalvorio.Server.Responders." + "Messenger.GetMessengerParamsResponder";
	}


	@Override
	public RequestBatch getRequestBatch() {
		return batch; 
	}
	
	@Override 
	public void setRequestBatch(RequestBatch theBatch){
		batch = theBatch;
	}
	
	@Override
	public boolean requireValidSession(){
		return true;
	}
	
	/**
	 * Unlike GetMessengerMessagesRequest, the level ignores the batch, so it can be read even
	 * before setRequestBatch is called.
	 */
	@Override
	public int getMajorRoleRequirement() {
		return 3;
	}

	/**
	 * Built from getApplicationArea, giving {0}.
	 */
	@Override
	public int[] getApplicationAreas() {
		int [] appAreas = new int[1];
		appAreas[0] = getApplicationArea();
		return appAreas;
	}
	
	public int getApplicationArea(){
		return 0;
	}
	

	@Override
	public boolean requireValidUser() {
		return true;
	}
	
	//These functions can remain stubs for now
	@Override
	public String toXML() {
		return "";
	}
	
	@Override
	public boolean fromXML(String xml) {
		return false;
	}


}
