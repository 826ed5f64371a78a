/*
 * Builds a request list datasource whose rows are ordered by DeptRankComparator and which carries
 * a localized title.
 */
package com.zalvorio.Server.Datasource.PlanRequestDatasourceComponents.Reporting;

import com.zalvorio.ClientServer.Data.FreeFormReports.FreeFormReport;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Datasource.CapitalPlanDatasourceComponents.Reporting.ProjectListRow;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.FreeFormReporting.FreeFormReportDatasource;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class RequestListDeptRankDatasourceFactory extends RequestListDatasourceFactory {

	@Override
	protected FreeFormReportDatasource getDataSource(Application application, Locale locale, FreeFormReport report) {
		RequestListDatasource ds = new RequestListDatasource(application, locale, report);
		List<ProjectListRow> rows = ds.getProjectRows();
		// Collections.sort reorders the list from getProjectRows in place. Because the sort is
		// stable, rows the comparator treats as equal stay in the order they were loaded.
		Collections.sort(rows, new ProjectListRow.DeptRankComparator());
		ds.setTitle(ds.getLocalName("Plan Requests by Department Ranking"));
		return ds;
	}
}
