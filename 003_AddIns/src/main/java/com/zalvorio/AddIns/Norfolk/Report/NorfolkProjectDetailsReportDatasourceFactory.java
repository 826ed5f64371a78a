/*
 * Connects NorfolkProjectDetailsReportDatasource to the inherited project details report factory.
 * getDataSource, its only override, builds a new datasource on each call and passes the
 * application, locale and report straight through.
 */
package com.zalvorio.AddIns.Norfolk.Report;

import com.zalvorio.ClientServer.Data.FreeFormReports.FreeFormReport;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Datasource.CapitalPlanDatasourceComponents.Reporting.ProjectDetailsReportDatasourceFactory;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.FreeFormReporting.FreeFormReportDatasource;

import java.util.Locale;

public class NorfolkProjectDetailsReportDatasourceFactory extends ProjectDetailsReportDatasourceFactory
{
  protected FreeFormReportDatasource getDataSource(Application application, Locale locale, FreeFormReport report)
  {
    return new NorfolkProjectDetailsReportDatasource(application, locale, report);
  }
}
