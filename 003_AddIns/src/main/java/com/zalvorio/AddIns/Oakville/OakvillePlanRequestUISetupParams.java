/*
 * Carries what the request form needs from the server to the client: the program tree and the
 * department, year, request type, strategic goal and priority elements with their items. The
 * server fills each through its setter, and the UI reads them back to build its tree combo and
 * five combo boxes.
 */
package com.zalvorio.AddIns.Oakville;

import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.Requests.RequestAdmin.RequestUISetupParams;

public class OakvillePlanRequestUISetupParams implements RequestUISetupParams
{
	/**
	 * Each field starts as a shared place-holder tree or element, so a getter returns null only if
	 * null was set.
	 */
	private Tree tree = Tree.placeHolderTree;
	private Element department = Element.placeHolderElement;
	private Element year = Element.placeHolderElement;
	private Element requestType = Element.placeHolderElement;
	private Element strategicGoal = Element.placeHolderElement;
	private Element priority = Element.placeHolderElement;
	
	public OakvillePlanRequestUISetupParams()
	{
	}

	public Tree getTree()
	{
		return tree;
	}

	public void setTree(Tree tree)
	{
		this.tree = tree;
	}

	public Element getDepartment()
	{
		return department;
	}

	public void setDepartment(Element department)
	{
		this.department = department;
	}

	public Element getYear()
	{
		return year;
	}

	public void setYear(Element year)
	{
		this.year = year;
	}

	public Element getRequestType()
	{
		return requestType;
	}

	public void setRequestType(Element requestType)
	{
		this.requestType = requestType;
	}

	public Element getStrategicGoal()
	{
		return strategicGoal;
	}

	public void setStrategicGoal(Element strategicGoal)
	{
		this.strategicGoal = strategicGoal;
	}

	public Element getPriority()
	{
		return priority;
	}

	public void setPriority(Element priority)
	{
		this.priority = priority;
	}
}
