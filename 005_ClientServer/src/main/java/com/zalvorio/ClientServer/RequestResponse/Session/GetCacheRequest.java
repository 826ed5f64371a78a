/*
 * Asks the responder class named by getResponderClass for cache contents and carries no data
 * besides the request batch. It requires a valid session and a valid user, reports major role
 * requirement 0, and returns application area 1 as the single element of getApplicationAreas.
 */
package com.zalvorio.ClientServer.RequestResponse.Session;

import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

public class GetCacheRequest implements Request,Serializable {

    private static final long serialVersionUID=50000l;

	public RequestBatch batch;

	public GetCacheRequest() {
	}

	public String getResponderClass() {
		return "com.zalvorio.Server.Responders."+
			   "Session.GetCacheResponder";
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
