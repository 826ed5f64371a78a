/*
 * Carries one Reforecast to be cancelled to a server-side responder that is named by a string. It
 * also sets fixed access requirements: a valid session and user, major role value 3, and
 * application areas 3 and 4.
 */
package com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Operations.Reforecast;

import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.Reforecast;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

public class CancelReforecastRequest implements Request, Serializable {
	private static final long serialVersionUID = 50000L;
	
	//members
	private RequestBatch batch;
	
	private Reforecast reforecast;
	
	//construction
	public CancelReforecastRequest(Reforecast reforecast) {
		this.reforecast = reforecast;
	}

	//methods
	public String getResponderClass() {
		// The responder is named only as a string, so moving or renaming that class means editing
		// this literal by hand.
		return "com.zalvorio.Server.Responders."+
		"ModelAdmin.Operations.Reforecast.CancelReforecastResponder";
	}

	public RequestBatch getRequestBatch() {
		return batch;
	}
	
	public void setRequestBatch(RequestBatch batch) {
		this.batch = batch;		
	}

	@Override
	public int[] getApplicationAreas() {
		return new int[]{
				3,
				4};
	}

	@Override
	public int getMajorRoleRequirement() {
		return 3;
	}
	
	@Override
	public boolean requireValidSession() {
		return true;
	}
	
	public boolean requireValidUser() {
		return true;
	}

	public String toXML() {
		return "";
	}
	
	public boolean fromXML(String data) {
		return false;
	}
	
	//accessors and mutators
	public Reforecast getReforecast() {
		return this.reforecast;
	}

}
