/*
 * Gives the request details report its gallery sub-report by handing the application, locale,
 * report parameters and current project straight to ProjectDetailsGalleryDatasource, without
 * altering any field or row behaviour.
 */
package com.zalvorio.Server.Datasource.PlanRequestDatasourceComponents.Reporting;

import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProject;
import com.zalvorio.ClientServer.Data.CapitalPlan.Reporting.ProjectDetailsReportParams;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Datasource.CapitalPlanDatasourceComponents.Reporting.ProjectDetailsGalleryDatasource;

import java.util.Locale;

public class RequestDetailsGalleryDatasource extends ProjectDetailsGalleryDatasource {

    public RequestDetailsGalleryDatasource(Application application, Locale locale,
            ProjectDetailsReportParams params, CapitalProject capitalProject) {
        super(application, locale, params, capitalProject);
    }

}
