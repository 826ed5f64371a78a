/*
 * Feeds the priorities sub-report of the request details report from a list of project priorities
 * that its caller has already selected for one year. All behaviour comes from
 * ProjectDetailsPrioritiesDatasource.
 */
package com.zalvorio.Server.Datasource.PlanRequestDatasourceComponents.Reporting;

import com.zalvorio.ClientServer.Data.CapitalPlan.Planning.Details.ProjectPriority;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Datasource.CapitalPlanDatasourceComponents.Reporting.ProjectDetailsPrioritiesDatasource;

import java.util.List;
import java.util.Locale;

public class RequestDetailsPrioritiesDatasource extends ProjectDetailsPrioritiesDatasource {

    public RequestDetailsPrioritiesDatasource(Application application, Locale locale,
            List<ProjectPriority> priorities) {
        super(application, locale, priorities);
    }

}
