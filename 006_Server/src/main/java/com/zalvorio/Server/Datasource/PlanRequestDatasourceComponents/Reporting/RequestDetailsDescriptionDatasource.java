/*
 * Gives the request details report its description sub-report by handing the application, locale,
 * report parameters and current project straight to ProjectDetailsDescriptionDatasource, with no
 * field or row logic changed here.
 */
package com.zalvorio.Server.Datasource.PlanRequestDatasourceComponents.Reporting;

import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProject;
import com.zalvorio.ClientServer.Data.CapitalPlan.Reporting.ProjectDetailsReportParams;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Datasource.CapitalPlanDatasourceComponents.Reporting.ProjectDetailsDescriptionDatasource;

import java.util.Locale;

public class RequestDetailsDescriptionDatasource extends ProjectDetailsDescriptionDatasource {

    public RequestDetailsDescriptionDatasource(Application application, Locale locale,
            ProjectDetailsReportParams params, CapitalProject capitalProject) {
        super(application, locale, params, capitalProject);
    }

}
