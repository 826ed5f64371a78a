/*
 * Base for the report parameter classes: holds the projects chosen by the user, an on/off switch
 * with a list of attribute filters, and the tree-node and element-item relationships used to
 * resolve those filters' values. It also holds a workflow filter. CapitalReportParams.filter reads
 * all of these when it narrows a project list. Every setter stores the given object directly, so
 * callers that keep a reference share it with this instance.
 */
package com.zalvorio.ClientServer.Data.CapitalPlan.Reporting;

import com.zalvorio.ClientServer.Data.CapitalPlan.Planning.Details.ProjectAttribute;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProject;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class ProjectsParams implements Serializable
{
	private static final long serialVersionUID = 50000L;

	// Workflow filter
	public final static int WORKFLOW_ALL = 0;
	public final static int WORKFLOW_FINAL = 1;
	public final static int WORKFLOW_NOT_FINAL = 2;
	
	// Filter constraint: projects of interest chosen by user
	private List<CapitalProject> projects = new ArrayList<CapitalProject>();
	
	// Filter constraint : attribute filters
	private boolean filterByAttribute = false;
	/**
	 * Filters apply only while filterByAttribute is true; a filled list with the flag off changes
	 * nothing.
	 */
	private List<ProjectAttribute> attributeFilters = new ArrayList<ProjectAttribute>();
	/**
	 * These vectors are passed to ProjectAttribute.getAttributeValue when each filter's own value
	 * is resolved, not when a project's value is read.
	 */
	private Vector<TreeNode> nodeRelsForAttributes = new Vector<TreeNode>();
	private Vector<ElementItem> itemRelsForAttributes = new Vector<ElementItem>();
		
	// Filter constraint: workflow final status
	private int workflowFilter = WORKFLOW_ALL;
	
		
	public List<CapitalProject> getProjects()
	{
		return projects;
	}
	public void setProjects(List<CapitalProject> projects)
	{
		this.projects = projects;
	}
	
	
	public boolean isFilterByAttribute()
	{
		return filterByAttribute;
	}
	
	public void setFilterByAttribute(boolean filterByAttribute)
	{
		this.filterByAttribute = filterByAttribute;
	}
	
	public List<ProjectAttribute> getAttributeFilters()
	{
		return attributeFilters;
	}
	
	public void setAttributeFilters(List<ProjectAttribute> attributeFilters)
	{
		this.attributeFilters = attributeFilters;
	}
	
	
	public int getWorkflowFilter()
	{
		return workflowFilter;
	}
	
	public void setWorkflowFilter(int workflowFilter)
	{
		this.workflowFilter = workflowFilter;
	}
	
	public Vector<TreeNode> getNodeRelsForAttributes()
	{
		return nodeRelsForAttributes;
	}
	public void setNodeRelsForAttributes(Vector<TreeNode> nodeRelsForAttributes)
	{
		this.nodeRelsForAttributes = nodeRelsForAttributes;
	}
	public Vector<ElementItem> getItemRelsForAttributes()
	{
		return itemRelsForAttributes;
	}
	public void setItemRelsForAttributes(Vector<ElementItem> itemRelsForAttributes)
	{
		this.itemRelsForAttributes = itemRelsForAttributes;
	}

	
	
}
