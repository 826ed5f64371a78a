package com.zalvorio.AddIns.Waterloo.RequestPopup;

import com.zalvorio.AddIns.Common.PlanRequestPopupDescriptor;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.Requests.RequestAdmin.RequestGenParams;

import java.util.ArrayList;
import java.util.List;

/**
 * Encapsulation of the parameters used to generate new requests
 */
public class WaterlooRequestGenParams implements RequestGenParams {

	/**
	 * Version id
	 */
	private final static long serialVersionUID = 50000;

	/**
	 * Flag to signify if the RequestGenParams object has been correctly initialized
	 */
	private boolean initialized;
	
	/**
	 * The request type to generate
	 */
	private Element projectElement;
	
	/**
	 * The name of the newly generated project
	 */
	private String projectName;
	
	/**
	 * The controllers to be used in gathering extra info for the plan request
	 */
	private List <PlanRequestPopupDescriptor> descriptors;
	
	/**
	 * Basic constructor
	 */
	public WaterlooRequestGenParams() {
		// Starts uninitialized; the flag only changes through setInitialized, never from the other
		// setters.
		this.initialized = false;
		// A placeholder rather than null, so getRequestElement never returns null before a setter
		// runs.
		this.projectElement = Element.placeHolderElement;
    	this.projectName = "";		
    	// Starts empty, so getDescriptorByAttribute returns null until descriptors are set or
    	// added.
    	this.descriptors = new ArrayList <PlanRequestPopupDescriptor> ();
	}
	
	public boolean isInitialized() {
		return this.initialized;
	}
	
	public void setInitialized (boolean t) {
		this.initialized = t;
	}
	
	public Element getRequestElement() {
		return this.projectElement;
	}
	
	public void setRequestElement(Element element) {
		this.projectElement = element;
	}
	
	public String getRequestName() {
		return this.projectName;
	}
	
	public void setRequestName(String name) {
		this.projectName = name;
	}
	
	public List <PlanRequestPopupDescriptor> getDescriptors() {
		return this.descriptors;
	}
	
	public void setDescriptors(List <PlanRequestPopupDescriptor> descriptors) {
		// Stores the given list itself, so later changes to that list show here; a null list makes
		// getDescriptorByAttribute throw.
		this.descriptors = descriptors;
	}
	
	/**
	 * Given an attribute ID, find the controller associated with it
	 * @param att - the attribute id
	 * @return the controller associated with att if one exists, null otherwise
	 */
	public PlanRequestPopupDescriptor getDescriptorByAttribute(String att) {
		// Returns the first match, so with duplicate attribute ids the later descriptors are never
		// found.
		for (PlanRequestPopupDescriptor popd : this.descriptors) {
			if (popd.getAttribute().getId().equals(att)) {
				return popd;
			}
		}
		return null;
	}
	
}
