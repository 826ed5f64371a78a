package com.zalvorio.AddIns.Brant;

import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProjectGenParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeContainer;

// Custom Add In class needed to generate the New Project. 
//
// Carries the values chosen on the Generate Project UI (project name, division,
// department, project manager and proposed funding source) to the server side.

public class BrantCapitalProjectGenParams implements CapitalProjectGenParams 
{

	private static final long serialVersionUID = 50000l;
	
	//Attributes associated with the changes made on the Generate UI
	//Project Description & Node selected from tree 
	
	private Element projectElement = Element.placeHolderElement;
	/**
	 * Starts empty rather than null; the UI always overwrites it with the trimmed description
	 * before the server reads it.
	 */
	private String projectName = "";
	/**
	 * Placeholder node container, so getTreeNode() is never null before a division is chosen; the
	 * server still rejects anything not on level 3.
	 */
	private TreeNodeContainer division = new TreeNodeContainer(TreeNode.placeHolderTreeNode);
	
	//Element Items associated with this Project that user selects
	private ElementItem department = ElementItem.getPlaceHolder();
	/**
	 * Placeholder defaults let the server skip linking an item by comparing against
	 * ElementItem.getPlaceHolder() instead of testing for null.
	 */
	private ElementItem projectManager = ElementItem.getPlaceHolder();
	private ElementItem fundingSource = ElementItem.getPlaceHolder();
		
	//A state flag to indicate whether or not the UI has been selected once (for default values)
	private boolean initialized = false;


	public BrantCapitalProjectGenParams() 
	{
	
	}	
	
	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public boolean isInitialized() {
		return initialized;
	}

	/**
	 * Once true, later dialog openings keep the previous department and manager defaults instead
	 * of taking the first loaded items again.
	 */
	public void setInitialized(boolean initialized) {
		this.initialized = initialized;
	}
	public Element getProjectElement() 
	{
		return projectElement;
	}
	public void setProjectElement(Element projectElement) 
	{
		this.projectElement = projectElement;
	}
	
	
	public TreeNodeContainer getDivision() {
		return division;
	}

	/**
	 * The server dereferences this container without a null check, so callers should not pass null
	 * here.
	 */
	public void setDivision(TreeNodeContainer division) {
		this.division = division;
	}

public ElementItem getDepartment() 
{
	return department;
}

public void setDepartment(ElementItem department) 
{
	this.department = department;
}
public ElementItem getProjectManager() {
	return projectManager;
}

public void setProjectManager(ElementItem projectManager) {
	this.projectManager = projectManager;
}

public ElementItem getFundingSource() {
	return fundingSource;
}

public void setFundingSource(ElementItem fundingSource) {
	this.fundingSource = fundingSource;
}
	
}
