/*
 * Carries the choices needed to generate a new capital project: the project element, a project
 * name, the chosen department, year and TCA items, and an initialized flag.
 * WhitehorseCapitalProjectServer reads these to build the project code, description and
 * relationships.
 */
package com.zalvorio.AddIns.Whitehorse;

import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProjectGenParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;

public class WhitehorseCapitalProjectGenParams implements CapitalProjectGenParams
{
	/**
	 * This is the fixed serial version id that Java serialization compares between a stream and
	 * the class.
	 */
	private static final long serialVersionUID = 50000L;
	
	/**
	 * Fields start as placeholders rather than null, so each getter returns a usable object until
	 * a setter replaces it.
	 */
	private Element projectElement = Element.placeHolderElement;
	private String projectName = "";
	private ElementItem department = ElementItem.getPlaceHolder();
	private ElementItem year = ElementItem.getPlaceHolder();
	private ElementItem tca = ElementItem.getPlaceHolder();
	private boolean initialized = false;
	
	public WhitehorseCapitalProjectGenParams() {}

	public String getProjectName() { return projectName; }
	public void setProjectName(String projectName) { this.projectName = projectName; }

	public boolean isInitialized() { return initialized; }
	public void setInitialized(boolean initialized) { this.initialized = initialized; }

	public Element getProjectElement() { return projectElement; }
	public void setProjectElement(Element projectElement) { this.projectElement = projectElement; }
	
	public ElementItem getDepartment() { return department; }
	public void setDepartment(ElementItem department) { this.department = department; }
	
	public ElementItem getYear() { return year; }
	public void setYear(ElementItem year) { this.year = year; }
	
	public ElementItem getTca() { return tca; }
	public void setTca(ElementItem tca) { this.tca = tca; }	
}
