/*
 * Payload-free request for the Vector of messenger users. Apart from holding the RequestBatch, it
 * declares the checks to apply: a valid session and a valid user are required, the role
 * requirement is 3, and the application area is 0.
 */
package com.zalvorio.ClientServer.RequestResponse.Messenger;

import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

/** Client request to receive a vector of users in the Messenger */
public class GetMessengerUsersRequest implements Request,Serializable{
	
	private RequestBatch batch;
	
	private static final long serialVersionUID = 50000L;

	public GetMessengerUsersRequest(){
				
	}
    
	/**
	 * The name is a concatenated string literal, so it has to be kept in step with the responder's
	 * real package and class name by hand.
	 */
	@Override
	public String getResponderClass() {
		return "com.zalvorio.Server.Responders." + "Messenger.GetMessengerUsersResponder";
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
	 * A fixed value that does not read the batch, so it is usable before setRequestBatch.
	 */
	@Override
	public int getMajorRoleRequirement() {
		return 3;
	}

	/**
	 * One-element array from getApplicationArea, giving {0}.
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
