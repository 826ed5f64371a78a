/*
 * Extends the project details data source for event reports. For the current project it supplies a
 * subreport data source over that project's events and the report's "EVENT_TEMPLATE" template.
 */
package com.zalvorio.Server.Datasource.CapitalPlanDatasourceComponents.Reporting;

import com.zalvorio.ClientServer.Data.FreeFormReports.FreeFormReport;
import com.zalvorio.Server.Application;

import java.util.Locale;

import net.sf.jasperreports.engine.JRRewindableDataSource;
import net.sf.jasperreports.engine.JasperReport;

public class ProjectEventsDatasource extends ProjectDetailsReportDatasource {
    public ProjectEventsDatasource(Application application, Locale locale, FreeFormReport report) {
        super(application,locale,report);
    }

    /**
     * Each call builds a new source over the current project's events, so every project's events
     * subreport starts from its own fresh cursor.
     */
    public JRRewindableDataSource getEventSubReportDataSource(){
        return new ProjectEventsSubReportDatasource(getApplication(),getLocale(),getCurrentProject().getCapitalProjectInfo().getProjectEvents().getEvents());
    }
    
    public JasperReport getEventSubReport(){
        return report.getTemplate("EVENT_TEMPLATE");
    }
}
