package com.zalvorio.AddIns.Airdrie.Report;

import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.Attribute;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.AttributeGroup;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProject;
import com.zalvorio.ClientServer.Data.FreeFormReports.FreeFormReport;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Datasource.CapitalPlanDatasourceComponents.Reporting.BudgetRow;
import com.zalvorio.Server.Datasource.CapitalPlanDatasourceComponents.Reporting.ProjectDetailsReportDatasource;

import java.util.Locale;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;
import net.sf.jasperreports.engine.JRRewindableDataSource;
import net.sf.jasperreports.engine.JasperReport;

/**
 * Project details datasource that plugs in the Airdrie description and budget sub reports and adds
 * attribute and total cost fields.
 */
public class AirdrieProjectDetailsReportDatasource extends ProjectDetailsReportDatasource {

	/**
	 * Constructor for AirdrieProjectDetailsReportDatasource.
	 * @param theApp Application
	 * @param theLocale Locale
	 * @param theReport FreeFormReport
	 */
	public AirdrieProjectDetailsReportDatasource(Application theApp, Locale theLocale, FreeFormReport theReport) {
		super(theApp, theLocale, theReport);
	}

	/**
	 * Returns the data source for the given description sub report. Overridden to use the custom description image generator
	 * @param reportNo - The report number
	 * @return JRRewindableDataSource
	 */
	public JRRewindableDataSource getDescriptionSubReportDataSource(int reportNo) {
		return new AirdrieProjectDetailsDescriptionDatasource(getApplication(), getLocale(), getParams(), getCurrentProject(), reportNo);
	}

	/**
	 * Returns the compiled sub report with the given report number.
	 * @param reportNo - The report number
	 * @return JasperReport
	 */
	public JasperReport getDescriptionSubReport(int reportNo) {
		// Each description sub report number needs its own "DESCRIPTION_TEMPLATE_n" template on
		// the report.
		return report.getTemplate("DESCRIPTION_TEMPLATE_" + reportNo);
	}

	/**
	 * Returns the data source for the budget sub report. Overridden to use the custom budget report datasource
	 * @return JRRewindableDataSource
	 */
	public JRRewindableDataSource getBudgetSubReportDataSource(int type) {
		return new AirdrieProjectDetailsBudgetDatasource(getApplication(), getLocale(), getParams(), getCurrentProject(), type);
	}

	/**
	 * Returns the compiled budget sub report.
	 * @return JasperReport
	 */
	public JasperReport getBudgetSubReport() {
		return report.getTemplate("BUDGET_TEMPLATE");
	}

	/**
	 * Returns the requested data for display thru JasperReports. Overridden to retrieve attribute descriptions
	 * @return Object
	 */
	public Object getFieldValue(JRField jrField) throws JRException {
		CapitalProject project = getCurrentProject();
		if (project == null)
			return null;

		// Field names are split into parts; "AttDes" and "AttGrp" take the id from the second
		// part. An id that is not found gives null.
		String[] keys = splitFieldName(jrField);

		if (keys[0].equalsIgnoreCase("AttDes")) { // For attribute descriptions
			for(Attribute a : getParams().getModelDataSet().getAttributes().getAttributes()) {
				if(a.getId().equals(keys[1]))
					return a.getDescription();
			}
			return null;
		} else if (keys[0].equalsIgnoreCase("AttGrp")) { // For attribute group descriptions
			for(AttributeGroup g : getParams().getModelDataSet().getAttributes().getAttributeGroups()) {
				if(g.getId().equals(keys[1]))
					return g.getDescription() + ":";
			}
			return null;
		} else if (keys[0].equalsIgnoreCase("TotalProjectCost")) {
			// A fresh type-0 (capital cost) budget datasource is built on every call to read the
			// total.
			AirdrieProjectDetailsBudgetDatasource budgetDatasource = new AirdrieProjectDetailsBudgetDatasource(getApplication(), getLocale(), getParams(), getCurrentProject(), 0);

			for (BudgetRow summaryRow : budgetDatasource.getSummaryRows())
				if (summaryRow.getSummary().getFirstEntry() == 0)
					return summaryRow.getValueAt(0);
			return null;
		}

		return super.getFieldValue(jrField);
	}
}
