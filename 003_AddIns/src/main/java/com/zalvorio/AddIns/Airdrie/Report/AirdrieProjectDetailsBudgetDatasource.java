/*
 * Budget sub-report datasource that answers the BudgetTitle field itself and passes every other
 * field to ProjectDetailsBudgetDatasource.
 */
package com.zalvorio.AddIns.Airdrie.Report;

import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProject;
import com.zalvorio.ClientServer.Data.CapitalPlan.Reporting.ProjectDetailsReportParams;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Datasource.CapitalPlanDatasourceComponents.Reporting.ProjectDetailsBudgetDatasource;

import java.util.Locale;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

public class AirdrieProjectDetailsBudgetDatasource extends ProjectDetailsBudgetDatasource {

	public AirdrieProjectDetailsBudgetDatasource(Application app, Locale theLocale, ProjectDetailsReportParams theParams, CapitalProject theProject, int theType) {
		// The type argument is passed on, while the two extra arguments 0 and true are fixed here
		// for every instance.
		super(app, theLocale, theParams, theProject, theType, 0, true);
	}
	public Object getFieldValue(JRField jrField) throws JRException {
		String[] keys = splitFieldName(jrField);

		// BudgetTitle reads Capital Costs when type is 0 and Funding for any other type, each
		// looked up through getLocalName.
		if (keys[0].equalsIgnoreCase("BudgetTitle"))
			return getType() == 0 ? getLocalName("Capital Costs") : getLocalName("Funding");
		else
			return super.getFieldValue(jrField);
	}
}
