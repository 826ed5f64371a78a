/*
 * Report datasource for plan request lists that relabels two fields and passes every other field
 * to the project list datasource.
 */
package com.zalvorio.Server.Datasource.PlanRequestDatasourceComponents.Reporting;

import com.zalvorio.ClientServer.Data.FreeFormReports.FreeFormReport;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Datasource.CapitalPlanDatasourceComponents.Reporting.ProjectListDatasource;

import java.util.Locale;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

public class RequestListDatasource extends ProjectListDatasource {

	public RequestListDatasource(Application application, Locale locale, FreeFormReport report) {
		super(application, locale, report);
	}
	
	public Object getFieldValue(JRField jrField) throws JRException
	{
		String[] keys = super.splitFieldName(jrField);	
		// Only the first part of the split field name is compared, ignoring case. A match returns
		// a localized label instead of row data.
		if(keys[0].equalsIgnoreCase("_Project Id"))
			return getTranslator().getLocalName("Request Id");
		else if (keys[0].equalsIgnoreCase("_Expenditures")){
			// Group 0 gives the Expenditures label, and any other group value gives Revenues.
			if (this.getParams().getGroup() == 0)
				return getTranslator().getLocalName("Expenditures");
			else
				return getTranslator().getLocalName("Revenues");
		}
		
		return super.getFieldValue(jrField);
	}


}
