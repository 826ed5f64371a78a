/*
 * Loads the standard project list, reorders it by each project's global ranking and gives it a
 * localized title.
 */
package com.zalvorio.Server.Datasource.CapitalPlanDatasourceComponents.Reporting;

import com.zalvorio.ClientServer.Data.FreeFormReports.FreeFormReport;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.FreeFormReporting.FreeFormReportDatasource;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ProjectListGlobalRankDatasourceFactory extends ProjectListDatasourceFactory {

    @Override
    protected FreeFormReportDatasource getDataSource(Application application, Locale locale, FreeFormReport report) {
        ProjectListDatasource ds = new ProjectListDatasource(application, locale, report);
        List<ProjectListRow> rows = ds.getProjectRows();
        // Sorts in ascending order, so rank 1 comes before rank 2. Collections.sort is stable, so
        // rows with equal ranks keep the order they were loaded in.
        Collections.sort(rows, new ProjectListRow.GlobalRankComparator());
        ds.setTitle(ds.getLocalName("Capital Projects by Global Rank"));
        return ds;
    }

}
