/*
 * Carries one Message to be sent, together with its RequestBatch, and declares the checks for it:
 * a valid session and user, a role requirement of 3 whoever the sender is, and application area 0.
 * The message is fixed at construction and read back through getMessage, while the batch is
 * attached later through setRequestBatch.
 */
package com.zalvorio.ClientServer.RequestResponse.Messenger;

import com.zalvorio.ClientServer.Data.Messenger.Message;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

/** Client request to send a new message.
 * It just carries the message. */
public class SendMessengerMessageRequest implements Request,Serializable{
	
	private static final long serialVersionUID = 50000L;

	/**
	 * Set only by the constructor, and no check rejects null.
	 */
	private Message message;
	
	private RequestBatch batch;
	
	public SendMessengerMessageRequest(Message theMessage){
				
		//Set local message
		message = theMessage;
	}
    
	public Message getMessage() {
        return message;
    }
	
    @Override
	public String getResponderClass() {
		return "com.zalvorio.Server.Responders." + "Messenger.SendMessengerMessageResponder";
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
	 * Unlike GetMessengerMessagesRequest, this compares no names, so every sender is held to the
	 * same fixed level.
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
