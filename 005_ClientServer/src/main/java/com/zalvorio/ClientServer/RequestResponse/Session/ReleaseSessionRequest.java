/*
 * Carries no data besides the request batch to the responder class named by getResponderClass. It
 * requires a valid session and a valid user, yet reports major role requirement 4 and application
 * area 0. These are the same values as the requests that need no session, not the 0 and 1 used by
 * GetSessionsRequest.
 */
package com.zalvorio.ClientServer.RequestResponse.Session;

import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

public class ReleaseSessionRequest implements Request,Serializable {

    private static final long serialVersionUID=50000l;

	private RequestBatch batch;

	public ReleaseSessionRequest() {
	}

	public RequestBatch getRequestBatch() {
		return batch;
	}
	
	public String getResponderClass() {
		return "com.zalvorio.Server.Responders."+
			   "Session.ReleaseSessionResponder";
	}

	public boolean requireValidSession() {
		return true;
	}
	
	public boolean requireValidUser() {
		return true;
	}
	
	public void setRequestBatch(RequestBatch batch) {
		this.batch=batch;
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
