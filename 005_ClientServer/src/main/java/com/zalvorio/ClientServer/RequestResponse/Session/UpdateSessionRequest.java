/*
 * Carries no data besides its batch and names its responder class by a fully qualified string. It
 * requires a valid session and a valid user, reports major role requirement 4, and returns
 * application area 0 as the single element of getApplicationAreas.
 */
package com.zalvorio.ClientServer.RequestResponse.Session;

import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

public class UpdateSessionRequest implements Request,Serializable {

    private static final long serialVersionUID=50000l;

	private RequestBatch batch;

	public UpdateSessionRequest() {
	}

	public RequestBatch getRequestBatch() {
		return batch;
	}
	
	public void setRequestBatch(RequestBatch batch) {
		this.batch=batch;
	}
	
	/**
	 * The name is built from two literals joined with +, so renaming the responder means editing
	 * both parts so they still join into the full class name.
	 */
	public String getResponderClass() {
		return "com.zalvorio.Server.Responders."+
			   "Session.UpdateSessionResponder";
	}

	public boolean requireValidSession() {
		return true;
	}
	
	public boolean requireValidUser() {
		return true;
	}
	
    public int getMajorRoleRequirement() {
        return 4;
    }
    
    public int getApplicationArea() {
        return 0;
    }
    
    public int[] getApplicationAreas() {
        int[] areas=new int[1];
        areas[0]=getApplicationArea();
        return areas;
    }

	public String toXML() {
		return "";
	}
	
	public boolean fromXML(String str) {
		return false;
	}
}
