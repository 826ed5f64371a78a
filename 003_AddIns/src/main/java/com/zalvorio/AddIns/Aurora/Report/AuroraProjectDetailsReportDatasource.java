/*
 * Project details report data source whose budget subreports are served by the Aurora budget data
 * source, built from this report's current parameters and project.
 */
package com.zalvorio.AddIns.Aurora.Report;

import com.zalvorio.ClientServer.Data.FreeFormReports.FreeFormReport;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Datasource.CapitalPlanDatasourceComponents.Reporting.ProjectDetailsReportDatasource;

import java.util.Locale;

import net.sf.jasperreports.engine.JRRewindableDataSource;

public class AuroraProjectDetailsReportDatasource extends ProjectDetailsReportDatasource
{
    public AuroraProjectDetailsReportDatasource(Application application, Locale locale, FreeFormReport report)
    {
        super(application, locale, report);
    }
    
    /**
     * Builds a new data source on every call from the current project, so each budget subreport
     * reflects the project current at that moment. It also passes whether the section for this
     * type and level is displayed.
     */
    public JRRewindableDataSource getBudgetSubReportDataSource(int type, int level)
    {
        return new AuroraProjectDetailsBudgetDatasource(getApplication(),
                                                                    getLocale(),
                                                                    getParams(),
                                                                    getCurrentProject(),
                                                                    type, level,
                                                                    isBudgetSectionDisplayed(type, level));
    }
}
