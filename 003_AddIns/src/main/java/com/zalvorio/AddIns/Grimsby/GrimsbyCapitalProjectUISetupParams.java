/*
 * Holds the tree-node containers that the project UI offers as departments, starting as an empty
 * list.
 */
package com.zalvorio.AddIns.Grimsby;

import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProjectUISetupParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeContainer;

import java.util.ArrayList;
import java.util.List;

public class GrimsbyCapitalProjectUISetupParams implements CapitalProjectUISetupParams
{
	private static final long serialVersionUID = 50000L;

	private List<TreeNodeContainer> nodes;
	
	public GrimsbyCapitalProjectUISetupParams()
	{
		super();
		nodes = new ArrayList<TreeNodeContainer>();
	}

	public List<TreeNodeContainer> getNodes()
	{
		return nodes;
	}

	/**
	 * Stores the given list itself without copying, so later changes to it, or a null, reach
	 * getNodes directly.
	 */
	public void setNodes(List<TreeNodeContainer> nodes)
	{
		this.nodes = nodes;
	}

}
