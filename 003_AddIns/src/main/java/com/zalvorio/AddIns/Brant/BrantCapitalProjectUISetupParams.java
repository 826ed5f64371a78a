package com.zalvorio.AddIns.Brant;

import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProjectUISetupParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;

// Custom Add In class needed to gather information required 
// for Project Creation / Generation 
//
// Holds the organization tree and the department, project manager and
// proposed funding source elements loaded on the server for the UI.

public class BrantCapitalProjectUISetupParams implements CapitalProjectUISetupParams 
{

	/**
	 * Uses the same value as the generation parameters class, since both are passed between client
	 * and server.
	 */
	private static final long serialVersionUID = 50000l;

	//Object to hold the Tree object for the Model Administration.
	private Tree tree = Tree.placeHolderTree;
	
	//Holding attributes for the other elements we need. We will load the elements
	//Capital Department, the Project Manager and the Proposed Funding Source from
	//the CoreDatasource.
	private Element department = Element.placeHolderElement;
	/**
	 * Placeholder defaults mean the getters never return null before the server fills them in.
	 */
	private Element projectManager = Element.placeHolderElement;
	private Element fundingSource = Element.placeHolderElement;
	
	
	public BrantCapitalProjectUISetupParams() 
	{
	}

	public Tree getTree() 
	{
		return tree;
	}
	public void setTree(Tree t) 
	{
		tree = t;
	}

	public Element getDepartment() 
	{
		return department;
	}
	
	public void setDepartment(Element e) 
	{
		department = e;
	}
	
	public Element getProjectManager() 
	{
		return projectManager;
	}
	
	public void setProjectManager(Element e) 
	{
		projectManager = e;
	}
	
	public Element getFundingSource() 
	{
		return fundingSource;
	}
	
	public void setFundingSource(Element e) 
	{
		fundingSource = e;
	}
}
