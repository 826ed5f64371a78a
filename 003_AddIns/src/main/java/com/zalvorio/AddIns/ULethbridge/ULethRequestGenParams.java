package com.zalvorio.AddIns.ULethbridge;

import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Requests.RequestAdmin.RequestGenParams;

/**
 * What the user chose for a new request: the organization node (whose id starts the request
 * number), the request year and the description.
 * @see ULethRequestServer
 * @see ULethRequestUI
 */
public class ULethRequestGenParams implements RequestGenParams
{
	private static final long serialVersionUID = 50000L;

	private String description = "";
	private TreeNode organization = TreeNode.placeHolderTreeNode;
	private Year year = Year.placeHolderYear;
	private boolean initialized = false;

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public TreeNode getOrganization()
	{
		return organization;
	}

	public void setOrganization(TreeNode organization)
	{
		this.organization = organization;
	}

	public Year getYear()
	{
		return year;
	}

	public void setYear(Year year)
	{
		this.year = year;
	}

	public boolean isInitialized()
	{
		return initialized;
	}

	public void setInitialized(boolean initialized)
	{
		this.initialized = initialized;
	}
}
