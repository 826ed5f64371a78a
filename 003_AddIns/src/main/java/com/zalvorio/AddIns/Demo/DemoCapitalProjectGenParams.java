/*
 * Holds the inputs DemoCapitalProjectServer needs to create a project item: the element to add it
 * to, a description, a department node, and a plan-link and asset item. DemoCapitalProjectUI fills
 * it through the setters and the server reads it back through the getters.
 */
package com.zalvorio.AddIns.Demo;

import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProjectGenParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeContainer;

public class DemoCapitalProjectGenParams implements CapitalProjectGenParams
{

	private static final long serialVersionUID = 50000L;

	/**
	 * Each field starts at a placeholder rather than null, so a getter called before its setter
	 * returns the placeholder.
	 */
	private Element projectElement = Element.placeHolderElement;
	public Element getProjectElement()
	  {
	    return projectElement;
	  }

	public void setProjectElement(Element projectElement)
	  {
	    this.projectElement = projectElement;
	  }

	private String projectName = "";
	public String getProjectName()
	{
		return projectName;
	}

	public void setProjectName(String projectName)
	{
		this.projectName = projectName;
	}

	/**
	 * The server accepts only a division whose tree node is at level 2, and uses that node id as
	 * the project id prefix.
	 */
	private TreeNodeContainer division = new TreeNodeContainer(TreeNode.placeHolderTreeNode);
	public TreeNodeContainer getDivision()
	  {
	    return division;
	  }

	public void setDivision(TreeNodeContainer division)
	  {
	    this.division = division;
	  }



	/**
	 * Left as the placeholder, the server skips linking this item; the same holds for asset.
	 */
	private ElementItem planLink = ElementItem.getPlaceHolder();
	public ElementItem getPlanLink()
	{
		return planLink;
	}

	public void setPlanLink(ElementItem planLink)
	{
		this.planLink = planLink;
	}

	private ElementItem asset = ElementItem.getPlaceHolder();
	public ElementItem getAsset()
	{
		return asset;
	}

	public void setAsset(ElementItem asset)
	{
		this.asset = asset;
	}

	/**
	 * Set by DemoCapitalProjectUI when it builds its panel; the server does not read it.
	 */
	private boolean initialized = false;

	public boolean isInitialized() {
		return initialized;
	}

	public void setInitialized(boolean initialized) {
		this.initialized = initialized;
	}

}
