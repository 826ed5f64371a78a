/*
 * Asks for relationship information on one or more items of an element. One constructor takes a
 * single item and reads its element from it. The other takes the element and a list of items and
 * copies that list. getElementItem gives the first item or a placeholder, so callers that expect
 * one item need not check the list.
 */
package com.zalvorio.ClientServer.RequestResponse.ModelAdmin.ElementItems;

import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GetElementItemRelationshipInfoRequest implements Request, Serializable {

	private static final long serialVersionUID = 50000l;
	
	private Element element;
	/**
	 * Created at declaration, so both constructors fill this list owned by the request rather than
	 * keep the caller's list.
	 */
	private List<ElementItem> elementItems = new ArrayList<ElementItem>();

	private RequestBatch batch;
	
	public GetElementItemRelationshipInfoRequest(ElementItem elementItem) {
		elementItems.add(elementItem);
		// Reads the element from the item, so a null item throws NullPointerException here after
		// it has been added.
		element = elementItem.getElement();
	}
	
	public GetElementItemRelationshipInfoRequest(Element element, List<ElementItem> elementItems) {
		this.elementItems.clear();
		// Copies the caller's items, so later changes to the caller's list do not reach this
		// request; a null list throws NullPointerException.
		this.elementItems.addAll(elementItems);
		this.element = element;
	}
	
	public ElementItem getElementItem() {
		// The list is empty only when the two-argument constructor got an empty list; then the
		// placeholder is returned instead of throwing.
		if (elementItems.size() > 0)
			return elementItems.get(0);
		return ElementItem.getPlaceHolder();
	}
	
	public List<ElementItem> getElementItems() {
		return elementItems;
	}
	
	public Element getElement() {
		return element;
	}
	
	public String getResponderClass() {
		return "com.zalvorio.Server.Responders." + "ModelAdmin.ElementItems.GetElementItemRelationshipInfoResponder";
	}
	
	public RequestBatch getRequestBatch() {
		return batch;
	}
	
	public void setRequestBatch(RequestBatch batch) {
		this.batch = batch;
	}
	
	public boolean requireValidSession() {
		return true;
	}
	
	public int getMajorRoleRequirement() {
		return 3;
	}

	public int[] getApplicationAreas() {
		// Four areas are allowed here, while getApplicationArea reports only 3; the two are not
		// linked.
		return new int[] { 3, 7, 10, 4 };
	}
	
	public int getApplicationArea() {
		return 3;
	}
	
	public String toXML() {
		return "";
	}
	
	public boolean fromXML(String xml) {
		return false;
	}

	public boolean requireValidUser() {
		return true;
	}
	
}
