/*
 * Drives the parent/child capital project report and gives each project its CTB budget and
 * operating-impact subreport datasources. When projects without budget are excluded, the project
 * list is rebuilt with the budget datasource's isValidData, so a parent also counts its children's
 * budgets. next adjusts the shared params' expenditure budget level for the current project.
 * printHeader and printBudgetHeader pass a one-shot flag from the main report to the budget
 * subreports.
 */
package com.zalvorio.AddIns.CTB.ParentChildCapitalReport;

import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProject;
import com.zalvorio.ClientServer.Data.FreeFormReports.FreeFormReport;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Datasource.CapitalPlanDatasourceComponents.Reporting.ProjectDetailsReportDatasource;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;
import net.sf.jasperreports.engine.JRRewindableDataSource;

public class CTBProjectDetailsReportDatasource extends ProjectDetailsReportDatasource
{

	private TreeMap<CapitalProject, List<CapitalProject>> parentChildren;
	private TreeMap<ElementItem, TreeNode> divisionMap;
	private boolean printBudgetHeader = false;

	public CTBProjectDetailsReportDatasource(Application application,
			Locale locale, FreeFormReport report,
			TreeMap<CapitalProject, List<CapitalProject>> parentChildren, TreeMap<ElementItem, TreeNode> divisionMap)
	{
		super(application, locale, report);
		this.parentChildren = parentChildren;
		this.divisionMap = divisionMap;
		// The width is set on the shared params, which are also handed to every subreport
		// datasource built here.
		getParams().setMaxDescriptionWidth(538);
		if (getParams().isExcludeProjectsWithNoBudget())
		{
			projects = new ArrayList<CapitalProject>();
			for (CapitalProject project : getParams().getProjects())
			{
				// Type -1 and display off mean no rows are built, so only the validity check runs.
				if (new CTBProjectDetailsBudgetDatasource(application, locale,
						getParams(), project, -1, -1, false, parentChildren, this)
						.isValidData())
					projects.add(project);
			}
		}
	}

	public boolean next() throws JRException
	{
		boolean ret = super.next();
		if (!ret)
			return ret;
		
		// Parent projects show detail rows, others only their direct budget
		if (getParams().getBudgetLevelExp() != 0)
		{
			if (parentChildren.containsKey(getCurrentProject()))
				getParams().setBudgetLevelExp(1);
			else
				getParams().setBudgetLevelExp(2);
		}
		
		return ret;
	}

	public JRRewindableDataSource getBudgetSubReportDataSource(int type, int level)
	{
		return new CTBProjectDetailsBudgetDatasource(getApplication(), getLocale(), getParams(), getCurrentProject(), type, level, 
				isBudgetSectionDisplayed(type, level), parentChildren, this);
	}

	public JRRewindableDataSource getOpImpactSubReportDataSource()
	{
		return new CTBProjectDetailsOpImpactDatasource(getApplication(), getLocale(), getParams(), getCurrentProject());
	}

	public Boolean isPrintOpImpact()
	{
		if (!super.isPrintOpImpact())
			return false;
		// Builds a separate op-impact datasource and prints the section only if that datasource
		// keeps at least one row after its cleanup.
		return (new CTBProjectDetailsOpImpactDatasource(getApplication(), getLocale(), getParams(), getCurrentProject()).getRows().size() > 0);
	}

	public Object getFieldValue(JRField field) throws JRException
	{
		CapitalProject project = getCurrentProject();
		if (project == null)
			return null;

		String[] keys = splitFieldName(field);

		if (keys[0].equalsIgnoreCase("ParentId"))
		{
			// The mask and length settings are copied so the parent id is formatted like the
			// project's own id; a project that is its own parent shows its own id.
			ElementItem parent = project.getRelatedElementItem(project.getElement());
			if (parent == null)
				return "";
			parent.getElement().setMask(project.getElement().getMask());
			parent.getElement().setMaxLength(project.getElement().getMaxLength());
			parent.getElement().setMinLength(project.getElement().getMinLength());
			if (parent.equals(project))
				return project.getMaskedElementItem();
			return parent.getMaskedElementItem();
		}
		else if (keys[0].equalsIgnoreCase("Division"))
		{
			// Projects that are missing from divisionMap show an empty division.
			TreeNode division = divisionMap.get(project);
			if (division == null)
				return "";
			return division.getDescription();
		}
		return super.getFieldValue(field);
	}

	public boolean printHeader() 
	{
		printBudgetHeader = true;
		return true;
	}

	public boolean printBudgetHeader() 
	{
		// Reading clears the flag, so after one printHeader only the first caller gets true.
		boolean ret = printBudgetHeader;
		printBudgetHeader = false;
		return ret;
	}

}
