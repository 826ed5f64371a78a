package com.zalvorio.AddIns.FortErie;

import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProjectGenParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;

/**
 * Project generation values collected by the UI and read by the server add-in.
 */
public class FortErieCapitalProjectGenParams implements CapitalProjectGenParams 
{
	/**
	 * Fields start as placeholders rather than null, so the server's placeholder checks can tell
	 * "nothing selected" apart from a real choice.
	 */
	private Year year = Year.placeHolderYear;
	private String suffix = "XXXX";
	private String projectName = "";
	private ElementItem department = ElementItem.getPlaceHolder();
	private TreeNode service = TreeNode.placeHolderTreeNode;
	/**
	 * Set once the UI has filled in its defaults, so reopening the dialog keeps the earlier
	 * choices.
	 */
	private boolean initialized = false;
	
	public Year getYear()
	{
		return year;
	}
	
	public void setYear(Year year)
	{
		this.year = year;
	}

	public String getSuffix() {
		return suffix;
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	/**
	 * @return the projectName
	 */
	public String getProjectName() {
		return projectName;
	}

	/**
	 * @param projectName the projectName to set
	 */
	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	/**
	 * @return the department
	 */
	public ElementItem getDepartment() {
		return department;
	}

	/**
	 * @param department the department to set
	 */
	public void setDepartment(ElementItem department) {
		this.department = department;
	}

	/**
	 * @return the service
	 */
	public TreeNode getService() {
		return service;
	}

	/**
	 * @param service the service to set
	 */
	public void setService(TreeNode service) {
		this.service = service;
	}

	/**
	 * @return the initialized
	 */
	public boolean isInitialized() {
		return initialized;
	}

	/**
	 * @param initialized the initialized to set
	 */
	public void setInitialized(boolean initialized) {
		this.initialized = initialized;
	}
	
}
