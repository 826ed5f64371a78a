/*
 * Supplies the attributes sub-report for a plan request's details report. It passes the
 * application, locale, project, the project's attribute values and the model's attribute
 * definitions unchanged to ProjectDetailsAttributesDatasource, and adds no behaviour of its own.
 */
package com.zalvorio.Server.Datasource.PlanRequestDatasourceComponents.Reporting;

import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.Attributes;
import com.zalvorio.ClientServer.Data.CapitalPlan.Planning.Details.ProjectAttributes;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProject;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Datasource.CapitalPlanDatasourceComponents.Reporting.ProjectDetailsAttributesDatasource;

import java.util.Locale;

public class RequestDetailsAttributesDatasource extends ProjectDetailsAttributesDatasource {

    public RequestDetailsAttributesDatasource(Application application, Locale locale,
            CapitalProject capitalProject, ProjectAttributes projectAttributes,
            Attributes modelAttributes) {
        super(application, locale, capitalProject, projectAttributes, modelAttributes);
    }

}
