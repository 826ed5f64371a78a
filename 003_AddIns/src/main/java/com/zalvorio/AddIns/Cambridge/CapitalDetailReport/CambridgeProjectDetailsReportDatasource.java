/*
 * Main project details report datasource that hands out Cambridge subreport datasources for the
 * current project. The budget year is read from the Att-02 field, falling back to the plan year.
 * Its distance from the plan year becomes the operating impact column offset. Budget printing also
 * requires a nonzero balance in a fixed set of columns, and operating impact printing requires
 * section 3 and at least one operating impact key.
 */
package com.zalvorio.AddIns.Cambridge.CapitalDetailReport;

import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.Attributes;
import com.zalvorio.ClientServer.Data.CapitalPlan.Planning.Details.ProjectAttributes;
import com.zalvorio.ClientServer.Data.CapitalPlan.Planning.Details.ProjectPriority;
import com.zalvorio.ClientServer.Data.FreeFormReports.FreeFormReport;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Datasource.CapitalPlanDatasourceComponents.Reporting.ProjectDetailsReportDatasource;

import java.util.List;
import java.util.Locale;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;
import net.sf.jasperreports.engine.JRRewindableDataSource;
import net.sf.jasperreports.engine.base.JRBaseField;

public class CambridgeProjectDetailsReportDatasource extends ProjectDetailsReportDatasource
{
	
	public CambridgeProjectDetailsReportDatasource(Application application, Locale locale, FreeFormReport freeFormReport)
	{
		super(application, locale, freeFormReport);
	}

	public JRRewindableDataSource getOpImpactSubReportDataSource()
	{
		// Passes itself as parent so underscore-prefixed fields in that subreport resolve here.
		return new CambridgeProjectDetailsOpImpactDatasource(getApplication(), getLocale(), getParams(), getCurrentProject(), this, getYearOffset());
	}

	public JRRewindableDataSource getAttributesSubReportDataSource()
	{
		Attributes attributes = getParams().getModelDataSet().getAttributes();
		ProjectAttributes projectAttributes = getCurrentProject().getCapitalProjectInfo().getProjectAttributes();
		return new CambridgeProjectDetailsAttributesDatasource(getApplication(), getLocale(), getCurrentProject(), projectAttributes,
				attributes);
	}

	public JRRewindableDataSource getPrioritiesSubReportDataSource()
	{
		Year year = getParams().getYear();
		// Priorities are those stored under the plan year from params.
		List<ProjectPriority> projectPriorities = getCurrentProject().getCapitalProjectInfo().getProjectPriorities().getProjectPriorities().get(year);
		return new CambridgeProjectDetailsPrioritiesDatasource(getApplication(), getLocale(), projectPriorities);
	}

	public JRRewindableDataSource getBudgetSubReportDataSource(int type, int level)
	{
		return new CambridgeProjectDetailsBudgetDatasource(getApplication(), getLocale(), getParams(), getCurrentProject(), type, level,
				isBudgetSectionDisplayed(type, level),getBudgetYear());
	}

	@Override
	public Boolean isPrintBudget()
	{
		if (!super.isPrintBudget()) return false;
		if (getCurrentProject() == null) return false;
		// Column 0 is checked as is and columns 1 to 9 map to 15 to 23; the first nonzero value in
		// any cell key returns true.
		for (int col=0; col <=9; col++)
			for (CellKey cellKey : getCurrentProject().getCapitalProjectInfo().getProjectCellData().getCellKeysList())
			 	if (cellKey.getCellItemBalance().getValueAt(col > 0 ? col + 14 : col) != 0) return true;
		return false;
	}

	@Override
	public Boolean isPrintOpImpact()
	{
		return getParams().isSectionIncluded(3) && getCurrentProject() != null
				&& getCurrentProject().getCapitalProjectInfo().getOpImpactCellData() != null && getCurrentProject().getCapitalProjectInfo().getOpImpactCellData().getKeyCount() > 0;
	}

	private int getYearOffset()
	{
		String attYear = getBudgetYear();
		if(!CommonUtilities.isAllNumerics(attYear)) return 0;
		String baseYear = getParams().getYear().getYear();
		if (!CommonUtilities.isAllNumerics(baseYear)) return 0;
		// For example, budget year 12 against plan year 10 gives 2; a difference below 0 or above
		// 9 gives 0.
		int offset = Integer.parseInt(attYear) - Integer.parseInt(baseYear);
		if (offset < 0 || offset > 9) return 0;
		return offset;
	}

	private String getBudgetYear()
	{
		try
		{
			// Anonymous field that only supplies the name Att-02, resolved through this
			// datasource's own getFieldValue; any exception, including toString on a null value,
			// falls back to the plan year.
			String attYear = getFieldValue(new JRBaseField()
			{
				@Override
				public String getName()
				{
					return "Att-02";
				}
			}).toString();
			return attYear;
		}
		catch (Exception ex)
		{
			return getParams().getYear().getYear();
		}
	}
	
	@Override
	public Object getFieldValue(JRField field) throws JRException
	{
		// Adds no behaviour; every field, including Att-02, is resolved by the superclass.
		return super.getFieldValue(field);
	}

}
