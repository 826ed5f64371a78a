package com.zalvorio.Server.Datasource.CapitalPlanDatasourceComponents.Reporting;

import com.zalvorio.ClientServer.Data.FreeFormReports.FreeFormReport;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.FreeFormReporting.FreeFormReportDatasource;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * a simple ProjectList linked through the Department (attribute) and sorted by Department Ranking
 */
public class ProjectListDeptRankDatasourceFactory extends ProjectListDatasourceFactory 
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
		// Re-sorts the rows in place by department ranking, replacing the default order.
		Collections.sort (rows, new ProjectListRow.DeptRankComparator ());
		
		ds.setTitle(ds.getLocalName("Capital Projects by Department Ranking"));

		return ds;
	}
}
