/*
 * Returns relationship information as a list of element items, built from one item or copied from
 * a list. getElementItem gives the first entry or a placeholder when the list is empty.
 */
package com.zalvorio.ClientServer.RequestResponse.ModelAdmin.ElementItems;

import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GetElementItemRelationshipInfoResponse implements Response , Serializable {

	private static final long serialVersionUID = 50000l;
	
	/**
	 * Owned by the response. Both constructors add to it, so it is never null, though
	 * getElementItems exposes it for editing.
	 */
	private List<ElementItem> elementItems = new ArrayList<ElementItem>();
	
	public GetElementItemRelationshipInfoResponse(ElementItem elementItem) {
		elementItems.add(elementItem);
	}
	
	public GetElementItemRelationshipInfoResponse(List<ElementItem> elementItems) {
		// Copies the given items; a null list throws NullPointerException, and an empty list
		// leaves getElementItem returning the placeholder.
		this.elementItems.addAll(elementItems);
	}
	
	public String toString() {
		return "";
	}

	public boolean isError() {
		return false;
	}

	public String getIdentifier() {
		return "GetElementItemRelationshipInfoResponse";
	}

	public String toXML() {
		return "";
	}

	public boolean fromXML(String xml) {
		return false;
	}

	public ElementItem getElementItem() {
		if (elementItems.size() > 0)
			return elementItems.get(0);
		return ElementItem.getPlaceHolder();
	}
	
	public List<ElementItem> getElementItems() {
		return elementItems;
	}
	
}
