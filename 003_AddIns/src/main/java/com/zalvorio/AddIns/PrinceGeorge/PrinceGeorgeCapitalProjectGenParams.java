package com.zalvorio.AddIns.PrinceGeorge;

import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProjectGenParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeContainer;

/*
 *  =========================================================================================
 *  Class summary:
 *  	This class represents a custom type of CapitalProjectGenParams that is to be passed between the Client Add-in and the Server Add-In 
 *  of the same package (com.zalvorio.AddIns.PrinceGeorge).
 *  
 *  Instance Variables:
 *  	Element projectElement, the element that the new project will be added to.
 *  	String projectName, the name of the new project.
 *  	TreeNodeContainer division, A treeNodeContainer (also called division).
 *  	ElementItem relatedCategory, a related element item.
 *  	ElementItem relatedProjectType, a related element item.
 *  
 *  =========================================================================================
 */
public class PrinceGeorgeCapitalProjectGenParams implements CapitalProjectGenParams
{
	/**
	 * Fixed so client and server copies of this class stay compatible when serialized.
	 */
	private static final long serialVersionUID = 50000L;

	/**
	 * Fields default to placeholders rather than null, so the server can compare against
	 * placeholders without first checking for null.
	 */
	private Element projectElement = Element.placeHolderElement;
	private String projectName = "";
	/**
	 * The server requires this node to be at level 3 with a parent; the default placeholder does
	 * not satisfy that unless its level is 3.
	 */
	private TreeNodeContainer division = new TreeNodeContainer(TreeNode.placeHolderTreeNode);
	private ElementItem relatedCategory = ElementItem.getPlaceHolder();
	private ElementItem relatedProjectType = ElementItem.getPlaceHolder();

	/**
	 * Lets the client apply defaults only once per params object.
	 */
	private boolean initialized = false;

	public String getProjectName()
	{
		return projectName;
	}

	public void setProjectName(String projectName)
	{
		this.projectName = projectName;
	}

	public boolean isInitialized()
	{
		return initialized;
	}

	public void setInitialized(boolean initialized)
	{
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

	public TreeNodeContainer getDivision()
	{
		return division;
	}

	public void setDivision(TreeNodeContainer division)
	{
		this.division = division;
	}

	public ElementItem getRelatedCategory()
	{
		return relatedCategory;
	}

	public void setRelatedCategory(ElementItem relatedCategory)
	{
		this.relatedCategory = relatedCategory;
	}

	public ElementItem getRelatedProjectType()
	{
		return relatedProjectType;
	}

	public void setRelatedProjectType(ElementItem relatedProjectType)
	{
		this.relatedProjectType = relatedProjectType;
	}

}
