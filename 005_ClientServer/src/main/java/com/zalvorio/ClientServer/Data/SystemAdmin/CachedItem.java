/*
 * Wraps a Cacheable object under a context and subcontext key, with a numeric item id, a size and
 * a release flag. toStringRepresentation makes a light copy for listing. Equality uses the two
 * keys and the cached object, and ordering uses the item id.
 */
package com.zalvorio.ClientServer.Data.SystemAdmin;

import com.zalvorio.ClientServer.Interfaces.Cacheable;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.io.Serializable;

public class CachedItem implements Serializable, XMLConvert, Comparable {
	
	private static final long serialVersionUID = 50000L;

	public CachedItem(Object context, Object subContext, Cacheable cachedItem) {
		super();
		this.context = context;
		this.subContext = subContext;
		this.cachedItem = cachedItem;
	}
	/**
	 * Builds a copy whose contexts are the string forms of the originals and whose cached object
	 * is null, carrying over itemId and size; the release flag falls back to false. Both contexts
	 * must be non-null, since toString is called on each.
	 */
	public CachedItem toStringRepresentation() {
		CachedItem sitem = new CachedItem(context.toString(), subContext.toString(), null);
		sitem.setItemId(itemId);
		sitem.setSize(size);
		return sitem;
	}
	/**
	 * Compares context, subcontext and cached object with their own equals; itemId, size and
	 * release play no part.
	 */
	public boolean equals(Object o) {
		if (!(o instanceof CachedItem))
			return false;
		CachedItem in = (CachedItem )o;
		if (!in.getContext().equals(getContext()))
			return false;
		if (!in.getSubContext().equals(getSubContext()))
			return false;
		if (!in.getCachedItem().equals(getCachedItem()))
			return false;
		return true;
	}
	private Object context, subContext;
	private Cacheable cachedItem;
	private int size = 0;
	private int itemId;
	private boolean release = false;
	
	public Object getContext() { return context; }
	public Object getSubContext() { return subContext; }
	public Cacheable getCachedItem() { return cachedItem; }
	public void setCachedItem(Cacheable o) { cachedItem = o; }
	public int getSize() { return size; }
	public void setSize(int i) { size = i; }
	public String toString() {
		return context.toString() + " " + subContext.toString() + " " + cachedItem.toString();
	}
	public int getItemId() { return itemId; }
	public void setItemId(int i) { itemId = i; }
	public boolean isRelease() { return release; }
	public void setRelease(boolean b) { release = b; }
	/**
	 * Orders ascending by item id: ids 3 and 7 give 3 - 7 = -4, so 3 sorts first.
	 */
	@Override
	public int compareTo(Object o) {
		if (!(o instanceof CachedItem))
			return -1;
		CachedItem in = (CachedItem )o;
		return getItemId() - in.getItemId();
	}
	@Override
	public String toXML() {
		return "";
	}
	@Override
	public boolean fromXML(String xml) {
		return false;
	}
}
