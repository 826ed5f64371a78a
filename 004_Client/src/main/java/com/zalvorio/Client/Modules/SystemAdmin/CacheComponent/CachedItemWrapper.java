/*
 * Pairs a cached item with a session so the cache table can read user, session number, release
 * flag, context and size from one row object.
 */
package com.zalvorio.Client.Modules.SystemAdmin.CacheComponent;

import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.SystemAdmin.CachedItem;

/**
 * Wraps a session with each cache item of the user.
 */
public class CachedItemWrapper{

	private Session session;
	private CachedItem cachedItem;
	
	/**
	 * Both references are stored as given and never checked for null.
	 */
	public CachedItemWrapper(Session session, CachedItem cachedItem){
		
		this.session = session;
		this.cachedItem = cachedItem;
	}
	
	public Session getSession(){
		
		return session;
	}
	
	public CachedItem getCachedItem(){
		
		return cachedItem;
	}
}
