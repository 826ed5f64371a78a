/*
 * Carries a Session object to the responder class named by getResponderClass; the session is
 * stored as given and returned unchanged from getSession. It requires a valid session and a valid
 * user, reports major role requirement 0, and reports application area 1.
 */
package com.zalvorio.ClientServer.RequestResponse.Session;

import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

public class ReleaseOtherSessionRequest implements Request,Serializable {

    private static final long serialVersionUID=50000l;

	/**
	 * Public and also settable through setRequestBatch, so either route replaces the same field.
	 */
	public RequestBatch batch;
	private Session session;
	
	public ReleaseOtherSessionRequest(Session session) {
		this.session=session;
	}

	public Session getSession() {
		return this.session;
	}
	
	public String getResponderClass() {
		return "com.zalvorio.Server.Responders."+
			   "Session.ReleaseOtherSessionResponder";
	}

	public RequestBatch getRequestBatch() {
		return batch;
	}

	public void setRequestBatch(RequestBatch batch) {
		this.batch=batch;
	}

	public boolean requireValidSession() {
		return true;
	}
	
	public boolean requireValidUser() {
		return true;
	}
	
    public int getMajorRoleRequirement() {
        return 0;
    }
    
    public int getApplicationArea() {
        return 1;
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
