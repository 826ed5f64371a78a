/*
 * Carries the User whose messages are wanted, plus the RequestBatch it travels in, and answers the
 * access checks a Request must answer: a valid session and a valid user are required, the
 * application area is 0, and the role level depends on who is asking. The batch is attached
 * through setRequestBatch after construction, and it must be set before getMajorRoleRequirement is
 * called, because that method reads the batch's user name.
 */
package com.zalvorio.ClientServer.RequestResponse.Messenger;

import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

/** Client request to receive the messages of a user */
public class GetMessengerMessagesRequest implements Request,Serializable{
	
	private static final long serialVersionUID = 50000L;

	private User user;
	
	private RequestBatch batch;
	
	public GetMessengerMessagesRequest(User forUser){
				
		//Set local user info
		user = forUser;
	}
    
	public User getUser() {
        return user;
    }
	
    @Override
	public String getResponderClass() {
		return "com.zalvorio.Server.Responders." + "Messenger.GetMessengerMessagesResponder";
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
	 * Compares the two names case-insensitively by upper-casing both. For "alice" against "ALICE",
	 * both become "ALICE", so 3 is returned, and any other name gives 0. A null batch, user or
	 * name makes this throw NullPointerException.
	 */
	@Override
	public int getMajorRoleRequirement() {
		//Check the requested user name against the sending user name
		if(user.getUserName().toUpperCase().equals(getRequestBatch().getUserName().toUpperCase() ))
			return 3;
		else
			return 0;
	}

	/**
	 * Wraps the single area from getApplicationArea in a one-element array, here {0}.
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
