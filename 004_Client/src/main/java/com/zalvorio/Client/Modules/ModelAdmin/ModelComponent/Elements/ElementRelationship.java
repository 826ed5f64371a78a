/*
 * Pairs an element with a related flag that starts false. Ordering and equality both go by the
 * element alone and ignore the flag.
 */
package com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.Elements;

import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;

public class ElementRelationship implements Comparable {
	
	private Element		element;
	private boolean 	related = false;
	
	public ElementRelationship(Element element) {
		this.element = element;		
	}
	
	/**
	 * Any object that is not an ElementRelationship compares as 0.
	 */
	public int compareTo(Object o) {
		
		if(o instanceof ElementRelationship)
			return getElement().compareTo(((ElementRelationship)o).getElement());
		else return 0;
	}	
	
	public boolean equals(Object o) {
		
		if(o instanceof ElementRelationship)
			return getElement().equals(((ElementRelationship)o).getElement());
		else return false;
	}
	
	public void setRelated(boolean related) {
		this.related = related;
	}	
	
	public boolean isRelated() {
		return related;
	}
	
	public Element getElement() {
		return element;
	}	
}
