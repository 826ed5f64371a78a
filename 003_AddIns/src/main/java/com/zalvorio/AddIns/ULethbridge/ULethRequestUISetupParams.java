package com.zalvorio.AddIns.ULethbridge;

import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Requests.RequestAdmin.RequestUISetupParams;

import java.util.Vector;

/**
 * What the request dialog offers: the organization tree with its nodes and the years.
 * @see ULethRequestServer
 * @see ULethRequestUI
 */
public class ULethRequestUISetupParams implements RequestUISetupParams
{
	private static final long serialVersionUID = 50000L;

	private Tree organizationTree = Tree.placeHolderTree;
	private Vector<Year> years = new Vector<Year>();

	public Tree getOrganizationTree()
	{
		return organizationTree;
	}

	public void setOrganizationTree(Tree organizationTree)
	{
		this.organizationTree = organizationTree;
	}

	public Vector<Year> getYears()
	{
		return years;
	}

	public void setYears(Vector<Year> years)
	{
		this.years = years;
	}
}
