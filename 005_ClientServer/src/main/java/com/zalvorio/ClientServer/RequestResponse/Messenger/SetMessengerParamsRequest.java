/*
 * Carries the MessengerParams a client wants stored, plus the RequestBatch it travels in. Unlike
 * the other messenger requests here, it uses application area 1 and a fixed role requirement of 0,
 * though a valid session and user are still required. The params are set once in the constructor
 * and returned unchanged by getParams.
 */
package com.zalvorio.ClientServer.RequestResponse.Messenger;

import com.zalvorio.ClientServer.Data.Messenger.MessengerParams;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

/** Request to set the messenger parameters */
public class SetMessengerParamsRequest implements Request,Serializable{
	
	private static final long serialVersionUID = 50000L;

	private MessengerParams params;
	
	private RequestBatch batch;
	
	public SetMessengerParamsRequest(MessengerParams theParams){
				
		//Set local params info
		params = theParams;
	}
    
	public MessengerParams getParams() {
        return params;
    }
	
    @Override
	public String getResponderClass() {
		return "com.zalvorio.Server.Responders." + "Messenger.SetMessengerParamsResponder";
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
	 * Fixed at 0 and independent of the batch, so it can be read before setRequestBatch.
	 */
	@Override
	public int getMajorRoleRequirement() {
		return 0;
	}

	@Override
	public int[] getApplicationAreas() {
		int [] appAreas = new int[1];
		appAreas[0] = getApplicationArea();
		return appAreas;
	}
	
	/**
	 * getApplicationAreas wraps this into {1}.
	 */
	public int getApplicationArea(){
		return 1;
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
