/*
 * Carries the server's answer to a user-update request: a success flag and the user name, both
 * fixed at construction and read through two accessors, sent as a serializable Response.
 */
package com.zalvorio.ClientServer.RequestResponse.SystemAdmin;

import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

/**
 * 
 * Response setting the user's details
 * 
 *
 */
public class UpdateUserResponse implements Response, Serializable {
	private static final long serialVersionUID = 50000L;
	
	private boolean updatedOK;
	private String userName;
	
    public UpdateUserResponse(boolean updatedOK, String userName) {
        this.updatedOK = updatedOK;
        this.userName = userName;
    }
    
    /**
     * Accessor for updatedOK
     * 
     * @return boolean
     */
    public boolean isUpdatedOK() {
        return updatedOK;
    }

    /**
     * Accessor for userName
     * 
     * @return userName
     */
    public String getUserName() {
        return userName;
    }


    @Override
	public String toString() {	
		return "";
	}

	@Override
	public boolean isError() {
		return false;
	}

	@Override
	public String getIdentifier() {
		// Constant tag naming this response type. Because isError always reports false, success or
		// failure is carried only by updatedOK.
		return "UpdateUserResponse";
	}

	@Override
	public String toXML() {
		return "";
	}

	@Override
	public boolean fromXML(String FromXMLString) {
		return false;
	}
}
