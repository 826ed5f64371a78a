package com.zalvorio.ClientServer.RequestResponse.SystemAdmin;

import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

/**
 * Serializable reply to a duplicate-user request that carries one flag, done, which is set only in
 * the constructor and read through isDone.
 */
public class DuplicateUserResponse implements Response, Serializable {
	
	private static final long serialVersionUID = 50000L;
	
	/**
	 * Independent of isError, which stays false whatever done holds; callers read the outcome from
	 * isDone.
	 */
	private boolean done;
	
	public DuplicateUserResponse(boolean done) {
		this.done = done;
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
		return "DuplicateUserResponse";
	}

	@Override
	public String toXML() {
		return "";
	}

	@Override
	public boolean fromXML(String xmlString) {
		return false;
	}
	
	public boolean isDone() {
		return done;
	}

}
