/*
 * Carries the choices a user makes when asking for a new plan request, so the server add-in can
 * build a request number and its relationships from them. Each item and tree-node field starts as
 * a shared placeholder rather than null. The server links each of these as a relationship whether
 * or not the caller replaced the placeholder.
 */
package com.zalvorio.AddIns.Norfolk;

import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeContainer;
import com.zalvorio.ClientServer.Data.Requests.RequestAdmin.RequestGenParams;

import java.util.Date;

public class NorfolkPlanRequestGenParams implements RequestGenParams {
	/**
	 * Stored as the new request item's description.
	 */
	private String requestName = "";
	/**
	 * Its item id must be exactly three characters for the server to build a request number. It
	 * also forms the number's first three characters and decides which existing numbers count
	 * toward the sequence.
	 */
	private ElementItem department = ElementItem.getPlaceHolder();
	/**
	 * Wrapped in a container; only the wrapped node is used, stripped, as a tree relationship.
	 * strategicGoal is handled the same way.
	 */
	private TreeNodeContainer division = new TreeNodeContainer(TreeNode.placeHolderTreeNode);
	/**
	 * Unlike division, a bare node. Its node id must be three characters and becomes characters
	 * four to six of the request number. Its parent node's id selects the role given access.
	 */
	private TreeNode function = TreeNode.placeHolderTreeNode;
	/**
	 * Item id must be four characters; it becomes characters seven to ten of the request number.
	 */
	private ElementItem year = ElementItem.getPlaceHolder();
	private ElementItem newExisting = ElementItem.getPlaceHolder();
	/**
	 * The only field left null by default; the server stores it as a project date attribute, not
	 * as a relationship.
	 */
	private Date startDate = null;
	private ElementItem endDate = ElementItem.getPlaceHolder();
	private ElementItem requestType = ElementItem.getPlaceHolder();
	private ElementItem requestNeed = ElementItem.getPlaceHolder();
	private ElementItem strategicTheme = ElementItem.getPlaceHolder();
	private ElementItem strategicIssue = ElementItem.getPlaceHolder();
	private TreeNodeContainer strategicGoal = new TreeNodeContainer(TreeNode.placeHolderTreeNode);
	private ElementItem includedBusinessPlan = ElementItem.getPlaceHolder();
	private boolean initialized = false;

	public String getRequestName() {
		return requestName;
	}

	public void setRequestName(String requestName) {
		this.requestName = requestName;
	}

	public ElementItem getDepartment() {
		return department;
	}

	public void setDepartment(ElementItem department) {
		this.department = department;
	}

	public TreeNodeContainer getDivision() {
		return division;
	}

	public void setDivision(TreeNodeContainer division) {
		this.division = division;
	}

	public TreeNode getFunction() {
		return function;
	}

	public void setFunction(TreeNode function) {
		this.function = function;
	}

	public ElementItem getYear() {
		return year;
	}

	public void setYear(ElementItem year) {
		this.year = year;
	}

	public ElementItem getNewExisting() {
		return newExisting;
	}

	public void setNewExisting(ElementItem newExisting) {
		this.newExisting = newExisting;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public ElementItem getEndDate() {
		return endDate;
	}

	public void setEndDate(ElementItem endDate) {
		this.endDate = endDate;
	}

	public ElementItem getRequestType() {
		return requestType;
	}

	public void setRequestType(ElementItem requestType) {
		this.requestType = requestType;
	}

	public ElementItem getRequestNeed() {
		return requestNeed;
	}

	public void setRequestNeed(ElementItem requestNeed) {
		this.requestNeed = requestNeed;
	}

	public ElementItem getStrategicTheme() {
		return strategicTheme;
	}

	public void setStrategicTheme(ElementItem strategicTheme) {
		this.strategicTheme = strategicTheme;
	}

	public ElementItem getStrategicIssue() {
		return strategicIssue;
	}

	public void setStrategicIssue(ElementItem strategicIssue) {
		this.strategicIssue = strategicIssue;
	}

	public TreeNodeContainer getStrategicGoal() {
		return strategicGoal;
	}

	public void setStrategicGoal(TreeNodeContainer strategicGoal) {
		this.strategicGoal = strategicGoal;
	}

	public ElementItem getIncludedBusinessPlan() {
		return includedBusinessPlan;
	}

	public void setIncludedBusinessPlan(ElementItem includedBusinessPlan) {
		this.includedBusinessPlan = includedBusinessPlan;
	}

	public boolean isInitialized() {
		return initialized;
	}

	public void setInitialized(boolean initialized) {
		this.initialized = initialized;
	}

}
