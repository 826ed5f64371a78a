/*
 * Holds source text under string IDs in a shared static map, with each entry stamped with the time
 * it was added. Every getSource call first looks up the requested entry and then removes all
 * entries older than five minutes. Because of that order, an entry that has just expired is still
 * returned once before it is gone.
 */
package com.lorvoria.editlive.java2.editor.cache;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SourceCache {
	static final Map cachedSource = new HashMap();  // Map<String, SourceEntry>
	private static Log log = LogFactory.getLog(SourceCache.class);

	private SourceCache() {
		// Throwing here stops even reflective creation. All access goes through the static
		// methods.
		throw new UnsupportedOperationException("Cannot initialise this class, must be accessed statically");
	}

	public static synchronized void addSource(String id, String src) {
		log.debug("Adding cache for ID " + id);
		// Adding under an existing ID replaces the entry and resets its age.
		cachedSource.put(id, new SourceEntry(src));	
	}

	public static synchronized String getSource(String id) {
		SourceEntry returnCache = (SourceEntry)cachedSource.get(id);
		
		Iterator i = cachedSource.keySet().iterator();
		while (i.hasNext()) {
			String currID = (String)i.next();
			SourceEntry currEntry = (SourceEntry)cachedSource.get(currID);
			// 5 * 60 * 1000 = 300000 ms, so an entry added at 10:00:00 is removed by the first
			// lookup after 10:05:00.
			if (currEntry != null && (new Date().getTime() - currEntry.sourceDate.getTime()) > 5 * 60 * 1000) {
				log.debug("Removing expired source for ID " + currID);
				i.remove();
			}
		}
		
		if (returnCache != null) {
			log.debug("Getting cache for ID " + id);
			return returnCache.cachedSource;
		} else {
			log.debug("Could not find cache for ID " + id);
			return null;
		}
	}

	public static synchronized long getCacheSize() {
		// Includes expired entries that no getSource call has removed yet.
		return cachedSource.size();
	}
	
	protected static class SourceEntry {
		public String cachedSource;
		public Date sourceDate;
		
		public SourceEntry(String src) {
			cachedSource = src;
			sourceDate = new Date();
		}
	}
}
