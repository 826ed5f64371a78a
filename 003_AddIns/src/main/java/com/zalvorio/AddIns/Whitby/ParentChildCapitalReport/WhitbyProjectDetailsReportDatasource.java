/*
 * Report-level datasource that walks the selected projects and hands out budget subreport
 * datasources which know the parent/children map. When projects with no budget are excluded, a
 * project is kept if its Whitby budget datasource (type -1, rows not built) finds data, so a
 * parent whose budget lies only in its children still appears. next() sets the expenditure budget
 * level per project. printHeader and printBudgetHeader share a flag that is raised by the report
 * and cleared by the first budget datasource that reads it.
 */
package com.zalvorio.AddIns.Whitby.ParentChildCapitalReport;

import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProject;
import com.zalvorio.ClientServer.Data.FreeFormReports.FreeFormReport;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Datasource.CapitalPlanDatasourceComponents.Reporting.ProjectDetailsReportDatasource;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;
import net.sf.jasperreports.engine.JRRewindableDataSource;

public class WhitbyProjectDetailsReportDatasource extends ProjectDetailsReportDatasource {

	private TreeMap<CapitalProject, List<CapitalProject>> parentChildren;
	private boolean printBudgetHeader = false;
	
	public WhitbyProjectDetailsReportDatasource(Application application, Locale locale, FreeFormReport report, TreeMap<CapitalProject, List<CapitalProject>> parentChildren) {
		super(application, locale, report);
		this.parentChildren = parentChildren;
		getParams().setMaxDescriptionWidth(538);
		if(getParams().isExcludeProjectsWithNoBudget()) {
			// Replaces the inherited project list with the filtered one, keeping the selection
			// order.
			projects = new ArrayList<CapitalProject>();
			for(CapitalProject project : getParams().getProjects()) {
				if(new WhitbyProjectDetailsBudgetDatasource(application, locale, getParams(), project, -1, 
						-1, false, parentChildren, this).isValidData()) {
					projects.add(project);
				}
			}
		}
	}
	
	public boolean next() throws JRException {
		boolean ret = super.next();
		if(!ret) return ret;
		// A level of 0 is left as it is; any other level becomes 1 for parents and 2 for every
		// other project.
		if(getParams().getBudgetLevelExp() != 0) {
			if(parentChildren.containsKey(getCurrentProject())) {
				getParams().setBudgetLevelExp(1);
			} else {
				getParams().setBudgetLevelExp(2);
			}
		}
		return ret;
	}
	
	public JRRewindableDataSource getBudgetSubReportDataSource(int type, int level) {
		// Whether rows are built depends on the base class's isBudgetSectionDisplayed for this
		// type and level.
		return new WhitbyProjectDetailsBudgetDatasource(getApplication(), getLocale(), getParams(), getCurrentProject(), type, level, isBudgetSectionDisplayed(type, level), parentChildren, this);
	}
	
	public Object getFieldValue(JRField field) throws JRException {
		CapitalProject project = getCurrentProject();
		if(project == null) return null;
		String keys[] = splitFieldName(field);
		if(keys[0].equalsIgnoreCase("ParentId")) {
			// The parent is the project's related item in its own element.
			ElementItem parent = project.getRelatedElementItem(project.getElement());
			if(parent == null) return "";
			// The id is blank when there is no related item or when the project is its own parent.
			if(parent.equals(project)) return "";
			return parent.getMaskedElementItem();
		}
		return super.getFieldValue(field);
	}

	// flags the next budget datasource to print its header
	public boolean printHeader() {
		// Always returns true; the flag stays raised until a budget datasource reads it.
		printBudgetHeader = true;
		return true;
	}
	
	public boolean printBudgetHeader() {
		// Returns the flag and resets it, so a second call returns false until printHeader is
		// called again.
		boolean ret = printBudgetHeader;
		printBudgetHeader = false;
		return ret;
	}
}
