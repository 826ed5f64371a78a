/*
 * Builds operating-impact rows exactly as the Alt datasource does, including its value shifting
 * and field names. It then overwrites each row's group and summary with (0, empty text), so all
 * rows fall into one unlabelled group.
 */
package com.zalvorio.AddIns.FortSask.ReportAlt;

import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProject;
import com.zalvorio.ClientServer.Data.CapitalPlan.Reporting.ProjectDetailsReportParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Utilities.Pair;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Datasource.CapitalPlanDatasourceComponents.Reporting.BudgetRow;

import java.util.Locale;

public class ProjectDetailsOpImpactStdDatasource extends ProjectDetailsOpImpactAltDatasource {

	public ProjectDetailsOpImpactStdDatasource(Application theApplication,
			Locale theLocale, ProjectDetailsReportParams theParams,
			CapitalProject theCapitalProject) {
		super(theApplication, theLocale, theParams, theCapitalProject);
	}

	@Override
	protected BudgetRow createRow(final CellKey cellKey, final Element rowElement) {
		final BudgetRow budgetRow = super.createRow(cellKey, rowElement);
		if (budgetRow == null) return null;
		
		// Both pairs are set after the parent's tagging, so they replace any function and revenue
		// tags as well. RevExpType therefore reads 0 for every row.
		budgetRow.setGroup(new Pair<Integer, String>(0, ""));
		budgetRow.setSummary(new Pair<Integer, String>(0, ""));
		// The only difference between Alt and Std is that the std file doesn't show the grouping
		// So, we'll erase the grouping information
		return budgetRow;
	}
}
