/*
 * Returns cache contents grouped by session: each Session key maps to a Vector of CachedItem
 * entries. The map is stored as passed, and getCache hands back that same reference, so changes
 * made through it are seen by every holder.
 */
package com.zalvorio.ClientServer.RequestResponse.Session;

import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.SystemAdmin.CachedItem;
import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;
import java.util.TreeMap;
import java.util.Vector;

public class GetCacheResponse implements Response,Serializable {

    private static final long serialVersionUID=50000l;

	/**
	 * As a TreeMap, its Session keys must be mutually comparable, either naturally or through the
	 * comparator the map was built with.
	 */
	private TreeMap<Session, Vector<CachedItem>> cache;

	public GetCacheResponse(TreeMap<Session, Vector<CachedItem>> cache) {
		this.cache=cache;
	}

	public TreeMap<Session, Vector<CachedItem>> getCache() {
		return this.cache;
	}

	public String toString() {
		return "";
	}

	public boolean isError() {
		return false;
	}

	public String getIdentifier() {
		return "GetCacheResponse";
	}

	public String toXML() {
		return "";
	}
	
	public boolean fromXML(String str) {
		return false;
	}

}
