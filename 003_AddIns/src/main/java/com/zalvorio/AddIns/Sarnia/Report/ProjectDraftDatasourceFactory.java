/*
 * Creates the draft datasource for a report, re-sorts its rows with
 * ProjectListRow.PriorityComparator in place of the constructor's natural-order sort, and sets the
 * localized title "Draft Capital Budget Projects".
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

public class ProjectDraftDatasourceFactory extends ProjectListDatasourceFactory {

	protected FreeFormReportDatasource getDataSource(Application application, Locale locale, FreeFormReport report) {
		ProjectDraftDatasource ds = new ProjectDraftDatasource(application, locale, report);

		// now sort it by priority
		List<ProjectDraftRow> rows = ds.getProjectDraftRows();
		// Sorts the datasource's live list in place, so the cursor walks the rows in priority
		// order; this must happen before the report reads any row.
		Collections.sort(rows, new ProjectListRow.PriorityComparator());
		
		ds.setTitle(ds.getLocalName("Draft Capital Budget Projects"));
		return ds;
	}
}
