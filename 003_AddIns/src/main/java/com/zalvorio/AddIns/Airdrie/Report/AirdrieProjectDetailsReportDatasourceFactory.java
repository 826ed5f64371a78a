package com.zalvorio.AddIns.Airdrie.Report;

import com.zalvorio.ClientServer.Data.FreeFormReports.FreeFormReport;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Datasource.CapitalPlanDatasourceComponents.Reporting.ProjectDetailsReportDatasourceFactory;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.FreeFormReporting.FreeFormReportDatasource;

import java.util.Locale;

/**
 * Factory that makes project details reports use AirdrieProjectDetailsReportDatasource.
 */
public class AirdrieProjectDetailsReportDatasourceFactory extends ProjectDetailsReportDatasourceFactory {
	/**
	 * This method is called to get the datasource.
	 * This implementation returns a custom AirdrieProjectDetailsReportDatasource
	 * @param app The Application Object
	 * @param theLocale The Locale
	 * @param reportDef The report definition
	 * @return FreeFormReportDatasource
	 */
	protected FreeFormReportDatasource getDataSource(Application app, Locale theLocale, FreeFormReport reportDef) {
		return new AirdrieProjectDetailsReportDatasource(app, theLocale, reportDef);
	}
}
