/*
 * Budget subreport datasource that collapses row groups to Costs or Financing, answers the
 * BudColHdr field with the budget year given at construction, and returns budget cell values with
 * zero turned into null.
 */
package com.zalvorio.AddIns.Cambridge.CapitalDetailReport;

import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProject;
import com.zalvorio.ClientServer.Data.CapitalPlan.Reporting.ProjectDetailsReportParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.Operating.Views.CellItem;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.ClientServer.Utilities.Pair;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Datasource.CapitalPlanDatasourceComponents.Reporting.BudgetRow;
import com.zalvorio.Server.Datasource.CapitalPlanDatasourceComponents.Reporting.ProjectDetailsBudgetDatasource;

import java.util.Locale;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

public class CambridgeProjectDetailsBudgetDatasource extends ProjectDetailsBudgetDatasource
{
	private String budgetYear;

	public CambridgeProjectDetailsBudgetDatasource(Application application, Locale locale, ProjectDetailsReportParams params,
			CapitalProject capitalProject, int type, int level, boolean isDisplayed, String budgetYear)
	{
		super(application, locale, params, capitalProject, type, level, isDisplayed);
		this.budgetYear = budgetYear;
	}

	@Override
	protected BudgetRow createBudgetRow(CellItem cellItem, Pair<Integer, String> summary, Pair<Integer, String> group,
			ElementItem category, double rev)
	{
		// The incoming group is ignored: the id is always 0, and the name is Financing only when
		// the summary id is 1, otherwise Costs.
		Pair<Integer, String> ngroup = new Pair<Integer, String>(0, "Costs");
		if (summary.getFirstEntry() == 1) ngroup.setSecondEntry("Financing");
		return super.createBudgetRow(cellItem, summary, ngroup, category, rev);
	}

	@Override
	public Object getFieldValue(JRField jrField) throws JRException
	{
		String[] keys = splitFieldName(jrField);
		// Answered before the row check, so it works even with no current row.
		if (keys[0].equalsIgnoreCase("BudColHdr")) return budgetYear;
		BudgetRow budgetRow = getCurrentRow();
		// With no current row, every field other than BudColHdr goes to the superclass.
		if (budgetRow == null) return super.getFieldValue(jrField);
		if (keys[0].equalsIgnoreCase("BudCellValue"))
		{
			if (CommonUtilities.isAllNumerics(keys[2]))
			{
				// Parsing and rewriting strips leading zeros, e.g. key "03" becomes "3" before the
				// cell lookup.
				int offset = Integer.parseInt(keys[2]);
				keys[2] = String.valueOf(offset);
			}
			double cellValue = getCellValue(budgetRow, keys[1], keys[2]);
			// A zero value reaches the report as null, not 0.0.
			if (cellValue == 0) return null;
			return cellValue;
		}
		return super.getFieldValue(jrField);
	}
}
