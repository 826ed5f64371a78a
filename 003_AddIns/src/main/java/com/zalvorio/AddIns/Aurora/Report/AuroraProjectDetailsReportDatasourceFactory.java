/*
 * Factory that builds the Aurora project details data source for a free-form report, after setting
 * a maximum description height of 533 when the report carries project details parameters.
 */
package com.zalvorio.AddIns.Aurora.Report;

import com.zalvorio.ClientServer.Data.CapitalPlan.Reporting.ProjectDetailsReportParams;
import com.zalvorio.ClientServer.Data.FreeFormReports.FreeFormReport;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Datasource.CapitalPlanDatasourceComponents.Reporting.ProjectDetailsReportDatasourceFactory;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.FreeFormReporting.FreeFormReportDatasource;

import java.util.Locale;

public class AuroraProjectDetailsReportDatasourceFactory  extends ProjectDetailsReportDatasourceFactory
{
    protected FreeFormReportDatasource getDataSource(Application application,
            Locale locale,
            FreeFormReport report)
    {
        // Parameters of any other type, or none at all, are left as they are, and the data source
        // is created either way.
        if (report.getParams() != null && report.getParams() instanceof ProjectDetailsReportParams)
        {
            ProjectDetailsReportParams pdParams = (ProjectDetailsReportParams) report.getParams();
            pdParams.setMaxDescriptionHeight(533);
        }
        
        return new AuroraProjectDetailsReportDatasource(application, locale, report);
    }
    
}
