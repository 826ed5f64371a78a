/*
 * Opens a session request that packs a cloned flag, a secret key index, the operating system name
 * and optional single-sign-on data. Both validity flags return false, so no existing session or
 * user is needed. It reports major role requirement 4 and application area 0.
 */
package com.zalvorio.ClientServer.RequestResponse.Session;

import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

public class GetSessionRequest implements Request,Serializable {

    private static final long serialVersionUID=50000l;

	private RequestBatch batch;

	private boolean cloned;

	private long secretKeyIndex;

	private String osName;
	
	private boolean useServiceTicket=false;
	
	private byte[] serviceTicket;
	
	private String ssoService;
	
	public GetSessionRequest(boolean cloned,
							 long secretKeyIndex,
							 byte[] serviceTicket,
							 boolean useServiceTicket,
							 String ssoService) {
		this.cloned=cloned;
		this.secretKeyIndex=secretKeyIndex;
		// Read on the JVM that builds the request, so the value that reaches the responder is the
		// client's os.name, carried inside the serialized object.
		this.osName=System.getProperty("os.name");

		this.useServiceTicket=useServiceTicket;
		// When useServiceTicket is false, the ticket argument is dropped and the field set to
		// null, so getServiceTicket returns null even if a ticket was passed.
		if (useServiceTicket) {
			this.serviceTicket=serviceTicket;
		} else {
			this.serviceTicket=null;
		}
		
		this.ssoService=ssoService;
	}

	/**
	 * Every other field keeps its default: secretKeyIndex 0, useServiceTicket false, and osName,
	 * serviceTicket and ssoService null.
	 */
	public GetSessionRequest() {
		this.cloned=false;
	}

	public RequestBatch getRequestBatch() {
		return batch;
	}
	
	public void setRequestBatch(RequestBatch batch) {
		this.batch=batch;
	}
	
	public String getResponderClass() {
		return "com.zalvorio.Server.Responders."+
			   "Session.GetSessionResponder";
	}

	public boolean requireValidSession() {
		return false;
	}
	
	public boolean requireValidUser() {
		return false;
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

	public boolean isCloned() {
		return cloned;
	}

	public long getSecretKeyIndex() {
		return secretKeyIndex;
	}

	public String getOsName() {
		return osName;
	}

	public boolean isUseServiceTicket() {
		return useServiceTicket;
	}

	public byte[] getServiceTicket() {
		return serviceTicket;
	}
	
	public String getSSOService() {
		return ssoService;
	}
}
