/*
 * Loads the standard project list, reorders it by priority with the highest first, and gives it a
 * localized title.
 */
package com.zalvorio.Server.Datasource.CapitalPlanDatasourceComponents.Reporting;

import com.zalvorio.ClientServer.Data.FreeFormReports.FreeFormReport;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.FreeFormReporting.FreeFormReportDatasource;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ProjectListPriorityDatasourceFactory extends ProjectListDatasourceFactory {

    @Override
    protected FreeFormReportDatasource getDataSource(Application application, Locale locale, FreeFormReport report) {
        ProjectListDatasource ds = new ProjectListDatasource(application, locale, report);
        final List<ProjectListRow> rows = ds.getProjectRows();
        // PriorityComparator subtracts p1 from p2. With priorities 2 and 5 it returns 3, so the
        // priority-5 row sorts first.
        Collections.sort(rows, new ProjectListRow.PriorityComparator());
        ds.setTitle(ds.getLocalName("Capital Projects by Priority"));
        return ds;
    }

}
