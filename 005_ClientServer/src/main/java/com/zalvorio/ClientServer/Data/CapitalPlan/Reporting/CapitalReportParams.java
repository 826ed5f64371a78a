/*
 * Report parameters for capital projects: the version and year to report, the first page number,
 * the budget class columns, a revenue or expenditure group and the model data set, on top of the
 * project and filter settings in ProjectsParams. The constructors set version, year and projects
 * first, so none of them starts null. mergeRunTimeParams copies the per-run choices from another
 * instance into this one. filter then applies the attribute filters and the workflow filter to a
 * list of element items and keeps the capital projects that pass both.
 */
package com.zalvorio.ClientServer.Data.CapitalPlan.Reporting;

import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.Attribute;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelDataSet;
import com.zalvorio.ClientServer.Data.CapitalPlan.Planning.Details.ProjectAttribute;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProject;
import com.zalvorio.ClientServer.Data.FreeFormReports.FreeFormReportParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeContainer;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Utilities.TreeUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

// Capital report parameters
public class CapitalReportParams extends ProjectsParams implements FreeFormReportParams
{
	private static final long serialVersionUID = 50000L;
	/**
	 * Values for group; group starts as GROUP_REVENUE.
	 */
	public static final int GROUP_REVENUE = 0;
	public static final int GROUP_EXPENDITURE = 1;
	
	
	private ModelDataSet modelDataSet;
	
	// Version to report
	private Version version;
	
	// Year to report
	private Year year;
	
	/**
	 * Page numbering starts at 1 unless a caller sets another value; getStartingPage serves it
	 * through FreeFormReportParams.
	 */
	private int startingPage = 1;
	
	// Columns of data for budget
	private List<ClassColumn> classColumns = new ArrayList<ClassColumn>();
	
	// Budget group revenue/expenditure
	private int group = GROUP_REVENUE;
	
	private boolean excludeProjectsWithNoBudget = false;
	
	public CapitalReportParams(Version version, Year year, List<CapitalProject> projects)
	{
		setVersion(version);
		setYear(year);
		setProjects(projects);
	}
	
	public CapitalReportParams()
	{
		// Builds new Version and Year objects and an empty project list, so the three fields are
		// never null on a default-built instance.
		this(new Version(""), new Year(""), new ArrayList<CapitalProject>());
	}
	
	
	// Merge run-time params from rtp into these params
	public void mergeRunTimeParams(CapitalReportParams rtp)
	{
		// Copies version, year, starting page, attribute filters, the filter flag, class columns
		// and projects. The list fields take rtp's own list objects, so both instances share them
		// afterwards. Group, workflow filter, model data set and the no-budget flag are not
		// copied.
		setVersion(rtp.getVersion());
		setYear(rtp.getYear());
		
		setStartingPage(rtp.getStartingPage());
		
		setAttributeFilters(rtp.getAttributeFilters());
		setFilterByAttribute(rtp.isFilterByAttribute());
		
		setClassColumns(rtp.getClassColumns());
		setProjects(rtp.getProjects());
	}
	
	public Version getVersion() {
		return version;
	}
	public void setVersion(Version version) {
		this.version = version;
	}
	
	public Year getYear()
	{
		return year;
	}
	
	public void setYear(Year year)
	{
		this.year = year;
	}
	
	@Override
	public int getStartingPage() {
		return startingPage;
	}

	public void setStartingPage(int startingPage) {
		this.startingPage = startingPage;
	}
	
	/**
	 * Returns the items that pass every active attribute filter and the workflow filter. Each
	 * filter value is resolved once through the node and item relationships held in
	 * ProjectsParams. Each project value is resolved through the project's own relationships.
	 */
	public Vector<ElementItem> filter(Vector<ElementItem> allItems, List<Attribute> attributes, Element projectElement)
	{
		// With attribute filtering off, the input vector itself is returned, so the workflow
		// filter is also skipped in that case.
		if (!isFilterByAttribute()) return allItems;
		Vector<ElementItem> filteredItems = new Vector<ElementItem>();
		TreeMap<Attribute, Object> filterAttributes = new TreeMap<Attribute, Object>();
		
		// Filters whose value is null or blank are dropped, so they do not restrict anything. Two
		// filters on the same attribute collapse to the later one, because the map is keyed by
		// Attribute.
		for (ProjectAttribute paramAttribute : getAttributeFilters())
		{
			Object value = paramAttribute.getAttributeValue(getNodeRelsForAttributes(), getItemRelsForAttributes());
			if ((value == null) || (value.toString().trim().length() == 0)) continue;
			filterAttributes.put(paramAttribute.getAttribute(), value);
		}
		
		for (ElementItem item : allItems)
		{
			// Items that are not CapitalProject are left out of the result, not passed through.
			if (!(item instanceof CapitalProject)) continue;
			CapitalProject capitalProject = (CapitalProject) item;
			
			boolean include = true; // Include unless a filter specifically excludes one
			// Only the project's attributes that appear in the attributes argument are compared. A
			// filter on an attribute outside that list has no effect.
			for (ProjectAttribute projectAttribute : capitalProject.getCapitalProjectInfo().getProjectAttributes().getAttributes(attributes))
			{
				Object projectValue = projectAttribute.getAttributeValue(capitalProject.getElementTreeRelationships(), capitalProject.getElementItemRelationships());
				Object paramValue = filterAttributes.get(projectAttribute.getAttribute());
				if (paramValue == null) continue; // Not filtering on this attribute
				
				// Disqualify it when equal value not found
				if(projectValue == null) // Nothing to compare
				{
					include = false;
					break;
				}
				
				
				List<Object> paramValues = new ArrayList<Object>();
				paramValues.add(paramValue);
				// A tree-node filter value also matches the child tree nodes returned for it. For
				// example, filtering on a region node accepts projects tagged with that node or
				// with one of those children. The project element's own copy of the tree is used
				// when it lists one equal to the attribute's related tree.
				if(paramValue instanceof TreeNode)
				{
					TreeNode tn = (TreeNode)paramValue;
					Tree tree = projectAttribute.getAttribute().getRelatedTree();
					int it = projectElement.getTreeRelationships().indexOf(tree);
					if(it >= 0 )
					{
						tree = projectElement.getTreeRelationships().elementAt(it);
					}
					DefaultMutableTreeNode mtn = TreeUtilities.getNodeContainingUserObject(tree.getRoot(), tn);
					if((mtn != null) && (mtn instanceof TreeNodeContainer))
					{
						paramValues.addAll(TreeUtilities.getChildTreeNodes((TreeNodeContainer)mtn));
					}
				}
				
				// Matching relies on equals of the resolved values; one mismatch excludes the
				// project and ends the attribute loop.
				if(!paramValues.contains(projectValue))
				{
					include = false;
					break;
				}
			}
			// WORKFLOW_FINAL keeps only projects whose keys are all final, and WORKFLOW_NOT_FINAL
			// keeps only the rest. For example, with WORKFLOW_FINAL a project where
			// isAllKeysFinalForWorkflow is false is dropped, even if every attribute matched.
			if (getWorkflowFilter() != WORKFLOW_ALL)
			{
				boolean isFinal = capitalProject.getCapitalProjectInfo().isAllKeysFinalForWorkflow();
				
				if ((isFinal) && (getWorkflowFilter() == ProjectsParams.WORKFLOW_NOT_FINAL)) include = false;
				if ((!isFinal) && (getWorkflowFilter() == ProjectsParams.WORKFLOW_FINAL)) include = false;
				
			}
			
			if (include)
			{
				filteredItems.add(item);
			}
		}
		
		return filteredItems; 
	}

	public ModelDataSet getModelDataSet() {
		return modelDataSet;
	}

	public void setModelDataSet(ModelDataSet modelDataSet) {
		this.modelDataSet = modelDataSet;
	}
	
	public List<ClassColumn> getClassColumns() {
		return classColumns;
	}

	public void setClassColumns(List<ClassColumn> classColumns) {
		this.classColumns = classColumns;
	}

	public int getGroup() {
		return group;
	}

	public void setGroup(int group) {
		this.group = group;
	}

	
	public boolean isExcludeProjectsWithNoBudget() {
		return excludeProjectsWithNoBudget;
	}

	public void setExcludeProjectsWithNoBudget(boolean excludeProjectsWithNoBudget) {
		this.excludeProjectsWithNoBudget = excludeProjectsWithNoBudget;
	}
	
}
