package com.zalvorio.AddIns.Whitby.PlanRequestReport;

import com.zalvorio.ClientServer.Data.FreeFormReports.FreeFormReport;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.FreeFormReporting.FreeFormReportDatasource;
import com.zalvorio.Server.Datasource.PlanRequestDatasourceComponents.Reporting.RequestDetailsReportDatasourceFactory;

import java.util.Locale;

/**
 * Datasource factory for WhitbyRequestDetailsReportDatasource
 */
public class WhitbyRequestDetailsReportDatasourceFactory  extends RequestDetailsReportDatasourceFactory {

  /**
   * Construct a datasource.
   * @param application The application.
   * @param locale The locale.
   * @param report The freeform report we are running
   * @return The datasource
   */
  protected FreeFormReportDatasource getDataSource(Application application, Locale locale, FreeFormReport report) {
    // Plugs the Whitby subclass into the standard Request Details factory, so reports built by
    // this factory get the Whitby budget and title fields.
    return new WhitbyRequestDetailsReportDatasource(application, locale, report);
  }

}
