/*
 * Carries a Session object to the responder class named by getResponderClass; the batch is filled
 * in later through setRequestBatch. It requires a valid session and a valid user, and reports the
 * single application area 1.
 */
package com.zalvorio.ClientServer.RequestResponse.Session;

import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

public class DeleteLoggedSessionRequest implements Request,Serializable {

    /**
     * Changing this value makes copies serialized with the old value fail to deserialize, so the
     * sending and receiving sides must agree on it.
     */
    private static final long serialVersionUID=50000l;

	public RequestBatch batch;
    private Session session;
    
    /**
     * The session is stored as given and returned unchanged by getSession.
     */
    public DeleteLoggedSessionRequest(Session session) {
        this.session=session;
    }

    public Session getSession() {
        return this.session;
    }

    public String getResponderClass() {
        return "com.zalvorio.Server.Responders."+
               "Session.DeleteLoggedSessionResponder";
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
