/*
 * Builds the datasource for the capital project evaluation summary report: it creates a
 * ProjectEvaluationDatasource, orders its project rows by priority and gives the report a
 * localized title.
 */
package com.zalvorio.AddIns.Sarnia.Report;

import com.zalvorio.ClientServer.Data.FreeFormReports.FreeFormReport;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Datasource.CapitalPlanDatasourceComponents.Reporting.ProjectListDatasourceFactory;
import com.zalvorio.Server.Datasource.CapitalPlanDatasourceComponents.Reporting.ProjectListRow;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.FreeFormReporting.FreeFormReportDatasource;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ProjectEvaluationDatasourceFactory extends ProjectListDatasourceFactory {

	protected FreeFormReportDatasource getDataSource(Application application,
			Locale locale,FreeFormReport report) {
		ProjectEvaluationDatasource ds = new ProjectEvaluationDatasource(application,locale, report);
		List<ProjectEvaluationRow> rows = ds.getProjectRows();
		// Sorts the list returned by getProjectRows in place, using the priority comparator
		// inherited from project list rows.
		Collections.sort(rows, new ProjectListRow.PriorityComparator());

		ds.setTitle(ds.getLocalName("Capital Project Evaluation Summary"));

		return ds;
	} 

}
