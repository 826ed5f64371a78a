package com.zalvorio.Server.Datasource.CapitalPlanDatasourceComponents.Reporting;

import com.zalvorio.ClientServer.Data.FreeFormReports.FreeFormReport;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.FreeFormReporting.FreeFormReportDatasource;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * a simple ProjectList linked through the Department (attribute) and sorted by Priority within Department
 */
public class ProjectListDeptPriorityDatasourceFactory extends ProjectListDatasourceFactory 
{
	/**
	 * The base factory pulls in the data and we create the delegated datasource here...
	 */
	@Override
	protected FreeFormReportDatasource getDataSource (Application application, Locale locale, FreeFormReport report) 
	{
		//create the datasource here...
		ProjectListDatasource ds = new ProjectListDatasource (application, locale, report);
	
		List<ProjectListRow> rows = ds.getProjectRows ();
		// Re-sorts the constructor's sorted rows in place so they are ordered by priority within
		// department.
		Collections.sort (rows, new ProjectListRow.DeptPriorityComparator ());

		ds.setTitle (ds.getLocalName("Capital Projects by Priority within Department"));
		return ds;
	}
}
