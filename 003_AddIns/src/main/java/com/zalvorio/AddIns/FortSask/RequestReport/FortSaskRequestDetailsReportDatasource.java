/*
 * Request details report datasource whose only change is the description subreport, which is fed
 * by FortSaskRequestDetailsDescriptionDatasource.
 */
package com.zalvorio.AddIns.FortSask.RequestReport;

import com.zalvorio.ClientServer.Data.FreeFormReports.FreeFormReport;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Datasource.PlanRequestDatasourceComponents.Reporting.RequestDetailsReportDatasource;

import java.util.Locale;

import net.sf.jasperreports.engine.JRRewindableDataSource;

public class FortSaskRequestDetailsReportDatasource extends RequestDetailsReportDatasource {

	public FortSaskRequestDetailsReportDatasource(Application app, Locale locale, FreeFormReport report) {
		super(app, locale, report);
	}
	@Override
	public JRRewindableDataSource getDescriptionSubReportDataSource() {
		// A fresh datasource is built on each call from the current project and params, so its
		// rows follow the project in hand at that moment.
		return new FortSaskRequestDetailsDescriptionDatasource(getApplication(), getLocale(), getParams(), getCurrentProject());
	}	
}
