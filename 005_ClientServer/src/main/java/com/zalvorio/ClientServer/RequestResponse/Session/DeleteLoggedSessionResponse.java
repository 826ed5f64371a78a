/*
 * Reply paired with the delete-logged-session request: it holds no fields, isError is always
 * false, and it identifies itself by the fixed string "DeleteLoggedSessionResponse".
 */
package com.zalvorio.ClientServer.RequestResponse.Session;

import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

public class DeleteLoggedSessionResponse implements Response,Serializable {

    private static final long serialVersionUID=50000l;

    public DeleteLoggedSessionResponse() {
    }

    public String toString() {
        return "";
    }
    
    public boolean isError() {
        return false;
    }
    
    public String getIdentifier() {
        return "DeleteLoggedSessionResponse";
    }
    
	public String toXML() {
		return "";
	}
	
	public boolean fromXML(String str) {
		return false;
	}

}
