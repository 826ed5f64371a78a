/*
 * Supplies a ProjectsByAttributeDatasource as this factory's datasource. It sets no title or order
 * here, because that datasource sets its own title and orders rows in its sortRows override.
 */
package com.zalvorio.Server.Datasource.CapitalPlanDatasourceComponents.Reporting;

import com.zalvorio.ClientServer.Data.FreeFormReports.FreeFormReport;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.FreeFormReporting.FreeFormReportDatasource;

import java.util.Locale;

public class ProjectsByAttributeDatasourceFactory extends ProjectListDatasourceFactory {

    @Override
    protected FreeFormReportDatasource getDataSource(Application application, Locale locale, FreeFormReport report) {
        return new ProjectsByAttributeDatasource(application, locale, report);
    }

}
