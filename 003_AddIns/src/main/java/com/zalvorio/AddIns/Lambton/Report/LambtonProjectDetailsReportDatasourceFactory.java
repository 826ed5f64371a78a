/*
 * Plugs the Lambton project details datasource into the base project details factory by overriding
 * getDataSource.
 */
package com.zalvorio.AddIns.Lambton.Report;

import com.zalvorio.ClientServer.Data.FreeFormReports.FreeFormReport;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Datasource.CapitalPlanDatasourceComponents.Reporting.ProjectDetailsReportDatasourceFactory;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.FreeFormReporting.FreeFormReportDatasource;

import java.util.Locale;

public class LambtonProjectDetailsReportDatasourceFactory 
        extends ProjectDetailsReportDatasourceFactory
{
    protected FreeFormReportDatasource getDataSource(
            Application app,
            Locale locale,
            FreeFormReport report)                    
    {
        // The application, locale and report go straight to the new datasource, which builds its
        // five-year rows as the report moves through the projects.
        return new LambtonProjectDetailsReportDatasource(app, locale, report);
    }
}
