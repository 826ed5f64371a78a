/*
 * Asks for cached items to be released in one of three modes, chosen by which constructor is used:
 * by item id, by context object, or by session. Only the field that matches the mode is set; the
 * other keeps its default, 0 for itemId or null for context.
 */
package com.zalvorio.ClientServer.RequestResponse.Session;

import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

public class ReleaseCacheRequest implements Request,Serializable {

    private static final long serialVersionUID=50000l;

	public static final int RELEASE_BY_ID=0;
	public static final int RELEASE_BY_CONTEXT=1;
	public static final int RELEASE_BY_SESSION=2;
	
	private int releaseType=RELEASE_BY_SESSION;

	private RequestBatch batch;
	
	private Object context;
	private int itemId;
	
	public ReleaseCacheRequest() {
		this.context=null;
		this.releaseType=RELEASE_BY_SESSION;
	}
	
	/**
	 * A null context still selects RELEASE_BY_CONTEXT, which the no-argument constructor would
	 * not.
	 */
	public ReleaseCacheRequest(Object context) {
		this.context=context;
		this.releaseType=RELEASE_BY_CONTEXT;
	}
	
	public ReleaseCacheRequest(int itemId) {
		this.itemId=itemId;
		this.releaseType=RELEASE_BY_ID;
	}
	
	public String getResponderClass() {
		return "com.zalvorio.Server.Responders."+
			   "Session.ReleaseCacheResponder";
	}

	public RequestBatch getRequestBatch() {
		return this.batch;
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
		return 3;
	}

	public int[] getApplicationAreas() {
		int[] areas;
		// The area depends on the mode: release by session or by id reports area 1, and release by
		// context reports area 0, always in a one-element array. For example, new
		// ReleaseCacheRequest(5) gives {1}, and new ReleaseCacheRequest("k") gives {0}.
		if ((releaseType==RELEASE_BY_SESSION) ||
			(releaseType==RELEASE_BY_ID)) {
			areas=new int[1];
			areas[0]=1;
		} else {
			areas=new int[1];
			areas[0]=0;
		}
		return areas;
	}

	public String toXML() {
		return "";
	}
	
	public boolean fromXML(String str) {
		return false;
	}
	
	public Object getContext() {
		return context;
	}
	
	public int getItemId() {
		return itemId;
	}
	
	public int getReleaseType() {
		return releaseType;
	}
}
