/*
 * Carries the choices used to generate a plan request: the request element and name, a program
 * tree node, department, year, request type, strategic goal, priority with a free-text
 * explanation, and an initialized flag. The constructor sets every field, using empty strings,
 * placeholder elements and items, and a container around the placeholder tree node. A getter
 * therefore returns a value that is not null unless a setter was given null. Setters store
 * references as given without copying. The initialized flag starts false and changes only through
 * setInitialized; nothing in this class reads it.
 */
package com.zalvorio.AddIns.Oakville;

import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeContainer;
import com.zalvorio.ClientServer.Data.Requests.RequestAdmin.RequestGenParams;

/**
 * The Plan Request 2-d party generation parameters class.  This
 * is essentially a data transfer object.
 */
public class OakvillePlanRequestGenParams implements RequestGenParams {

	private Element requestElement;
	private String requestName;
	private TreeNodeContainer program;
	private ElementItem department;
	private ElementItem year;
	private ElementItem requestType;
	private ElementItem strategicGoal;
	private ElementItem priority;
	private String priorityExplanation;
	/**
	 * Starts false. Only setInitialized changes it, and callers decide what it means.
	 */
	private boolean initialized;
	
	public OakvillePlanRequestGenParams() {
		requestElement = Element.placeHolderElement;
		requestName = "";
		priorityExplanation = "";
		// The program defaults to a container around the placeholder tree node rather than null.
		program = new TreeNodeContainer(TreeNode.placeHolderTreeNode);
		// Each ElementItem field gets a placeholder from ElementItem.getPlaceHolder instead of
		// null.
		department = ElementItem.getPlaceHolder();
		year = ElementItem.getPlaceHolder();
		requestType = ElementItem.getPlaceHolder();
		strategicGoal = ElementItem.getPlaceHolder();
		priority = ElementItem.getPlaceHolder();
		initialized = false;
	}

	public String getRequestName() {
		return requestName;
	}
	
	public void setRequestName(String requestName) {
		this.requestName = requestName;
	}

	public boolean isInitialized() {
		return initialized;
	}

	public void setInitialized(boolean initialized) {
		this.initialized = initialized;
	}

	public Element getRequestElement() {
		return requestElement;
	}

	public void setRequestElement(Element requestElement) {
		this.requestElement = requestElement;
	}

	public TreeNodeContainer getProgram() {
		return program;
	}

	public void setProgram(TreeNodeContainer program) {
		this.program = program;
	}

	public ElementItem getDepartment() {
		return department;
	}

	public void setDepartment(ElementItem department) {
		this.department = department;
	}

	public ElementItem getYear() {
		return year;
	}

	public void setYear(ElementItem year) {
		this.year = year;
	}

	public ElementItem getRequestType() {
		return requestType;
	}

	public void setRequestType(ElementItem requestType) {
		this.requestType = requestType;
	}

	public ElementItem getStrategicGoal() {
		return strategicGoal;
	}

	public void setStrategicGoal(ElementItem strategicGoal) {
		this.strategicGoal = strategicGoal;
	}

	public ElementItem getPriority() {
		return priority;
	}

	public void setPriority(ElementItem priority) {
		this.priority = priority;
	}

	public String getPriorityExplanation() {
		return priorityExplanation;
	}

	public void setPriorityExplanation(String priorityExplanation) {
		this.priorityExplanation = priorityExplanation;
	}
	
}
