/*
 * Report datasource for plan request tasks that swaps two labels for request wording and passes
 * all other fields to the project tasks datasource.
 */
package com.zalvorio.Server.Datasource.PlanRequestDatasourceComponents.Reporting;

import com.zalvorio.ClientServer.Data.FreeFormReports.FreeFormReport;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Datasource.CapitalPlanDatasourceComponents.Reporting.ProjectTasksDatasource;

import java.util.Locale;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

public class RequestTasksDatasource extends ProjectTasksDatasource {

	public RequestTasksDatasource(Application application, Locale locale, FreeFormReport report) {
		super(application, locale, report);
	}	
	
	public Object getFieldValue(JRField jrField) throws JRException
	{
		String[] keys = splitFieldName(jrField);		
		// Only the first part of the field name is checked, ignoring case. _Project yields the
		// localized Request label, and _Capital Project Tasks yields the Plan Request Tasks label.
		if(keys[0].equalsIgnoreCase("_Project"))
			return  getLocalName("Request");
		else if (keys[0].equalsIgnoreCase("_Capital Project Tasks"))
			return  getLocalName("Plan Request Tasks");
		
		return super.getFieldValue(jrField);
	}

}
