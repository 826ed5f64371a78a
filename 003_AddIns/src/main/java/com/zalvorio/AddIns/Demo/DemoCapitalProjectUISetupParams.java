/*
 * Carries what DemoCapitalProjectServer loads for the client dialog: the department tree, plus the
 * two lookup elements whose items fill the plan-link and asset combo boxes. Every field starts as
 * a placeholder, and DemoCapitalProjectUI reads them only after confirming the params are of this
 * type.
 */
package com.zalvorio.AddIns.Demo;

import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProjectUISetupParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;

public class DemoCapitalProjectUISetupParams implements CapitalProjectUISetupParams
{

	public DemoCapitalProjectUISetupParams()
	{
		super();
	}

	private static final long serialVersionUID = 50000L;

	private Tree tree = Tree.placeHolderTree;
	public Tree getTree()
	{
		return tree;
	}
	public void setTree(Tree tree)
	{
		this.tree = tree;
	}

	private Element planLink = Element.placeHolderElement;
	public Element getPlanLink()
	{
		return planLink;
	}
	public void setPlanLink(Element planLink)
	{
		this.planLink = planLink;
	}

	private Element asset = Element.placeHolderElement;
	public Element getAsset()
	{
		return asset;
	}
	public void setAsset(Element asset)
	{
		this.asset = asset;
	}
}
