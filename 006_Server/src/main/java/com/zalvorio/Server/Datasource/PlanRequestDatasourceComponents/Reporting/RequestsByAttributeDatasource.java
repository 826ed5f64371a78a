/*
 * Report datasource for requests grouped by attributes. It sets its own localized title, relabels
 * the project id and expenditure fields, and defers every other field to the attribute datasource.
 */
package com.zalvorio.Server.Datasource.PlanRequestDatasourceComponents.Reporting;

import com.zalvorio.ClientServer.Data.FreeFormReports.FreeFormReport;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Datasource.CapitalPlanDatasourceComponents.Reporting.ProjectsByAttributeDatasource;

import java.util.Locale;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

public class RequestsByAttributeDatasource extends ProjectsByAttributeDatasource {

	public RequestsByAttributeDatasource(Application application, Locale locale, FreeFormReport report) {
		super(application, locale, report);
		
		// Runs after the superclass constructor, so this title is the one in place when
		// construction ends.
		setTitle(getLocalName("Requests by selected attributes"));
	}
	
	public Object getFieldValue(JRField jrField) throws JRException
	{
		String[] keys = super.splitFieldName(jrField);	
		if(keys[0].equalsIgnoreCase("_Project Id"))
			return getTranslator().getLocalName("Request Id");
		else if (keys[0].equalsIgnoreCase("_Expenditures")){
			// Group 0 labels the amount field Expenditures, and any other group labels it
			// Revenues.
			if (this.getParams().getGroup() == 0)
				return getTranslator().getLocalName("Expenditures");
			else
				return getTranslator().getLocalName("Revenues");
		}
		
		return super.getFieldValue(jrField);
	}


}
