/*
 * Sends a Diffie-Hellman public key to the responder class named by getResponderClass. Both
 * validity flags return false, so it needs no existing session or user; it reports major role
 * requirement 4 and application area 0, wrapped in a one-element array by getApplicationAreas.
 */
package com.zalvorio.ClientServer.RequestResponse.Session;

import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

import javax.crypto.interfaces.DHPublicKey;

public class ExchangePublicKeyRequest implements Request,Serializable {

    private static final long serialVersionUID=50000l;

	private RequestBatch batch;
	/**
	 * Held as the DHPublicKey interface type, so the concrete key object must itself be
	 * serializable, or Java serialization of this request fails with NotSerializableException.
	 */
	private DHPublicKey publicKey;

	public ExchangePublicKeyRequest(DHPublicKey publicKey) {
		this.publicKey=publicKey;
	}

	public DHPublicKey getPublicKey() {
		return this.publicKey;
	}

	public String getResponderClass() {
		return "com.zalvorio.Server.Responders."+
			   "Session.ExchangePublicKeyResponder";
	}

	public RequestBatch getRequestBatch() {
		return batch;
	}
	
	public void setRequestBatch(RequestBatch batch) {
		this.batch=batch;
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
}
